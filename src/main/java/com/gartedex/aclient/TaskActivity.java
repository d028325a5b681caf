/*
 * Shows one task for viewing or editing and stores it in the local SQLite database. onCreate
 * either builds a new task with a random UUID, then loads names or opens a customer picker whose
 * result comes back through onActivityResult, or reads the stored task through loadTask. It then
 * sets read-only state and view visibility, and finally builds the document entries and the
 * per-task parameter views. Edits stay in the views until collectChanges copies them into the
 * shared task object and sets the changed flag, and saveTask then writes tasks_data, tasks,
 * tasks_params_data and tasks_statuses in one transaction, followed by a separate location update.
 * Each method that opens its own DatabaseHelper does so inside a lock on the DatabaseHelper class
 * and closes it in finally.
 */
package com.gartedex.aclient;

import android.app.Activity;
import com.crashlytics.android.Crashlytics;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.external.CustomClasses.ImagePickUpUtil;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.documents.DocumentsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Holds all screen state in package-visible fields. The listener classes created in onCreate and
 * elsewhere are given the activity itself.
 */
public class TaskActivity extends AbstractActivity
{

    /**
     * Intent extra "action". Only its emptiness is checked, in onCreateOptionsMenu, to choose the
     * action bar title.
     */
    String action;
    boolean addressBlocked;
    EditText commentEdit;
    String customerName;
    TextView customerNameView;
    TextView addressNameView;
    boolean customerBlocked;
    TextView dateBeginView;
    TextView dateEndView;
    TextView dateView;
    String addressName;
    /**
     * Sticky dirty flag. collectChanges and some result handlers set it, and only the save menu
     * path clears it. onBackPressed asks before leaving whenever it is true.
     */
    boolean changed;
    /**
     * Value of prefDisableCompleteFutureTask, read once in onCreate.
     */
    boolean completeFutureDisabled;
    ViewGroup documentsContainer;
    /**
     * Most recent FileDownloadTask started by downloadFile. Each call replaces it.
     */
    FileDownloadTask downloader;
    String addressId;
    /**
     * Status as it stood once onCreate finished loading. saveTask compares the current status with
     * it to decide whether to add a tasks_statuses row.
     */
    int initialStatus;
    ViewGroup paramsContainer;
    /**
     * True when no id_task extra was passed. The task then gets a fresh UUID, and saveTask inserts
     * its tasks row.
     */
    boolean isCreating;
    /**
     * Set in loadTask from the accepted flag, the readOnly extra and the overdue rule, and stays
     * false for new tasks. It gates view editing, collectChanges, the document list and the menu
     * items.
     */
    boolean readOnly;
    EditText subjectEdit;
    TextView subjectView;
    String customerId;
    /**
     * Read with the task in loadTask, replaced by the address loadRelatedNames finds, and written
     * to tasks.id_delivery_address by saveTask.
     */
    String deliveryAddressId;
    TextView deliveryAddressView;
    /**
     * The single in-memory copy of the task. The views are filled from it and saveTask writes it.
     * It stays null when loadTask finds no row for an existing id.
     */
    TaskListItem task;
    String taskId;
    String parentTaskId;
    TextView taskTypeView;
    Spinner taskTypeSpinner;
    Spinner statusSpinner;
    TextView assignedUserView;
    TextView attachmentView;
    /**
     * From the prefOldDatePicker shared preference, read in onCreate.
     */
    boolean oldDatePicker;
    /**
     * Maps param id to generated view id; viewParamIds below is the reverse map. Both are rebuilt
     * by loadParams, and saveTask and onActivityResult use them to reach a parameter's view.
     */
    HashMap<String, Integer> paramViewIds;
    SparseArray<String> viewParamIds;
    /**
     * true если нет данных для данной задачи в бд
     */
    boolean noSavedData;
    /**
     * Parameter that a file or photo result belongs to. While it is null, onActivityResult drops
     * those results.
     */
    String pendingParamId;
    /**
     * Passed to ImagePickUpUtil.getImage along with the request 3333 result.
     */
    String pendingPhotoPath;
    /**
     * One callback shared by every BUTTON parameter view built in loadParams.
     */
    private DataCallback buttonListener;

    /**
     * Only sets flags and creates the maps. Views, ids and the task are set later in onCreate.
     */
    public TaskActivity()
    {
        customerBlocked = false;
        addressBlocked = false;
        isCreating = false;
        readOnly = false;
        noSavedData = false;
        changed = false;
        oldDatePicker = false;
        paramViewIds = new HashMap();
        viewParamIds = new SparseArray();
        buttonListener = new TaskFileCallback(this);
    }

    /**
     * Static forwarder that lets code holding the activity reach openFile.
     */
    static void access$3800(TaskActivity activity, File file)
    {
        activity.openFile(file);
    }

    /**
     * Static forwarder that lets code holding the activity reach confirmDownload.
     */
    static void access$3900(TaskActivity activity, String fileName)
    {
        activity.confirmDownload(fileName);
    }

    /**
     * Opens a file with whichever app handles its MIME type, offered through a chooser. The type
     * comes from the path's extension; for example, a path ending in .pdf gives the extension pdf
     * and the type application/pdf. An unknown extension gives a null type.
     */
    void openFile(File file)
    {
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.toString());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Log.v("TaskActivity", (new StringBuilder("extension ")).append(ext).toString());
        Log.v("TaskActivity", (new StringBuilder("mimetype ")).append(mime).toString());
        Intent newIntent = new Intent("android.intent.action.VIEW");
        if (Build.VERSION.SDK_INT <= 23)
        {
            newIntent.setDataAndType(Uri.fromFile(file), mime);
        } else
        {
            android.net.Uri contentUri = FileProvider.getUriForFile(this, getPackageName(), file);
            newIntent.setDataAndType(contentUri, mime);
            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(Intent.createChooser(newIntent, "\u041e\u0442\u043a\u0440\u044b\u0442\u044c"));
    }

    /**
     * Asks before downloading. The positive listener receives the file name, and the negative
     * button only closes the dialog.
     */
    void confirmDownload(String fileName)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("\u0417\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u0444\u0430\u0439\u043b \u0441\u0435\u0439\u0447\u0430\u0441?");
        builder.setPositiveButton("\u0414\u0430", new TaskDeleteListener2(this, fileName));
        builder.setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", null);
        builder.show();
    }

    /**
     * Writes the app's current location id onto this task's tasks_data row. With auto=true it runs
     * silently after saveTask; with auto=false it is the menu refresh, which reports every outcome
     * by toast.
     */
    private void saveLocation(boolean auto)
    {
        // A manual refresh stops while the task has no tasks_data row, since the update below
        // would match nothing. The automatic call goes on, because it runs right after saveTask,
        // which writes that row.
        if (noSavedData && !auto)
        {
            return;
        }
        String idLocation = ((AClientApp)getApplication()).getLocationId();
        // With no location id nothing is written. Only a manual call shows a message.
        if (idLocation == null)
        {
            if (!auto)
            {
                Toast.makeText(this, "\u041e\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u0438\u0435 \u043a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442 \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u043e", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id_location", idLocation);
        BaseDatabase db = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class)
        {
            // If anything throws, the transaction ends without commit and the change is rolled
            // back. An error message is shown instead of the success message.
            try
            {
                db.openDefault();
                db.beginTransaction();
                // This is an update only. If no tasks_data row exists for taskId it changes
                // nothing and raises no error.
                db.database.update("tasks_data", values, "id_task=?", new String[] {
                    taskId
                });
                db.commitTransaction();
            }
            catch (Exception e)
            {
                Crashlytics.logException(e);
                e.printStackTrace();
                if (!auto)
                {
                    Toast.makeText(this, "\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u044f", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            finally
            {
                db.endTransaction();
                db.close();
            }
        }
        // Reached only after a successful commit, because the catch returns early.
        if (!auto)
        {
            Toast.makeText(this, "\u041a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442\u044b \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u044b", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the asynchronous download. OpenFileCallback2 receives the same file name, and the
     * task object is kept in downloader.
     */
    final void downloadFile(String fileName)
    {
        downloader = new FileDownloadTask(this, fileName, new OpenFileCallback2(this, fileName));
        downloader.execute(new String[0]);
    }

    /**
     * Copies edits from the views into task and returns the changed flag. This method only ever
     * sets that flag, so a true left by an earlier call or by onActivityResult is returned too.
     * Read-only tasks return false without reading any view.
     */
    final boolean collectChanges()
    {
        if (readOnly)
        {
            return false;
        }
        String comment = commentEdit.getText().toString();
        // noSavedData forces the flag even when nothing was typed, so a task with no tasks_data
        // row is always offered for saving.
        if (!comment.equals(task.comment) || noSavedData)
        {
            task.comment = comment;
            changed = true;
        }
        // The subject can be edited only for new or flagged tasks (see the visibility rules in
        // onCreate), so subjectEdit is read only then.
        if (isCreating || task.flagged)
        {
            String subject = subjectEdit.getText().toString();
            if (!subject.equals(task.subject) || noSavedData)
            {
                task.subject = subject;
                changed = true;
            }
        }
        // Spinner positions are stored directly as codes. Selecting position 2 stores status 2,
        // and the same holds for the type spinner below.
        if (task.taskStatus != statusSpinner.getSelectedItemPosition())
        {
            task.taskStatus = statusSpinner.getSelectedItemPosition();
            changed = true;
        }
        if (task.taskType != taskTypeSpinner.getSelectedItemPosition())
        {
            task.taskType = taskTypeSpinner.getSelectedItemPosition();
            changed = true;
        }
        return changed;
    }

    /**
     * Writes task in one transaction: the tasks_data row, the tasks row, changed parameter values
     * and, if the status moved, a tasks_statuses row. It reads only the task object and the
     * parameter views, so callers run collectChanges first. Any exception rolls everything back
     * and shows a toast. saveLocation(true) runs after the lock is released, on success and on
     * failure alike.
     */
    final void saveTask()
    {
        ContentValues values = new ContentValues();
        // Each save sets to_send to 1 and is_send to 0 on the tasks_data row. Each written
        // parameter row also gets is_send 0.
        values.put("to_send", Integer.valueOf(1));
        values.put("is_send", Integer.valueOf(0));
        values.put("date", AppUtils.formatDateTime(Calendar.getInstance()));
        values.put("comment", task.comment);
        values.put("status", Integer.valueOf(task.taskStatus));
        // Status codes 1, 3 and 4 stamp fact_datetime with the current time and keep it in
        // task.extraText. The tasks row below receives that value as well. Other statuses keep the
        // extraText loaded with the task.
        if (task.taskStatus == 1 || task.taskStatus == 4 || task.taskStatus == 3)
        {
            task.extraText = AppUtils.formatDateTime(Calendar.getInstance());
            values.put("fact_datetime", task.extraText);
        }
        BaseDatabase db = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class)
        {
            try
            {
                db.openDefault();
                db.beginTransaction();
                // Insert or update is chosen by the tasks_data row there now: a document made from
                // the task may have written it since loadTask.
                if (!db.hasRow("tasks_data", "id_task", taskId))
                {
                    values.put("id_task", taskId);
                    db.database.insert("tasks_data", null, values);
                } else
                {
                    db.database.update("tasks_data", values, "id_task=?", new String[] {
                        taskId
                    });
                }
                // values is reused for the tasks table, so it is cleared first. Otherwise the
                // tasks_data columns set above would be sent to tasks.
                values.clear();
                values.put("name", customerName);
                values.put("address", addressName);
                values.put("date", task.date);
                values.put("subject", task.subject);
                values.put("task_type", Integer.valueOf(task.taskType));
                values.put("end_date", task.endDate);
                values.put("fact_datetime", task.extraText);
                values.put("id_employee", task.employeeId);
                values.put("id_delivery_address", deliveryAddressId);
                // New tasks add the key, parent, customer and address columns and flag=1, and are
                // inserted. The update that follows runs for new and existing tasks alike, with
                // the same values.
                if (isCreating)
                {
                    values.put("id_task", taskId);
                    values.put("id_parent_task", parentTaskId);
                    values.put("id_customer", task.customerId);
                    values.put("id_address", task.addressId);
                    values.put("flag", Integer.valueOf(1));
                    db.database.insert("tasks", null, values);
                }
                db.database.update("tasks", values, "id_task=?", new String[] {
                    taskId
                });
                // The LEFT JOIN lists every parameter definition together with this task's stored
                // value, if any. id_record_data is null when no tasks_params_data row exists for
                // that task and parameter.
                android.database.Cursor params = db.database.rawQuery("SELECT tasks_params.ROWID as _id, tasks_params.*, tasks_params_data.id_task AS id_record_data, tasks_params_data.value AS value FROM tasks_params LEFT JOIN tasks_params_data ON tasks_params_data.id_param = tasks_params.id_param AND tasks_params_data.id_task=? ORDER BY _id", new String[] {
                    taskId
                });
                do
                {
                    if (!params.moveToNext())
                    {
                        break;
                    }
                    String paramId = params.getString(params.getColumnIndex("id_param"));
                    Integer viewId = paramViewIds.get(paramId);
                    String type = params.getString(params.getColumnIndex("type"));
                    String oldValue = params.getString(params.getColumnIndex("value"));
                    // Parameters that got no generated view id are skipped, and so are ids whose
                    // view cannot be found in paramsContainer.
                    if (viewId != null)
                    {
                        View container = paramsContainer.findViewById(viewId.intValue());
                        if (container == null)
                        {
                            continue;
                        }
                        String newValue = ExchangeHelper.readViewValue(type, container);
                        // An empty value is never written, so clearing a field leaves the stored
                        // value in place, and an unchanged value is skipped. For example, old "5"
                        // and new "5" skip; old null and new "7" insert or update.
                        if (TextUtils.isEmpty(newValue) || newValue.equals(oldValue))
                        {
                            continue;
                        }
                        values.clear();
                        values.put("value", newValue);
                        values.put("is_send", Integer.valueOf(0));
                        // A null id_record_data from the join means no stored row yet, so it
                        // inserts with both keys. Otherwise it updates the existing row by task
                        // and parameter.
                        if (params.isNull(params.getColumnIndex("id_record_data")))
                        {
                            values.put("id_task", taskId);
                            values.put("id_param", paramId);
                            db.database.insert("tasks_params_data", null, values);
                            continue;
                        }
                        db.database.update("tasks_params_data", values, "id_task=? AND id_param=?", new String[] {
                            taskId, paramId
                        });
                    }
                } while (true);
                params.close();
                // A status change is logged only when a location id is available; without one the
                // status still changes but no history row is added. old_status is the value
                // captured in onCreate, so a change from 0 to 1 records 0 and 1.
                if (initialStatus != task.taskStatus)
                {
                    String idLocation = ((AClientApp)getApplication()).getLocationId();
                    if (!TextUtils.isEmpty(idLocation))
                    {
                        values.clear();
                        values.put("id_record", taskId);
                        values.put("id_location", idLocation);
                        values.put("old_status", Integer.valueOf(initialStatus));
                        values.put("new_status", Integer.valueOf(task.taskStatus));
                        values.put("fact_datetime", AppUtils.formatDate(Calendar.getInstance(), "dd.MM.yyyy HH:mm:ss"));
                        db.database.insert("tasks_statuses", null, values);
                    }
                }
                db.commitTransaction();
            }
            catch (Exception e)
            {
                Crashlytics.logException(e);
                e.printStackTrace();
                Toast.makeText(this, "\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u044f", Toast.LENGTH_LONG).show();
            }
            finally
            {
                db.endTransaction();
                db.close();
            }
        }
        // Runs outside the transaction in silent mode. It also runs when the save above failed.
        saveLocation(true);
    }

    /**
     * Reads the task by taskId joined with its tasks_data row, fills ids and names still missing,
     * works out readOnly, records whether tasks_data exists, and resets tasks.updated to 0. If no
     * tasks row matches, task stays null and the activity finishes before any view is filled.
     * Otherwise showTaskData fills the views.
     */
    private void loadTask()
    {
        DatabaseHelper db = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class)
        {
            try
            {
                db.openDefault();
                // Read here and applied below, to overdue tasks only.
                boolean disableEditing = DatabaseHelper.readParam(db, "prefDisableEditExpiredTask", Boolean.valueOf(false), Boolean.class).booleanValue();
                android.database.Cursor data = db.database.rawQuery("SELECT tasks.id_task AS id_task, tasks.id_customer AS id_customer, tasks.id_address AS id_address, tasks.date AS date, tasks.subject AS subject, tasks.document_type AS document_type, tasks.document_types AS document_types, tasks.accept AS accept, tasks.flag AS flag, tasks.name AS name, tasks.address AS address, tasks.task_type as task_type, tasks.filename as filename, tasks.end_date as end_date, tasks.id_employee AS id_employee, tasks.id_delivery_address AS id_delivery_address, tasks.color AS task_color, tasks_data.comment AS comment, tasks_data.idDocument AS idDocument, tasks_data.to_send AS to_send, tasks_data.is_send AS is_send, tasks_data.status AS task_status FROM tasks LEFT JOIN tasks_data ON tasks_data.id_task = tasks.id_task WHERE tasks.id_task=? GROUP BY tasks.id_task", new String[] {
                    taskId
                });
                if (data.moveToFirst())
                {
                    task = new TaskListItem(this);
                    task.loadFromCursor(data);
                    // An empty end date becomes the current time, formatted as yyyy-MM-dd HH:mm.
                    if (TextUtils.isEmpty(task.endDate))
                    {
                        task.endDate = AppUtils.formatDate(Calendar.getInstance(), "yyyy-MM-dd HH:mm");
                    }
                    // Intent extras take precedence. Stored ids and names only fill values that
                    // are still empty.
                    if (TextUtils.isEmpty(customerId))
                    {
                        customerId = task.customerId;
                    }
                    if (TextUtils.isEmpty(addressId))
                    {
                        addressId = task.addressId;
                    }
                    if (TextUtils.isEmpty(customerName))
                    {
                        customerName = task.customerName;
                    }
                    if (TextUtils.isEmpty(addressName))
                    {
                        addressName = task.address;
                    }
                    // The order matters: accepted sets the default, the readOnly extra overrides
                    // it, and the overdue rule can only make it stricter.
                    readOnly = task.accepted;
                    readOnly = getIntent().getBooleanExtra("readOnly", readOnly);
                    if (disableEditing && task.overdue)
                    {
                        readOnly = true;
                    }
                    // The getColumnIndex check returns null when the column is missing from the
                    // cursor, instead of reading index -1.
                    deliveryAddressId = data.getColumnIndex("id_delivery_address") > -1 ? data.getString(data.getColumnIndex("id_delivery_address")) : null;
                }
                data.close();
                android.database.Cursor savedData = db.database.query("tasks_data", new String[] {
                    "*"
                }, "id_task=?", new String[] {
                    taskId
                }, null, null, null);
                // Whether the task has no tasks_data row yet (a new task for saveLocation and collectChanges).
                noSavedData = savedData.getCount() == 0;
                savedData.close();
                // tasks.updated is cleared for this task each time it is opened successfully.
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("updated", Integer.valueOf(0));
                db.database.update("tasks", values, "id_task=?", new String[] {
                    taskId
                });
                db.commitTransaction();
            }
            catch (Exception e)
            {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            finally
            {
                db.endTransaction();
                db.close();
            }
        }
        // No row was found, or the query threw before task was set, so the screen closes without
        // showing anything.
        if (task == null)
        {
            finish();
            return;
        }
        showTaskData();
    }

    /**
     * Rebuilds the document entries under the task. Each entry is a TextView tagged with a
     * document type key, and all share one click listener. Precedence: nothing when read-only; the
     * single linked document when task.documentId resolves to a type; nothing when
     * prefHideAllDocuments is on; otherwise the task's own type list, or failing that every known
     * type minus the hidden ones.
     */
    private void loadDocuments()
    {
        documentsContainer.removeAllViews();
        if (readOnly)
        {
            return;
        }
        DocumentOpenClickListener listener = new DocumentOpenClickListener(this);
        // A linked document whose type resolves is shown alone, highlighted, and no other types
        // are listed.
        if (!TextUtils.isEmpty(task.documentId))
        {
            String docId = DocumentsActivity.getDocumentType(this, task.documentId);
            if (docId != null)
            {
                android.widget.TextView documentName = (android.widget.TextView)LayoutInflater.from(this).inflate(R.layout.task_document_item, documentsContainer, false);
                documentName.setBackgroundResource(R.drawable.edittext_focused);
                documentName.setTag(docId);
                documentName.setText(DocumentLabels.getDocumentName(this, docId, true));
                documentName.setOnClickListener(listener);
                documentsContainer.addView(documentName);
                return;
            }
        }
        boolean visibility = DatabaseHelper.getParam(this, "prefHideAllDocuments", Boolean.valueOf(false), Boolean.class).booleanValue();
        if (visibility)
        {
            return;
        }
        List docTypes = new ArrayList();
        List names = new ArrayList();
        // documentTypes is separated by ";". A value "a;b" gives two entries, in that order, with
        // no check against hidden types.
        if (!TextUtils.isEmpty(task.documentTypes))
        {
            String docIds[] = task.documentTypes.split(";");
            int i1 = docIds.length;
            for (int i = 0; i < i1; i++)
            {
                String idDocument = docIds[i];
                docTypes.add(idDocument);
                names.add(DocumentLabels.getDocumentName(this, idDocument, true));
            }

        } else
        {
            // docTypes and names start as parallel copies of the full key and label lists and must
            // stay index-aligned. That is why the same index is removed from both below.
            docTypes.addAll(Arrays.asList(DocumentLabels.documentTypeKeys));
            names.addAll(Arrays.asList(DocumentLabels.getDocumentNames(this, true)));
            BaseDatabase db = new DatabaseHelper(this);
            synchronized (DatabaseHelper.class)
            {
                try
                {
                    db.openDefault();
                    // Rows of the documents table with visibility "0" name the types to hide. An
                    // id not in the list is ignored.
                    android.database.Cursor data = db.database.query("documents", new String[] {
                        "idDocument"
                    }, "visibility=?", new String[] {
                        "0"
                    }, null, null, null);
                    do
                    {
                        if (!data.moveToNext())
                        {
                            break;
                        }
                        String idDocument = data.getString(data.getColumnIndex("idDocument"));
                        int i = docTypes.indexOf(idDocument);
                        if (i > -1)
                        {
                            docTypes.remove(i);
                            names.remove(i);
                        }
                    } while (true);
                    data.close();
                }
                catch (Exception e)
                {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                finally
                {
                    // No transaction is opened here, so only close is needed.
                    db.close();
                }
            }
        }
        for (int i = 0; i < docTypes.size(); i++)
        {
            android.widget.TextView documentName = (android.widget.TextView)LayoutInflater.from(this).inflate(R.layout.task_document_item, documentsContainer, false);
            documentName.setTag(docTypes.get(i));
            documentName.setText((CharSequence)names.get(i));
            documentName.setOnClickListener(listener);
            documentsContainer.addView(documentName);
        }

    }

    /**
     * Finds display names for the customer, address and assigned employee, and for the delivery
     * address when that option is on. The names are written into the views after the lock is
     * released. Names already passed in are kept, and a missing id or row gives a fixed
     * placeholder string. It can change task.employeeId and deliveryAddressId, which saveTask
     * later stores.
     */
    final void loadRelatedNames()
    {
        DatabaseHelper db = new DatabaseHelper(this);
        String userName = null;
        String deliveryAddressName = null;
        synchronized (DatabaseHelper.class)
        {
            try
            {
                db.openDefault();
                if (customerId == null)
                {
                    customerName = "(\u041d\u0415 \u041d\u0410\u0419\u0414\u0415\u041d)";
                } else
                if (customerName == null)
                {
                    // The union also finds customers that exist only in edited_customers, with
                    // record_action 1.
                    android.database.Cursor data = db.database.rawQuery("SELECT * FROM (SELECT id_customer,name FROM customers UNION SELECT id_customer,name FROM edited_customers WHERE record_action=1) WHERE id_customer=?", new String[] {
                        customerId
                    });
                    if (data.moveToFirst())
                    {
                        customerName = data.getString(data.getColumnIndex("name"));
                    } else
                    {
                        customerName = "(\u041d\u0415 \u041d\u0410\u0419\u0414\u0415\u041d)";
                    }
                    data.close();
                }
                // The blocked flag is read whenever a customer id exists, even if the name came
                // from the intent. A missing row leaves the flag unchanged.
                if (customerId != null)
                {
                    android.database.Cursor data = db.database.query("customers", new String[] {
                        "blocked"
                    }, "id_customer=?", new String[] {
                        customerId
                    }, null, null, null);
                    if (data.moveToFirst())
                    {
                        customerBlocked = data.getInt(data.getColumnIndex("blocked")) == 1;
                    }
                    data.close();
                }
                if (addressId == null)
                {
                    addressName = "(\u041d\u0415 \u041d\u0410\u0419\u0414\u0415\u041d)";
                } else
                if (addressName == null)
                {
                    android.database.Cursor data = db.database.query("address", new String[] {
                        "address"
                    }, "id_address=?", new String[] {
                        addressId
                    }, null, null, null);
                    if (data.moveToFirst())
                    {
                        addressName = data.getString(data.getColumnIndex("address"));
                    } else
                    {
                        addressName = "(\u041d\u0415 \u041d\u0410\u0419\u0414\u0415\u041d)";
                    }
                    data.close();
                }
                // The address blocked flag follows the same rule as the customer flag above.
                if (addressId != null)
                {
                    android.database.Cursor data = db.database.query("address", new String[] {
                        "blocked"
                    }, "id_address=?", new String[] {
                        addressId
                    }, null, null, null);
                    if (data.moveToFirst())
                    {
                        addressBlocked = data.getInt(data.getColumnIndex("blocked")) == 1;
                    }
                    data.close();
                }
                android.database.Cursor data;
                // With an assigned employee, that employee's label is shown, or an empty string
                // when the row is missing. With none, the first employee with flag=1 is assigned
                // to the task and shown; if there is no such employee, the label stays null.
                if (task.employeeId != null)
                {
                    data = db.database.query("employees", new String[] {
                        "label"
                    }, "_id=?", new String[] {
                        task.employeeId
                    }, null, null, null);
                    if (data.moveToFirst())
                    {
                        userName = data.getString(0);
                    } else
                    {
                        userName = "";
                    }
                } else
                {
                    data = db.database.query("employees", new String[] {
                        "*"
                    }, "flag=1", null, null, null, null, "1");
                    if (data.moveToFirst())
                    {
                        task.employeeId = data.getString(data.getColumnIndex("_id"));
                        userName = data.getString(data.getColumnIndex("label"));
                    } else
                    {
                        userName = null;
                    }
                }
                data.close();
                boolean deliveryEnabled = DatabaseHelper.readParam(db, "prefDeliveryAddress", Boolean.valueOf(false), Boolean.class).booleanValue();
                if (deliveryEnabled)
                {
                    String params[];
                    String query;
                    // A chosen delivery address must also belong to customerId. Without one, the
                    // customer's first address by position is taken. Either way LIMIT 1 applies,
                    // and deliveryAddressId is overwritten with the id found.
                    if (!TextUtils.isEmpty(deliveryAddressId))
                    {
                        params = (new String[] {
                            deliveryAddressId, customerId
                        });
                        query = (new StringBuilder("SELECT delivery_address.id_address AS id_address, delivery_address.name AS name, delivery_address.address AS address, delivery_address.sector AS sector, delivery_address_data.name AS data_name, delivery_address_data.address AS data_address, delivery_address_data.sector AS data_sector FROM delivery_address LEFT JOIN delivery_address_data ON delivery_address_data.id_address = delivery_address.id_address ")).append("WHERE delivery_address.id_address=? AND delivery_address.id_customer=? ").toString();
                    } else
                    {
                        params = (new String[] {
                            customerId
                        });
                        query = (new StringBuilder("SELECT delivery_address.id_address AS id_address, delivery_address.name AS name, delivery_address.address AS address, delivery_address.sector AS sector, delivery_address_data.name AS data_name, delivery_address_data.address AS data_address, delivery_address_data.sector AS data_sector FROM delivery_address LEFT JOIN delivery_address_data ON delivery_address_data.id_address = delivery_address.id_address ")).append("WHERE delivery_address.id_customer=? ").toString();
                    }
                    query = (new StringBuilder(String.valueOf(query))).append("ORDER BY delivery_address.position LIMIT 1").toString();
                    android.database.Cursor delAddress = db.database.rawQuery(query, params);
                    if (delAddress.moveToFirst())
                    {
                        deliveryAddressId = delAddress.getString(delAddress.getColumnIndex("id_address"));
                        String name = delAddress.getString(delAddress.getColumnIndex("name"));
                        String address = delAddress.getString(delAddress.getColumnIndex("address"));
                        String sector = delAddress.getString(delAddress.getColumnIndex("sector"));
                        String dataName = delAddress.getString(delAddress.getColumnIndex("data_name"));
                        String dataAddress = delAddress.getString(delAddress.getColumnIndex("data_address"));
                        String dataSector = delAddress.getString(delAddress.getColumnIndex("data_sector"));
                        // delivery_address_data values override the base row field by field. For
                        // example, data_name "B" with a null data_address and data_sector shows
                        // "B, <base address>, <base sector>".
                        if (dataName != null)
                        {
                            name = dataName;
                        }
                        if (dataAddress != null)
                        {
                            address = dataAddress;
                        }
                        if (dataSector != null)
                        {
                            sector = dataSector;
                        }
                        deliveryAddressName = (new StringBuilder(String.valueOf(name))).append(", ").append(address).append(", ").append(sector).toString();
                    } else
                    {
                        // The placeholder is shown, but deliveryAddressId keeps its previous
                        // value, so saveTask still stores it.
                        deliveryAddressName = "(\u041d\u0415 \u041d\u0410\u0419\u0414\u0415\u041d)";
                    }
                    delAddress.close();
                }
            }
            catch (Exception e)
            {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            finally
            {
                db.close();
            }
        }
        // Runs even if a query threw, showing whatever was found. When the delivery option is off,
        // deliveryAddressName is still null here.
        customerNameView.setText(customerName);
        addressNameView.setText(addressName);
        assignedUserView.setText(userName);
        deliveryAddressView.setText(deliveryAddressName);
        deliveryAddressView.setSelected(true);
    }

    /**
     * Builds one input view per tasks_params row, prefilled from this task's value in
     * tasks_params_data, and records the param id to view id mapping in both directions. The views
     * are rebuilt from scratch on each call, so both maps are cleared with them.
     */
    private void loadParams()
    {
        paramsContainer.removeAllViews();
        paramViewIds.clear();
        viewParamIds.clear();
        BaseDatabase db = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class)
        {
            try
            {
                db.openDefault();
                android.database.Cursor data = db.database.rawQuery("SELECT tasks_params.ROWID as _id, tasks_params.*, tasks_params_data.value AS value FROM tasks_params LEFT JOIN tasks_params_data ON tasks_params_data.id_param = tasks_params.id_param AND tasks_params_data.id_task=? ORDER BY _id", new String[] {
                    String.valueOf(taskId)
                });
                // View ids start at 400 and grow by 300 per parameter: 400, 700, 1000 and so on,
                // in ROWID order.
                int idsStep = 300;
                int viewId = 100;
                while (data.moveToNext()) 
                {
                    viewId += idsStep;
                    boolean needReadOnly = readOnly;
                    ParamItem paramItem = new ParamItem();
                    paramItem.paramId = data.getString(data.getColumnIndex("id_param"));
                    paramItem.label = !data.isNull(data.getColumnIndex("label")) ? data.getString(data.getColumnIndex("label")) : "";
                    paramItem.type = !data.isNull(data.getColumnIndex("type")) ? data.getString(data.getColumnIndex("type")) : "";
                    paramItem.defaultValue = !data.isNull(data.getColumnIndex("default_value")) ? data.getString(data.getColumnIndex("default_value")) : "";
                    paramItem.controlParams = !data.isNull(data.getColumnIndex("control_params")) ? data.getString(data.getColumnIndex("control_params")) : "";
                    paramItem.value = data.getString(data.getColumnIndex("value"));
                    paramItem.func = !data.isNull(data.getColumnIndex("func")) ? data.getString(data.getColumnIndex("func")) : "";
                    // On an editable task, a non-empty edited column decides per parameter: 0
                    // makes it read-only and any other number keeps it editable. A null or empty
                    // column keeps the task-wide setting.
                    if (!readOnly && !data.isNull(data.getColumnIndex("edited")) && !TextUtils.isEmpty(data.getString(data.getColumnIndex("edited"))))
                    {
                        needReadOnly = data.getInt(data.getColumnIndex("edited")) == 0;
                    }
                    paramViewIds.put(paramItem.paramId, Integer.valueOf(viewId));
                    viewParamIds.put(viewId, paramItem.paramId);
                    // Dispatch on the type string. A type matching none of these gets ids in both
                    // maps but no view, so saveTask later finds no container and skips it. TEXT is
                    // built as a select view with an empty option list.
                    if ("TEXT".equals(paramItem.type))
                    {
                        ExchangeHelper.createSelectView(paramsContainer, this, viewId, needReadOnly, paramItem, new ArrayList());
                        continue;
                    }
                    if ("FIXEDTEXT".equals(paramItem.type))
                    {
                        ExchangeHelper.createPlainField(paramsContainer, this, viewId, needReadOnly, paramItem, false);
                        continue;
                    }
                    if ("NUMBER".equals(paramItem.type))
                    {
                        ExchangeHelper.createNumberView(paramsContainer, this, viewId, needReadOnly, paramItem);
                        continue;
                    }
                    if ("CHECKBOX".equals(paramItem.type))
                    {
                        ExchangeHelper.createCheckBox(paramsContainer, this, viewId, needReadOnly, paramItem);
                        continue;
                    }
                    if ("RADIOGROUP".equals(paramItem.type))
                    {
                        ExchangeHelper.createRadioGroup(paramsContainer, this, viewId, needReadOnly, paramItem);
                        continue;
                    }
                    if ("DATE".equals(paramItem.type))
                    {
                        ExchangeHelper.createDateView(paramsContainer, this, viewId, needReadOnly, paramItem);
                        continue;
                    }
                    if ("TIME".equals(paramItem.type))
                    {
                        ExchangeHelper.createTimeView(paramsContainer, this, viewId, needReadOnly, paramItem);
                        continue;
                    }
                    if ("WEEK_DAY".equals(paramItem.type))
                    {
                        ExchangeHelper.createMultiSelectView(paramsContainer, this, viewId, needReadOnly, paramItem);
                        continue;
                    }
                    if ("BUTTON".equals(paramItem.type))
                    {
                        // The container's tag is where onActivityResult stores the copied file
                        // name for this parameter.
                        ExchangeHelper.createFileButton(paramsContainer, this, viewId, needReadOnly, paramItem, buttonListener, null);
                        continue;
                    }
                    if ("LINKTEXT".equals(paramItem.type))
                    {
                        ExchangeHelper.createContactView(paramsContainer, this, viewId, needReadOnly, paramItem);
                        continue;
                    }
                    if ("LIST".equals(paramItem.type))
                    {
                        // LIST options come from controlParams, and EndDateCallback is attached as
                        // the selection listener.
                        List options = ExchangeHelper.loadCustomParams(this, paramItem.controlParams);
                        ExchangeHelper.createDropdownFieldWithListener(paramsContainer, this, viewId, needReadOnly, paramItem, options, new EndDateCallback(this));
                    }
                }
                data.close();
            }
            catch (Exception e)
            {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            finally
            {
                db.close();
            }
        }
    }

    /**
     * Lists the customer's delivery addresses, ordered by position, in a dialog, leaving out
     * incomplete ones. The same list goes to the adapter and to the click listener, so a clicked
     * position maps to the address shown. Unlike loadRelatedNames, the join here also requires a
     * matching id_customer. If the query fails, the dialog still opens with whatever was read.
     */
    final void showDeliveryAddresses()
    {
        List addresses = new ArrayList();
        BaseDatabase db = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class)
        {
            try
            {
                db.openDefault();
                android.database.Cursor data = db.database.rawQuery("SELECT delivery_address.id_address AS id_address, delivery_address.name AS name, delivery_address.address AS address,delivery_address.sector AS sector, delivery_address.position AS position, delivery_address_data.name AS data_name, delivery_address_data.address AS data_address, delivery_address_data.sector AS data_sector FROM delivery_address LEFT JOIN delivery_address_data ON delivery_address_data.id_address = delivery_address.id_address AND delivery_address_data.id_customer = delivery_address.id_customer WHERE delivery_address.id_customer=? ORDER BY delivery_address.position", new String[] {
                    customerId
                });
                do
                {
                    if (!data.moveToNext())
                    {
                        break;
                    }
                    DeliveryAddress address = new DeliveryAddress(this);
                    address.readCursor(data);
                    if (!address.isIncomplete())
                    {
                        addresses.add(address);
                    }
                } while (true);
                data.close();
            }
            catch (Exception e)
            {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            finally
            {
                db.close();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AB_Dialog));
        builder.setTitle("\u041e\u0431\u044a\u0435\u043a\u0442\u044b \u0434\u043e\u0441\u0442\u0430\u0432\u043a\u0438");
        builder.setAdapter(new ItemListAdapter(this, addresses), new TaskSelectDialogClickListener(this, addresses));
        builder.setNeutralButton("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u043e\u0431\u044a\u0435\u043a\u0442", new DeliveryAddressesClickListener(this));
        builder.setNegativeButton("\u0417\u0430\u043a\u0440\u044b\u0442\u044c", null);
        builder.show();
    }

    /**
     * Fills the fixed views from task. Both the combined date text and the separate begin and end
     * texts are set, and onCreate decides which are visible.
     */
    private void showTaskData()
    {
        Calendar dateTime = AppUtils.parseDateTime(task.date);
        Calendar dateTo = AppUtils.parseDateTime(task.endDate);
        dateBeginView.setText(AppUtils.toDisplayDate(dateTime));
        dateEndView.setText(AppUtils.toDisplayDate(dateTo));
        dateView.setText(String.format("%s - %s", new Object[] {
            AppUtils.toDisplayDate(dateTime), AppUtils.toDisplayDate(dateTo)
        }));
        subjectView.setText(task.subject);
        subjectEdit.setText(task.subject);
        commentEdit.setText(task.comment);
        // The label index is capped at the last entry: with 4 labels, type 9 shows label 3. The
        // spinner gets the raw value.
        taskTypeView.setText(DocumentLabels.taskTypes[task.taskType < DocumentLabels.taskTypes.length ? task.taskType : DocumentLabels.taskTypes.length - 1]);
        taskTypeSpinner.setSelection(task.taskType);
        statusSpinner.setSelection(task.taskStatus);
        // 8 is View.GONE and 0 is View.VISIBLE, so an empty file name hides the attachment line.
        attachmentView.setVisibility(TextUtils.isEmpty(task.fileName) ? 8 : 0);
        attachmentView.setText(task.fileName);
    }

    /**
     * Each request code has its own independent if block, and super receives every result at the
     * end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.v("TaskActivity", (new StringBuilder("onActivityResult requestCode ")).append(requestCode).append(" resultCode ").append(resultCode).toString());
        // Customer and address selection for a new task. On OK both ids are copied into the fields
        // and into task; a cancel, missing data or missing customer id finishes the activity.
        if (requestCode == 6000)
        {
            if (resultCode == -1 && data != null)
            {
                customerId = data.getStringExtra("id_customer");
                addressId = data.getStringExtra("id_address");
                task.customerId = customerId;
                task.addressId = addressId;
                if (customerId == null)
                {
                    finish();
                    return;
                }
                loadRelatedNames();
            } else
            {
                finish();
            }
        }
        // Current edits are collected first, then status becomes 4 and the returned date is
        // prefixed to the comment. The task is then saved and the screen closes.
        if (requestCode == 3000 && resultCode == -1 && data != null)
        {
            collectChanges();
            task.taskStatus = 4;
            TaskListItem taskListItem = task;
            StringBuilder stringbuilder = (new StringBuilder("(\u043f\u0435\u0440\u0435\u043d\u0435\u0441\u0435\u043d\u043e \u043d\u0430 ")).append(data.getStringExtra("date")).append(") ");
            taskListItem.comment = stringbuilder.append(task.comment).toString();
            saveTask();
            finish();
        }
        // Assigns the returned employee, marks the task as changed and reloads the names, so the
        // new label is shown.
        if (requestCode == 3100 && resultCode == -1 && data != null)
        {
            task.employeeId = data.getStringExtra("id_employee");
            changed = true;
            loadRelatedNames();
        }
        // Result code 100 and RESULT_OK both set status 1, save the task and close the screen.
        if (requestCode == 3200 && (resultCode == 100 || resultCode == -1))
        {
            task.taskStatus = 1;
            saveTask();
            finish();
        }
        // Photo result. The image path is resolved from the result and pendingPhotoPath; a failed
        // copy, no path or no pending parameter shows a toast.
        if (requestCode == 3333 && resultCode == -1)
        {
            String path = ImagePickUpUtil.getImage(this, data, pendingPhotoPath);
            if (pendingParamId != null && path != null)
            {
                // The copy is named photo_ plus a random UUID plus .jpg, placed in the app's file
                // path. That name becomes the tag of the parameter's container view.
                String newPhotoFile = (new StringBuilder("photo_")).append(UUID.randomUUID().toString()).append(".jpg").toString();
                Log.v("TaskActivity", (new StringBuilder("newPhotoFile ")).append(newPhotoFile).toString());
                if (AppUtils.copyFile(path, AppUtils.getFilePath(newPhotoFile)))
                {
                    Integer viewId = paramViewIds.get(pendingParamId);
                    if (viewId != null)
                    {
                        View container = paramsContainer.findViewById(viewId.intValue());
                        if (container != null)
                        {
                            container.setTag(newPhotoFile);
                        }
                    }
                } else
                {
                    Toast.makeText(this, "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0439 \u0444\u0430\u0439\u043b", Toast.LENGTH_SHORT).show();
                }
            } else
            {
                Toast.makeText(this, "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0439 \u0444\u0430\u0439\u043b", Toast.LENGTH_SHORT).show();
            }
        }
        // File browser result. The chosen path is copied under a new name, and that name is tagged
        // onto the pending parameter's view. A null path or no pending parameter is ignored
        // without a message, unlike request 3333.
        if (requestCode == 222 && resultCode == -1 && data != null)
        {
            String selectedFile = data.getStringExtra("ua.com.syravio.androidfilebrowser.filePathRet");
            Log.v("TaskActivity", (new StringBuilder("selectedFile ")).append(selectedFile).toString());
            if (pendingParamId != null && selectedFile != null)
            {
                android.net.Uri uri = Uri.fromFile(new File(selectedFile));
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                Log.v("TaskActivity", (new StringBuilder("extension ")).append(extension).toString());
                // The extension comes from the path, so /x/report.pdf gives file_<uuid>.pdf. A
                // name without an extension gives an empty extension, and the new name ends with
                // ".".
                String newFileFile = (new StringBuilder("file_")).append(UUID.randomUUID().toString()).append(".").append(extension).toString();
                Log.v("TaskActivity", (new StringBuilder("newFileFile ")).append(newFileFile).toString());
                if (AppUtils.copyFile(selectedFile, AppUtils.getFilePath(newFileFile)))
                {
                    Integer viewId = paramViewIds.get(pendingParamId);
                    if (viewId != null)
                    {
                        View container = paramsContainer.findViewById(viewId.intValue());
                        if (container != null)
                        {
                            container.setTag(newFileFile);
                        }
                    }
                } else
                {
                    Toast.makeText(this, "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0439 \u0444\u0430\u0439\u043b", Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * collectChanges returns the sticky changed flag, so the dialog appears whenever anything
     * changed, now or earlier. The question text differs for new tasks. The positive and neutral
     * choices go to listener classes, and the negative one only closes the dialog.
     */
    @Override
    public void onBackPressed()
    {
        boolean updated = collectChanges();
        if (!changed && !updated)
        {
            finish();
            return;
        } else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(isCreating ? "\u0421\u043e\u0437\u0434\u0430\u0442\u044c \u0437\u0430\u0434\u0430\u0447\u0443?" : "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u044f \u0432 \u0437\u0430\u0434\u0430\u0447\u0438?");
            builder.setCancelable(true);
            builder.setPositiveButton("\u0414\u0430", new TaskCloseListener(this));
            builder.setNeutralButton("\u041d\u0435\u0442", new TaskDateConfirmListener(this));
            builder.setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", null);
            builder.show();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_default);
        taskId = getIntent().getStringExtra("id_task");
        customerId = getIntent().getStringExtra("id_customer");
        addressId = getIntent().getStringExtra("id_address");
        customerName = getIntent().getStringExtra("customerName");
        addressName = getIntent().getStringExtra("addressName");
        // Start time in milliseconds, used for new tasks only. When absent it defaults to 0, the
        // epoch, and becomes both the start and the end date.
        long date = getIntent().getLongExtra("date", 0L);
        String comment = getIntent().getStringExtra("comment");
        String subject = getIntent().getStringExtra("subject");
        // -1 means the extra was not given. Only values above -1 override the new task's defaults.
        int status = getIntent().getIntExtra("status", -1);
        int taskType = getIntent().getIntExtra("task_type", -1);
        action = getIntent().getStringExtra("action");
        parentTaskId = getIntent().getStringExtra("id_parent_task");
        boolean hideSubject = DatabaseHelper.getParam(this, "prefHideTaskSubject", Boolean.valueOf(false), Boolean.class).booleanValue();
        SharedPreferences prefs = AppPreferences.from(this);
        oldDatePicker = prefs.getBoolean("prefOldDatePicker", false);
        prefs.getBoolean("prefOldTimePicker", false);
        completeFutureDisabled = DatabaseHelper.getParam(this, "prefDisableCompleteFutureTask", Boolean.valueOf(false), Boolean.class).booleanValue();
        dateView = (TextView)findViewById(R.id.tvDate);
        View btnMove = findViewById(R.id.btnMoveTask);
        dateBeginView = (TextView)findViewById(R.id.btnDateBegin);
        dateEndView = (TextView)findViewById(R.id.btnDateEnd);
        subjectView = (TextView)findViewById(R.id.tvSubject);
        TextView edSubjectLabel = (TextView)findViewById(R.id.tvSubjectLabel);
        subjectEdit = (EditText)findViewById(R.id.edEditSubject);
        commentEdit = (EditText)findViewById(R.id.edComment);
        customerNameView = (TextView)findViewById(R.id.tvCustomerName);
        addressNameView = (TextView)findViewById(R.id.tvAddressName);
        deliveryAddressView = (TextView)findViewById(R.id.tvDelAddressName);
        taskTypeView = (TextView)findViewById(R.id.tvTaskType);
        taskTypeSpinner = (Spinner)findViewById(R.id.spinnerTaskType);
        statusSpinner = (Spinner)findViewById(R.id.spinnerTaskStatus);
        View btnCard = findViewById(R.id.btnCard);
        View btnOpen = findViewById(R.id.ibAddress);
        View btnDelivery = findViewById(R.id.ibDelAddress);
        View btnCancel = findViewById(R.id.btnCancel);
        View btnOk = findViewById(R.id.btnOk);
        View assignedUserLabel = findViewById(R.id.tvAssignedUserLabel);
        assignedUserView = (TextView)findViewById(R.id.edAssignedUser);
        attachmentView = (TextView)findViewById(R.id.tvAttachment);
        documentsContainer = (ViewGroup)findViewById(R.id.llDocuments);
        paramsContainer = (ViewGroup)findViewById(R.id.llParams);
        btnMove.setOnClickListener(new TaskMoveListener(this));
        btnCard.setOnClickListener(new OpenCustomerCardListener(this));
        btnOpen.setOnClickListener(new TaskOpenListener(this));
        btnCancel.setOnClickListener(new FinishTaskListener(this));
        btnOk.setOnClickListener(new SaveClickListener(this));
        subjectEdit.setOnKeyListener(new SubjectKeyListener(this));
        dateBeginView.setOnClickListener(new DateTimeClickListener(this));
        dateEndView.setOnClickListener(new TaskDateClickListener(this));
        // The delivery button and label appear only when the option is on. Each view is
        // null-checked before use.
        if (DatabaseHelper.getParam(this, "prefDeliveryAddress", Boolean.valueOf(false), Boolean.class).booleanValue())
        {
            if (btnDelivery != null)
            {
                btnDelivery.setVisibility(View.VISIBLE);
                btnDelivery.setOnClickListener(new TaskClickListener(this));
            }
            if (deliveryAddressView != null)
            {
                deliveryAddressView.setVisibility(View.VISIBLE);
            }
        }
        // Status and type spinners list the label arrays in order, so a position equals the stored
        // code.
        ArrayAdapter statusAdapter = new TaskSpinnerAdapter(this, this, android.R.layout.simple_spinner_item, Arrays.asList(DocumentLabels.taskStatuses));
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(statusAdapter);
        ArrayAdapter typeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, Arrays.asList(DocumentLabels.taskTypes));
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        taskTypeSpinner.setAdapter(typeAdapter);
        assignedUserView.setOnClickListener(new EmployeesClickListener(this));
        attachmentView.setOnClickListener(new OpenDocumentClickListener(this));
        // New task: noSavedData and changed start true, so leaving always asks and the save writes
        // every field.
        if (taskId == null)
        {
            isCreating = true;
            noSavedData = true;
            changed = true;
            taskId = UUID.randomUUID().toString();
            task = new TaskListItem(this);
            task.taskId = taskId;
            task.customerId = customerId;
            task.addressId = addressId;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            task.date = AppUtils.formatDateTime(calendar);
            task.endDate = AppUtils.formatDateTime(calendar);
            if (!TextUtils.isEmpty(comment))
            {
                task.comment = comment;
            }
            if (!TextUtils.isEmpty(subject))
            {
                task.subject = subject;
            }
            if (status > -1)
            {
                task.taskStatus = status;
            }
            if (taskType > -1)
            {
                task.taskType = taskType;
            }
            showTaskData();
            // A new task needs a customer and an address. Without a customer, the picker opens for
            // both; with only a customer, it opens limited to that customer. Names then load when
            // request 6000 returns.
            if (customerId == null)
            {
                Intent intent1 = new Intent(this, CustomerSelectActivity.class);
                intent1.putExtra("document_type", "tasks");
                startActivityForResult(intent1, 6000);
            } else
            if (addressId == null)
            {
                Intent intent = new Intent(this, CustomerSelectActivity.class);
                intent.putExtra("id_customer", customerId);
                startActivityForResult(intent, 6000);
            } else
            {
                loadRelatedNames();
            }
        } else
        {
            // loadTask may finish the activity and leave task null, in which case nothing below
            // may run.
            loadTask();
            // the task was not found and the activity is already finishing
            if (task == null)
            {
                return;
            }
            loadRelatedNames();
        }
        // The header is only logged. It shows the task id, plus the customer and address for
        // existing tasks.
        String header;
        if (isCreating)
        {
            header = (new StringBuilder("\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0437\u0430\u0434\u0430\u0447\u0438: ")).append(taskId).toString();
        } else
        {
            StringBuilder stringbuilder = new StringBuilder(String.valueOf(noSavedData ? "\u041d\u043e\u0432\u0430\u044f \u0437\u0430\u0434\u0430\u0447\u0430: " : "\u0420\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 \u0437\u0430\u0434\u0430\u0447\u0438: "));
            header = stringbuilder.append(taskId).append(" \u0434\u043b\u044f ").append(customerName).append(" ").append(addressName).toString();
        }
        Log.v("TaskActivity", header);
        // Captured after loading and before any edit, for the status-change check in saveTask. It
        // also resets the spinner to the stored status.
        initialStatus = task.taskStatus;
        statusSpinner.setSelection(initialStatus);
        commentEdit.setFocusable(!readOnly);
        commentEdit.setEnabled(!readOnly);
        assignedUserView.setEnabled(!readOnly);
        statusSpinner.setEnabled(!readOnly);
        btnCancel.setVisibility(readOnly ? 8 : 0);
        btnOk.setVisibility(readOnly ? 8 : 0);
        // Existing non-flagged tasks show fixed date and subject text. New or flagged tasks show
        // editable begin and end dates and the subject edit field.
        if (!readOnly)
        {
            btnMove.setVisibility(!isCreating && !task.flagged ? 0 : 8);
            dateView.setVisibility(!isCreating && !task.flagged ? 0 : 8);
            dateBeginView.setVisibility(!isCreating && !task.flagged ? 8 : 0);
            dateEndView.setVisibility(!isCreating && !task.flagged ? 8 : 0);
            subjectView.setVisibility(!isCreating && !task.flagged ? 0 : 8);
            subjectEdit.setVisibility(!isCreating && !task.flagged ? 8 : 0);
        }
        // prefDisableTaskType always shows the type as text. Otherwise the spinner shows only on
        // editable tasks.
        if (DatabaseHelper.getParam(this, "prefDisableTaskType", Boolean.valueOf(false), Boolean.class).booleanValue())
        {
            taskTypeSpinner.setVisibility(View.GONE);
            taskTypeView.setVisibility(View.VISIBLE);
        } else
        {
            taskTypeSpinner.setVisibility(readOnly ? 8 : 0);
            taskTypeView.setVisibility(readOnly ? 0 : 8);
        }
        if (hideSubject)
        {
            edSubjectLabel.setVisibility(View.GONE);
            subjectView.setVisibility(View.GONE);
            subjectEdit.setVisibility(View.GONE);
        }
        // For existing non-flagged tasks, even read-only ones, this replaces the date choice
        // above. Editable begin and end appear when the task starts later today and now is under
        // 31500000 ms past midnight, or when it starts after 23:59:59 today; otherwise the
        // combined range text appears. Fields 11, 12 and 13 are hour of day, minute and second.
        if (!isCreating && !task.flagged)
        {
            Calendar currentDay1 = Calendar.getInstance();
            Calendar currentDay2 = Calendar.getInstance();
            currentDay1.set(11, 0);
            currentDay1.set(12, 0);
            currentDay1.set(13, 0);
            currentDay2.set(11, 23);
            currentDay2.set(12, 59);
            currentDay2.set(13, 59);
            Calendar now = Calendar.getInstance();
            Calendar taskDate = AppUtils.parseDateTime(task.date);
            if ((now.getTimeInMillis() - currentDay1.getTimeInMillis() < 31500000L && taskDate.after(currentDay1)) || taskDate.after(currentDay2))
            {
                dateView.setVisibility(View.GONE);
                dateBeginView.setVisibility(View.VISIBLE);
                dateEndView.setVisibility(View.VISIBLE);
            } else
            {
                dateView.setVisibility(View.VISIBLE);
                dateBeginView.setVisibility(View.GONE);
                dateEndView.setVisibility(View.GONE);
            }
        }
        // When checkColumn reports false for employees, the assigned-user label and value are
        // hidden.
        boolean isOfflineLoad = DatabaseHelper.checkColumn(this, "employees", null, null);
        if (!isOfflineLoad)
        {
            assignedUserLabel.setVisibility(View.GONE);
            assignedUserView.setVisibility(View.GONE);
        }
        // These come last because both depend on readOnly and task, set above.
        loadDocuments();
        loadParams();
    }

    /**
     * The title depends only on whether the action extra is non-empty. The save, cancel and
     * location items are hidden for read-only tasks.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (getActionBar() != null)
        {
            if (!TextUtils.isEmpty(action))
            {
                getActionBar().setTitle("\u041f\u0435\u0440\u0435\u043d\u043e\u0441 \u0437\u0430\u0434\u0430\u0447\u0438");
            } else
            {
                getActionBar().setTitle("\u0417\u0430\u0434\u0430\u0447\u0430");
            }
        }
        getMenuInflater().inflate(R.menu.remains_menu, menu);
        MenuItem itSave = menu.findItem(R.id.itSaveRequest);
        if (itSave != null)
        {
            itSave.setVisible(!readOnly);
        }
        MenuItem itCancel = menu.findItem(R.id.itCancelRequest);
        if (itCancel != null)
        {
            itCancel.setVisible(!readOnly);
        }
        MenuItem itRefreshLocation = menu.findItem(R.id.itRefreshLocation);
        if (itRefreshLocation != null)
        {
            itRefreshLocation.setVisible(!readOnly);
        }
        return true;
    }

    /**
     * Cancel closes without saving or asking, and refresh location is the manual saveLocation.
     * Save clears changed, collects edits, writes the task, returns RESULT_OK with the task's
     * start date as the "date" extra, and closes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        default:
            return super.onOptionsItemSelected(item);

        case R.id.itCancelRequest: 
            finish();
            return true;

        case R.id.itRefreshLocation: 
            saveLocation(false);
            return true;

        case R.id.itSaveRequest: 
            changed = false;
            collectChanges();
            saveTask();
            setResult(Activity.RESULT_OK, (new Intent()).putExtra("date", task.date));
            finish();
            break;
        }
        return true;
    }
}
