/*
 * Lists stored field documents of one type or of all types, and lets the user open, edit, copy,
 * delete, resend or restatus them while a totals bar sums the list. Loading runs off the main
 * thread: runLoadTask resets the shared totals fields, submits a RequestLoader to the executor and
 * gets the result back through a listener bound to this activity. Every database method locks a
 * helper class object, opens the database and closes it in finally, and the writing ones
 * (copyRequest, updateRequestStatus, deleteDocument, deleteDocuments) also work inside a
 * transaction. After a write, the code either patches the selected list item in place or sets
 * selectedId and reloads. onCreate must run first, because onResume relies on the views and filter
 * it sets up, and onPause saves the filter that onResume loads.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.RequestFilter;

import widget.action.menu.ActionItem;
import widget.action.menu.ActionMenu;
import widget.action.menu.ActionMenuListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Toast;
import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.classes.FileListener;
import com.gartedex.aclient.classes.RecordInfo;
import com.gartedex.aclient.classes.items.CustomerDataRecord;
import com.gartedex.aclient.classes.items.PassonEquipItem;
import com.gartedex.aclient.classes.items.RequestItem;
import com.gartedex.aclient.documents.DocumentsActivity;
import com.google.android.gms.tasks.Tasks;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;

public class RequestPageActivity extends Activity {
	
	/**
	 * Made visible by runLoadTask at the start of each load.
	 */
	View progressBar;
	ListView listView;
	View container;
	ImageButton actionButton;
	TextView summaryView;
	
	/**
	 * Row the action menu currently works on. updateRequestStatus patches it in place after a
	 * successful update. When a type 5 request is being sent, that method casts it to RequestItem,
	 * so it must be the row for the id passed there.
	 */
	ListItem selectedItem;
	
	/**
	 * Row action menu. onResume replaces it with a new instance each time, so its items are never
	 * added twice.
	 */
	ActionMenu actionHandler;
	/**
	 * Type, date and active-state filter for the list. onCreate creates it, onResume may load
	 * saved settings into it, onPause may save it, and the dialogs, summary and tab switching all
	 * read filter.type.
	 */
	RequestFilter filter;
	/**
	 * Created lazily by getExecutor. onDestroy shuts it down and sets it back to null.
	 */
	private ExecutorService executor;
	
	/**
	 * Id that editDocument, copyRequest and updateRequestStatus store before the list is shown or
	 * reloaded. deleteDocument clears it before its reload.
	 */
	String selectedId = null;
	String addressId = null;
	
	/**
	 * Controls whether the totals bar is visible. The initial true is only the fallback for the
	 * first preference read in onResume.
	 */
	boolean showRequestTotals = true;
	/**
	 * When true, updateSummaryText adds the АКБ and SKU pairs to the request totals.
	 */
	boolean showAkb = false;
	
	/**
	 * Loaded rows, used as ListItem objects. An item's index here is the ListView position that
	 * selectItem scrolls to.
	 */
	List items = new ArrayList<>();
	/**
	 * Holds the last FileDownloadTask started by startLoading.
	 */
	FileDownloadTask adapter = null;
	
	/**
	 * Format pattern for money values. This default applies until onResume reads the decimal-count
	 * preference. updateSummaryText and openUpdForm both use it.
	 */
	String decimalFormat = "%2.2f";
	
	/**
	 * Created once with this activity. Every ActionMenu built in onResume gets this same listener,
	 * which receives the numeric item ids.
	 */
	ActionMenuListener menuListener = new RequestPageListener(this);
	
	/**
	 * First value in the totals bar. runLoadTask resets it to 0 before each load.
	 */
	int documentCount = 0;
	
	// Summary screen values
	double requestTotal = 0, clientTotal = 0, endLatitude = 0, debtTotal = 0, discountTotal = 0;

	/**
	 * runLoadTask sets these to -1 before each load, and updateSummaryText prints any negative
	 * value as -.
	 */
	int akbFirst = 0, akbSecond = 0;
	
	/**
	 * Same -1 convention as the АКБ pair. These feed the SKU part of the summary.
	 */
	int draftCount = 0, doneCount = 0;

	/**
	 * Two independent checks run on every result. Request code 6000 with RESULT_OK starts a new
	 * document for the customer and address the picker returned. Result code 100, whatever the
	 * request code, switches the hosting MainActivity to the document's tab and scrolls to the
	 * returned id.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 6000) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// filter.type is passed as the document class, so the new document gets the
					// type the list is showing. openCustomerAddress returns without doing anything
					// if no editor intent exists for that type.
					openCustomerAddress(data.getStringExtra("id_customer"), data.getStringExtra("id_address"), filter.type);
				}
			}
			
		}
		
		if (resultCode == 100) {
			// getParent is non-null only when this activity is embedded as a child of another
			// activity, so a standalone launch ignores result code 100.
			Activity parent = getParent();
			if (parent == null) return;
			Class<?> parentClass = parent.getClass();
			if (parentClass == MainActivity.class) {
				((MainActivity)parent).setCurrentTab("00000000-0000-0000-0000-000000000000".equals(filter.type) ? Integer.valueOf(5) : filter.type);
				// selectItem only scrolls if the returned id is already in items. An id not yet
				// loaded is not found, and the call returns false without effect.
				selectItem(data.getStringExtra("id_request"));
			}
		}
		
	}
	
	@Override
	protected void onResume(){
		// onCreate already creates a filter. This guard keeps onResume working with the same
		// defaults if the field is ever null.
		if (filter == null) {
			filter = new RequestFilter(false, false, false, Calendar.getInstance());
		}
		// The filter is loaded from storage, and the list reloaded further down, only while the
		// application reports prices as not loaded. onPause saves under the same condition, so
		// loads and saves stay paired.
		if (!((AClientApp)getApplication()).getPricesLoaded()) { 
			filter.load(getBaseContext());
		}
		// Finds the type in DocumentLabels.documentTypeKeys and takes the icon at the same index
		// in documentIcons, so both arrays must stay in the same order. For example, a type found
		// at index 3 shows documentIcons[3]. If no key matches, the button keeps its previous
		// image and selected state.
		if (!"00000000-0000-0000-0000-000000000000".equals(filter.type)) {
			String[] keys = DocumentLabels.documentTypeKeys;
			int idx = 0;
			for (String key: keys) {
				if (key.equals(filter.type)) {
					actionButton.setImageResource(DocumentLabels.documentIcons[idx]);
					actionButton.setSelected(true);
					break;
				}
				idx++;
			}
		}
		// The filter button's selected state mirrors whether the filter is active.
		container.setSelected(filter.filterActive);
		// The current field value is the fallback. So the first fallback is true, and later
		// resumes reuse the value read last time if the preference is missing.
		showRequestTotals = AppPreferences.from(this).getBoolean("prefShowRequestTotals", showRequestTotals);
		showAkb = AppPreferences.from(this).getBoolean("prefShowClientTotals", false);
		summaryView.setVisibility(showRequestTotals ? View.VISIBLE : View.GONE);
		
		// Replaces the default pattern with one built from the decimal-count preference, with 2 as
		// its default count.
		decimalFormat = AppPreferences.from(this).getFormatPattern("prefDecimalCount", 2);
		
		if (!((AClientApp)this.getApplication()).getPricesLoaded()) {
			// The reload starts before the menu is rebuilt below. Its result arrives later through
			// the completion listener, so the menu is ready long before the rows appear.
			runLoadTask();
			Log.v("RequestPageActivity", "Calling refresh() onResume");
		}
		boolean allowResend = AppPreferences.from(this).getBoolean("prefAllowResend", false);
		boolean updFormEnabled = DatabaseHelper.getParam(this, "prefUPDForm", Boolean.valueOf(false), Boolean.class);
		// A new ActionMenu is created each time, so items from the previous resume are dropped
		// rather than added twice. The numeric ids (100 to 110) are what menuListener receives to
		// choose an action.
		actionHandler = new ActionMenu(this, 0); 
		actionHandler.setActionListener(menuListener);
		actionHandler.addActionItem(new ActionItem(110, "Посмотреть файл", getResources().getDrawable(R.drawable.ic_attachment_black_24dp)));
		actionHandler.addActionItem(new ActionItem(100, "Редактировать", getResources().getDrawable(R.drawable.ic_content_edit)));
		actionHandler.addActionItem(new ActionItem(104, "Просмотр", getResources().getDrawable(R.drawable.ic_view)));
		actionHandler.addActionItem(new ActionItem(101, "На отправку", getResources().getDrawable(R.drawable.ic_to_send)));
		actionHandler.addActionItem(new ActionItem(109, "В работе", getResources().getDrawable(R.drawable.ic_inwork)));
		actionHandler.addActionItem(new ActionItem(103, "Копировать", getResources().getDrawable(R.drawable.ic_content_copy)));
		// The resend item, id 108, is only offered when the prefAllowResend preference is true.
		if (allowResend) 
			actionHandler.addActionItem(new ActionItem(108, "Отправить заново", getResources().getDrawable(R.drawable.ic_to_send)));
		actionHandler.addActionItem(new ActionItem(102, "Удалить", getResources().getDrawable(R.drawable.ic_delete)));
		actionHandler.addActionItem(new ActionItem(105, "На карте", getResources().getDrawable(R.drawable.ic_show_on_map)));
		actionHandler.addActionItem(new ActionItem(106, "Сообщение", getResources().getDrawable(R.drawable.ic_messages_none)));
		// Id 107 is added in both branches with a different label, so one menu id serves either
		// the UPD form or the summary, depending on the setting.
		if (updFormEnabled) {
			actionHandler.addActionItem(new ActionItem(107, "Форма УПД", getResources().getDrawable(R.drawable.ic_new_document)));
		} else {
			actionHandler.addActionItem(new ActionItem(107, "Сводка", getResources().getDrawable(R.drawable.ic_new_document)));
		}
		// super.onResume runs last, after all the view state above has been set.
		super.onResume();
	}

	/**
	 * Acts only on view type 5 rows; any other row falls through with no effect. The local path
	 * comes from rItem.fileName: an existing file opens through openFile, and a missing one
	 * triggers a prompt to load it first.
	 */
	void openItem(ListItem listItem) {
		File file;
		// type 5: request item with an attached file
		if (listItem.getViewType() == 5) {
			RequestItem rItem = (RequestItem)listItem;
			Log.v("RequestPageActivity", "REQUEST_ITEM file click " + rItem.fileName);
			String path = AppUtils.getLocalFilePath(rItem.fileName);
			file = new File(path);
			// The method returns right after showing the dialog. Only the Да button acts, through
			// RequestPageOkListener with the captured file name, and Отмена just closes the
			// dialog.
			if (!file.exists()) { // here we should offer to load the file
				final String fileName = rItem.fileName;
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(RequestPageActivity.this);
				alertDialog .setMessage("Загрузить файл сейчас?");
				alertDialog.setPositiveButton("Да", new RequestPageOkListener(this, fileName));
				alertDialog.setNegativeButton("Отмена", null);
				alertDialog.show();
				return;
			} else {
				openFile(file);
			}
		}
		
	}


    /**
     * Deletes stored documents (and their attached files) selected by status and/or date period.
     * The key "00000000-0000-0000-0000-000000000000" stands for all document types.
     */
    public static void deleteDocuments(Context ctx, String key, boolean byStatus, boolean all, boolean isPeriod, String startDate, String endDate) {
        // Does nothing unless byStatus, isPeriod or all is set. With only all set, every condition
        // except productsCond stays empty, so each chosen header table and its child rows are
        // deleted without a WHERE clause.
        if (byStatus || isPeriod || all) {
            // Signatures, photos and refund files are looked up under this directory by the file
            // names stored in the rows. So file deletion must happen before the rows naming the
            // files are deleted.
            String paramsDir = AppUtils.getParamsPath("param_files/");
            String statusCond = "";
            String isSendCond = "";
            // productsCond starts non-empty, so products_temp is never deleted without at least
            // the id_record IS NOT NULL filter.
            String productsCond = "id_record IS NOT NULL";
            String remainsCond;
            String photoCond;
            String res;
            // Status filter that keeps rows whose status is the sent text or any text other than
            // the two working statuses. The same text is reused for remains, photoreports and
            // every table using res. Payments use is_send = 1 instead, and products add is_send =
            // 1 to their base filter.
            if (byStatus) {
                statusCond = new StringBuilder().append("").append(String.format("(%s = '%s' OR %s NOT IN ('%s', '%s'))", "status", "(Отправлен)", "status", "(В работе)", "(На отправку)")).toString();
                isSendCond = "is_send = 1";
                productsCond = "id_record IS NOT NULL" + " AND is_send = 1";
                remainsCond = statusCond;
                photoCond = remainsCond;
                res = photoCond;
            } else {
                remainsCond = "";
                photoCond = "";
                res = "";
            }
            // Each condition gets an AND joiner only if it already has text, then a BETWEEN on
            // that table's own date column. Example with byStatus false and dates S and E:
            // statusCond becomes (req_datetime BETWEEN 'S' AND 'E'), and productsCond becomes
            // id_record IS NOT NULL AND (picture_datetime BETWEEN 'S' AND 'E').
            if (isPeriod) {
                if (!TextUtils.isEmpty(statusCond)) {
                    statusCond = statusCond + " AND ";
                }
                if (!TextUtils.isEmpty(isSendCond)) {
                    isSendCond = isSendCond + " AND ";
                }
                if (!TextUtils.isEmpty(remainsCond)) {
                    remainsCond = remainsCond + " AND ";
                }
                if (!TextUtils.isEmpty(photoCond)) {
                    photoCond = photoCond + " AND ";
                }
                if (!TextUtils.isEmpty(res)) {
                    res = res + " AND ";
                }
                if (!TextUtils.isEmpty(productsCond)) {
                    productsCond = productsCond + " AND ";
                }
                // The dates are put into the SQL as quoted text. BETWEEN therefore compares them
                // as stored text, so startDate and endDate must use the same text form as the date
                // columns.
                statusCond = new StringBuilder().append(statusCond).append(String.format("(%s BETWEEN '%s' AND '%s')", "req_datetime", startDate, endDate)).toString();
                isSendCond = new StringBuilder().append(isSendCond).append(String.format("(%s BETWEEN '%s' AND '%s')", "payment_date", startDate, endDate)).toString();
                remainsCond = new StringBuilder().append(remainsCond).append(String.format("(%s BETWEEN '%s' AND '%s')", "rem_datetime", startDate, endDate)).toString();
                photoCond = new StringBuilder().append(photoCond).append(String.format("(%s BETWEEN '%s' AND '%s')", "pr_datetime", startDate, endDate)).toString();
                res = new StringBuilder().append(res).append(String.format("(%s BETWEEN '%s' AND '%s')", "record_datetime", startDate, endDate)).toString();
                productsCond = new StringBuilder().append(productsCond).append(String.format("(%s BETWEEN '%s' AND '%s')", "picture_datetime", startDate, endDate)).toString();
            }
            // A non-empty condition gets a leading space and WHERE, so it can follow a table name
            // directly, as in DELETE FROM requests WHERE .... An empty condition adds nothing, and
            // the statement then covers the whole table.
            if (!TextUtils.isEmpty(statusCond)) {
                statusCond = new StringBuilder().append(" WHERE ").append(statusCond).toString();
            }
            if (!TextUtils.isEmpty(isSendCond)) {
                isSendCond = new StringBuilder().append(" WHERE ").append(isSendCond).toString();
            }
            if (!TextUtils.isEmpty(remainsCond)) {
                remainsCond = new StringBuilder().append(" WHERE ").append(remainsCond).toString();
            }
            if (!TextUtils.isEmpty(photoCond)) {
                photoCond = new StringBuilder().append(" WHERE ").append(photoCond).toString();
            }
            if (!TextUtils.isEmpty(res)) {
                res = new StringBuilder().append(" WHERE ").append(res).toString();
            }
            if (!TextUtils.isEmpty(productsCond)) {
                productsCond = new StringBuilder().append(" WHERE ").append(productsCond).toString();
            }
            // Logs the all and period flags and both dates before any row is touched, so the log
            // shows the request even if the deletion later fails.
            AppUtils.log(new StringBuilder().append("Удаление документов (all:").append(all).append(" byDate:").append(isPeriod).append(" startDate:").append(startDate).append(" finishDate:").append(endDate).append(")").toString());
            DatabaseHelper db = new DatabaseHelper(ctx);
            // Deletions are serialized against any other code that synchronizes on
            // DatabaseHelper.class, so the multi-table delete does not interleave with it.
            synchronized (DatabaseHelper.class) {
                try {
                    db.openDefault();
                    db.beginTransaction();
                    // Collects one SELECT of header ids per chosen type. Each is aliased to
                    // id_request so they can be joined with UNION into a single id list for the
                    // tasks_data statements.
                    ArrayList<String> tables = new ArrayList<>();
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "request".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT requests.id_request AS id_request FROM requests ").append(statusCond).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "payment".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT payments.id_payment AS id_request FROM payments ").append(isSendCond).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "remains".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT remains.id_remain AS id_request FROM remains ").append(remainsCond).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "remains_report".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT remains_report.id_remain AS id_request FROM remains_report ").append(remainsCond).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "photoreport".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT photoreports.id_report AS id_request FROM photoreports ").append(photoCond).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "writeoff".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT writeoff.id_record AS id_request FROM writeoff ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "encashment".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT encashment.id_record AS id_request FROM encashment ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "refund".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT refunds.id_record AS id_request FROM refunds ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "passon_eqip".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT passon_equip.id_record AS id_request FROM passon_equip ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "inventory_eqip".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT inventory_equip.id_record AS id_request FROM inventory_equip ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "multipayment".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT multipayment.id_record AS id_request FROM multipayment ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "supply".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT supply.id_record AS id_request FROM supply ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "reg_form".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT reg_form.id_record AS id_request FROM reg_form ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "worksheet".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT worksheet.id_record AS id_request FROM worksheet ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "u_vehicle".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT vehicles_req.id_record AS id_request FROM vehicles_req ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "dt_sheet".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT dt_sheet.id_record AS id_request FROM dt_sheet ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "works".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT works_req.id_record AS id_request FROM works_req ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "merchandising".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT merchandising.id_record AS id_request FROM merchandising ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "registry_encashment".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT registry_encashment.id_record AS id_request FROM registry_encashment ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "equipment_data".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT equipment_data.id_record AS id_request FROM equipment_data ").append(res).toString());
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "product_groups_data".equals(key)) {
                        tables.add(new StringBuilder().append("SELECT groups_data.id_record AS id_request FROM groups_data ").append(res).toString());
                    }
                    // idDocs is a subquery text, not a list of values. It is evaluated when each
                    // tasks_data statement runs, which is why both run before any header row is
                    // deleted.
                    String idDocs = TextUtils.join(" UNION ", tables.toArray());
                    // unsent tasks of the deleted documents are removed, sent ones are detached
                    db.database.delete("tasks_data", new StringBuilder().append("idDocument IN(").append(idDocs).append(") AND is_send!=1").toString(), null);
                    ContentValues values = new ContentValues();
                    values.put("idDocument", "00000000-0000-0000-0000-000000000000");
                    db.database.update("tasks_data", values, new StringBuilder().append("idDocument IN(").append(idDocs).append(") AND is_send=1").toString(), null);
                    // Request files are removed first because their names come from
                    // request_params, which is deleted a few statements later. A SIGNATURE row
                    // also has a second file, its name plus .high.
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "request".equals(key)) {
                        String selectQuery = "SELECT value, custom_params.control_params FROM request_params LEFT JOIN custom_params on custom_params.id_param = request_params.id_param WHERE custom_params.control_params IN(?,?) AND id_request IN(SELECT requests.id_request FROM requests " + statusCond + ")";
                        Cursor cursor = db.database.rawQuery(selectQuery, new String[]{"SIGNATURE", "PHOTO"});
                        while (cursor.moveToNext()) {
                            String fileName = cursor.getString(0);
                            String ctrlParam = cursor.getString(1);
                            String file = new StringBuilder().append(paramsDir).append(fileName).toString();
                            File f = new File(file);
                            if (f.exists()) {
                                f.delete();
                            }
                            if ("SIGNATURE".equals(ctrlParam)) {
                                File hxf = new File(new StringBuilder().append(paramsDir).append(fileName).append(".high").toString());
                                if (hxf.exists()) {
                                    hxf.delete();
                                }
                            }
                        }
                        cursor.close();
                        // Each header is recorded in documents_deleted before it is deleted,
                        // because insertDeletedDocument selects the ids from the header table
                        // itself. Passing null as the id makes it use the SQL form.
                        RequestPageActivity.insertDeletedDocument(db, null, "request", "SELECT id_request, '%s' FROM requests " + statusCond);
                        // Child tables are cleared before the header because each child delete
                        // finds its rows through a subselect on the headers that still exist.
                        // Deleting requests first would leave those child rows behind.
                        db.database.execSQL("DELETE FROM request_data WHERE id_request IN (SELECT requests.id_request FROM requests " + statusCond + ")");
                        db.database.execSQL("DELETE FROM request_params WHERE id_request IN (SELECT requests.id_request FROM requests " + statusCond + ")");
                        db.database.execSQL("DELETE FROM serial_sold_data WHERE id_request IN (SELECT requests.id_request FROM requests " + statusCond + ")");
                        db.database.execSQL("DELETE FROM request_category_plan WHERE id_record IN (SELECT requests.id_request FROM requests " + statusCond + ")");
                        db.database.execSQL("DELETE FROM series_request_data WHERE id_request IN (SELECT requests.id_request FROM requests " + statusCond + ")");
                        db.database.execSQL("DELETE FROM requests" + statusCond);
                    }
                    // Payments have no child table here; both the log row and the delete use
                    // isSendCond.
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "payment".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "payment", "SELECT id_payment, '%s' FROM payments " + isSendCond);
                        db.database.execSQL("DELETE FROM payments" + isSendCond);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "remains".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "remains", "SELECT id_remain, '%s' FROM remains " + remainsCond);
                        db.database.execSQL("DELETE FROM remain_data WHERE id_remain IN (SELECT remains.id_remain FROM remains " + remainsCond + ")");
                        db.database.execSQL("DELETE FROM remains" + remainsCond);
                    }
                    // Photo files are found through photoreport_data.reportImage for the matching
                    // reports and deleted before the data rows that name them.
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "photoreport".equals(key)) {
                        String photoSelect = "SELECT photoreport_data.reportImage FROM photoreport_data WHERE photoreport_data.id_report IN (SELECT photoreports.id_report FROM photoreports " + photoCond + ")";
                        Cursor cursor = db.database.rawQuery(photoSelect, null);
                        while (cursor.moveToNext()) {
                            String pfile = new StringBuilder().append(paramsDir).append(cursor.getString(0)).toString();
                            File pf = new File(pfile);
                            if (pf.exists()) {
                                pf.delete();
                            }
                        }
                        cursor.close();
                        RequestPageActivity.insertDeletedDocument(db, null, "photoreport", "SELECT id_report, '%s' FROM photoreports " + photoCond);
                        db.database.execSQL("DELETE FROM photoreport_data WHERE id_report IN (SELECT photoreports.id_report FROM photoreports " + photoCond + ")");
                        db.database.execSQL("DELETE FROM photoreports" + photoCond);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "writeoff".equals(key)) {
                        // Writeoff follows the same order as requests: log the headers, delete the
                        // lines by subselect, then delete the headers.
                        RequestPageActivity.insertDeletedDocument(db, null, "writeoff", "SELECT id_record, '%s' FROM writeoff " + res);
                        db.database.execSQL("DELETE FROM writeoff_data WHERE id_record IN (SELECT writeoff.id_record FROM writeoff " + res + ")");
                        db.database.execSQL("DELETE FROM writeoff" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "encashment".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "encashment", "SELECT id_record, '%s' FROM encashment " + res);
                        db.database.execSQL("DELETE FROM encashment" + res);
                    }
                    // Refund files are named by refunds_data.filename. They are removed while
                    // those rows still exist, and only then are the rows deleted.
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "refund".equals(key)) {
                        String selectQuery = "SELECT refunds_data.filename FROM refunds_data WHERE refunds_data.id_record IN (SELECT refunds.id_record FROM refunds " + res + ")";
                        Cursor cursor = db.database.rawQuery(selectQuery, null);
                        while (cursor.moveToNext()) {
                            String file = new StringBuilder().append(paramsDir).append(cursor.getString(0)).toString();
                            File f = new File(file);
                            if (f.exists()) {
                                f.delete();
                            }
                        }
                        cursor.close();
                        RequestPageActivity.insertDeletedDocument(db, null, "refund", "SELECT id_record, '%s' FROM refunds " + res);
                        db.database.execSQL("DELETE FROM refunds_data WHERE id_record IN (SELECT refunds.id_record FROM refunds " + res + ")");
                        db.database.execSQL("DELETE FROM refunds" + res);
                    }
                    // The type key is written passon_eqip while the tables are passon_equip. The
                    // same spelling appears in deleteDocument, so callers must pass the key
                    // exactly as written here.
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "passon_eqip".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "passon_eqip", "SELECT id_record, '%s' FROM passon_equip " + res);
                        db.database.execSQL("DELETE FROM passon_equip_data WHERE id_record IN (SELECT passon_equip.id_record FROM passon_equip " + res + ")");
                        db.database.execSQL("DELETE FROM passon_equip" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "inventory_eqip".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "inventory_eqip", "SELECT id_record, '%s' FROM inventory_equip " + res);
                        db.database.execSQL("DELETE FROM inventory_equip_data WHERE id_record IN (SELECT inventory_equip.id_record FROM inventory_equip " + res + ")");
                        db.database.execSQL("DELETE FROM inventory_equip" + res);
                    }
                    // cust_data deletes edited customers without writing any documents_deleted
                    // record.
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "cust_data".equals(key)) {
                        db.database.execSQL("DELETE FROM edited_customers_data WHERE id_record IN (SELECT edited_customers.id_record FROM edited_customers " + res + ")");
                        db.database.execSQL("DELETE FROM edited_customers" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "multipayment".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "multipayment", "SELECT id_record, '%s' FROM multipayment " + res);
                        db.database.execSQL("DELETE FROM multipayment_data WHERE id_record IN (SELECT multipayment.id_record FROM multipayment " + res + ")");
                        db.database.execSQL("DELETE FROM multipayment" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "supply".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "supply", "SELECT id_record, '%s' FROM supply " + res);
                        db.database.execSQL("DELETE FROM supply_data WHERE id_record IN (SELECT supply.id_record FROM supply " + res + ")");
                        db.database.execSQL("DELETE FROM supply" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "reg_form".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "reg_form", "SELECT id_record, '%s' FROM reg_form " + res);
                        // reg_form also owns serial_active_data rows keyed by id_record, so they
                        // are cleared together with its lines.
                        db.database.execSQL("DELETE FROM reg_form_data WHERE id_record IN (SELECT reg_form.id_record FROM reg_form " + res + ")");
                        db.database.execSQL("DELETE FROM serial_active_data WHERE id_record IN (SELECT reg_form.id_record FROM reg_form " + res + ")");
                        db.database.execSQL("DELETE FROM reg_form" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "worksheet".equals(key)) {
                        // Worksheet files are found through worksheet_params rows whose
                        // control_params is SIGNATURE or PHOTO; SIGNATURE rows also have a .high
                        // companion file.
                        String selectQuery = "SELECT value, worksheet_params.control_params FROM worksheet_data LEFT JOIN worksheet_params ON worksheet_params.id_param = worksheet_data.id_param WHERE worksheet_params.control_params IN(?,?) AND worksheet_data.id_record IN(SELECT worksheet.id_record FROM worksheet " + res + ")";
                        Cursor cursor = db.database.rawQuery(selectQuery, new String[]{"SIGNATURE", "PHOTO"});
                        while (cursor.moveToNext()) {
                            String fileName = cursor.getString(0);
                            String ctrlParam = cursor.getString(1);
                            String file = new StringBuilder().append(paramsDir).append(fileName).toString();
                            File f = new File(file);
                            if (f.exists()) {
                                f.delete();
                            }
                            if ("SIGNATURE".equals(ctrlParam)) {
                                String highPath = new StringBuilder().append(paramsDir).append(fileName).append(".high").toString();
                                File hdf = new File(highPath);
                                if (hdf.exists()) {
                                    hdf.delete();
                                }
                            }
                        }
                        cursor.close();
                        RequestPageActivity.insertDeletedDocument(db, null, "worksheet", "SELECT id_record, '%s' FROM worksheet " + res);
                        db.database.execSQL("DELETE FROM worksheet_data WHERE id_record IN (SELECT worksheet.id_record FROM worksheet " + res + ")");
                        db.database.execSQL("DELETE FROM worksheet" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "u_vehicle".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "u_vehicle", "SELECT id_record, '%s' FROM vehicles_req " + res);
                        db.database.execSQL("DELETE FROM vehicles_req_data WHERE id_record IN (SELECT vehicles_req.id_record FROM vehicles_req " + res + ")");
                        db.database.execSQL("DELETE FROM vehicles_req" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "dt_sheet".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "dt_sheet", "SELECT id_record, '%s' FROM dt_sheet " + res);
                        db.database.execSQL("DELETE FROM dt_sheet_data WHERE id_record IN (SELECT dt_sheet.id_record FROM dt_sheet " + res + ")");
                        db.database.execSQL("DELETE FROM dt_sheet" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "works".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "works", "SELECT id_record, '%s' FROM works_req " + res);
                        db.database.execSQL("DELETE FROM works_req_data WHERE id_record IN (SELECT works_req.id_record FROM works_req " + res + ")");
                        db.database.execSQL("DELETE FROM works_req" + res);
                    }
                    // remains_report shares remain_data with remains, keyed by id_remain, and also
                    // owns remains_params_data, keyed by id_record. Both are cleared through the
                    // report headers.
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "remains_report".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "remains_report", "SELECT id_remain, '%s' FROM remains_report " + remainsCond);
                        db.database.execSQL("DELETE FROM remain_data WHERE id_remain IN (SELECT remains_report.id_remain FROM remains_report " + remainsCond + ")");
                        db.database.execSQL("DELETE FROM remains_params_data WHERE id_record IN (SELECT remains_report.id_remain FROM remains_report " + remainsCond + ")");
                        db.database.execSQL("DELETE FROM remains_report" + remainsCond);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "merchandising".equals(key)) {
                        // Merchandising photo files are named by merchandising_photo.image and
                        // removed before the photo rows themselves.
                        String photoSelect = "SELECT merchandising_photo.image FROM merchandising_photo WHERE merchandising_photo.id_record IN (SELECT merchandising.id_record FROM merchandising " + res + ")";
                        Cursor cursor = db.database.rawQuery(photoSelect, null);
                        while (cursor.moveToNext()) {
                            String pfile = new StringBuilder().append(paramsDir).append(cursor.getString(0)).toString();
                            File pf = new File(pfile);
                            if (pf.exists()) {
                                pf.delete();
                            }
                        }
                        cursor.close();
                        RequestPageActivity.insertDeletedDocument(db, null, "merchandising", "SELECT id_record, '%s' FROM merchandising " + res);
                        db.database.execSQL("DELETE FROM merchandising_photo WHERE id_record IN (SELECT merchandising.id_record FROM merchandising " + res + ")");
                        db.database.execSQL("DELETE FROM merchandising_data WHERE id_record IN (SELECT merchandising.id_record FROM merchandising " + res + ")");
                        db.database.execSQL("DELETE FROM merchandising" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "registry_encashment".equals(key)) {
                        String photoSelect = "SELECT registry_encashment_photo.image FROM registry_encashment_photo WHERE registry_encashment_photo.id_record IN (SELECT registry_encashment.id_record FROM registry_encashment " + res + ")";
                        Cursor cursor = db.database.rawQuery(photoSelect, null);
                        while (cursor.moveToNext()) {
                            String pfile = new StringBuilder().append(paramsDir).append(cursor.getString(0)).toString();
                            File pf = new File(pfile);
                            if (pf.exists()) {
                                pf.delete();
                            }
                        }
                        cursor.close();
                        RequestPageActivity.insertDeletedDocument(db, null, "registry_encashment", "SELECT id_record, '%s' FROM registry_encashment " + res);
                        // Payments listed in a deleted registry are reset to is_encashed=0 before
                        // registry_encashment_data is deleted. The subselect needs those link rows
                        // to find the payments.
                        db.database.execSQL("UPDATE payments SET is_encashed=0 WHERE id_payment IN ( SELECT registry_encashment_data.idDocument FROM registry_encashment_data  WHERE registry_encashment_data.id_record IN (SELECT registry_encashment.id_record FROM registry_encashment " + res + "))");
                        db.database.execSQL("DELETE FROM registry_encashment_photo WHERE id_record IN (SELECT registry_encashment.id_record FROM registry_encashment " + res + ")");
                        db.database.execSQL("DELETE FROM registry_encashment_data WHERE id_record IN (SELECT registry_encashment.id_record FROM registry_encashment " + res + ")");
                        db.database.execSQL("DELETE FROM registry_encashment" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "equipment_data".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "equipment_data", "SELECT id_record, '%s' FROM equipment_data " + res);
                        db.database.execSQL("DELETE FROM equipment_data_data WHERE id_record IN (SELECT equipment_data.id_record FROM equipment_data " + res + ")");
                        db.database.execSQL("DELETE FROM equipment_data" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "product_groups_data".equals(key)) {
                        // Product group data owns four child tables keyed by id_record, and all of
                        // them are cleared through the groups_data headers.
                        RequestPageActivity.insertDeletedDocument(db, null, "product_groups_data", "SELECT id_record, '%s' FROM groups_data " + res);
                        db.database.execSQL("DELETE FROM groups_data_data WHERE id_record IN (SELECT groups_data.id_record FROM groups_data " + res + ")");
                        db.database.execSQL("DELETE FROM group_competitors WHERE id_record IN (SELECT groups_data.id_record FROM groups_data " + res + ")");
                        db.database.execSQL("DELETE FROM group_products WHERE id_record IN (SELECT groups_data.id_record FROM groups_data " + res + ")");
                        db.database.execSQL("DELETE FROM group_products_count WHERE id_record IN (SELECT groups_data.id_record FROM groups_data " + res + ")");
                        db.database.execSQL("DELETE FROM groups_data" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "receiptpayment".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "receiptpayment", "SELECT id_record, '%s' FROM receiptpayment " + res);
                        db.database.execSQL("DELETE FROM receiptpayment_data WHERE id_record IN (SELECT receiptpayment.id_record FROM receiptpayment " + res + ")");
                        db.database.execSQL("DELETE FROM receiptpayment" + res);
                    }
                    if ("00000000-0000-0000-0000-000000000000".equals(key) || "matching_expired_debt".equals(key)) {
                        RequestPageActivity.insertDeletedDocument(db, null, "matching_expired_debt", "SELECT id_record, '%s' FROM matching_expired_debt " + res);
                        db.database.execSQL("DELETE FROM matching_expired_debt_data WHERE id_record IN (SELECT matching_expired_debt.id_record FROM matching_expired_debt " + res + ")");
                        db.database.execSQL("DELETE FROM matching_expired_debt" + res);
                    }
                    // temporary products and their pictures are only removed when deleting everything
                    if ("00000000-0000-0000-0000-000000000000".equals(key)) {
                        // products_temp uses productsCond, whose date column is picture_datetime
                        // and whose status part is is_send = 1. Its picture files live under
                        // products_pics, not param_files.
                        String photoSelect = "SELECT picture_name FROM products_temp " + productsCond;
                        Cursor cursor = db.database.rawQuery(photoSelect, null);
                        while (cursor.moveToNext()) {
                            String pfile = AppUtils.getParamsPath("products_pics/" + cursor.getString(0));
                            File pf = new File(pfile);
                            if (pf.exists()) {
                                pf.delete();
                            }
                        }
                        cursor.close();
                        db.database.execSQL("DELETE FROM products_temp" + productsCond);
                    }
                    // Commits only after every chosen type has been processed. Any exception skips
                    // the commit, is logged, and the method still returns normally without telling
                    // the caller.
                    db.commitTransaction();
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                    ex.printStackTrace();
                    AppUtils.log(new StringBuilder().append("Ошибка удаления документов: ").append(ex.getMessage()).toString());
                } finally {
                    // If commitTransaction was not reached, ending the transaction here
                    // rolls back every row change made since beginTransaction.
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }

	private static final String LOG_TAG = "RequestPageActivity";
    /**
     * All three request codes are 0, so results from the document editor, the summary and the
     * message screen reach onActivityResult with the same request code.
     */
    private static final int REQUEST_DOCUMENT = 0;
    private static final int REQUEST_SUMMARY = 0;
    private static final int REQUEST_MESSAGE = 0;
    /**
     * Extra that openCustomerAddress sets to --- when the address id is empty or the all-zero id.
     */
    public static final String EXTRA_ADDRESS = "addressName";
    /**
     * Settings key read through DatabaseHelper.getParam. When it is true, both type dialogs show
     * only the all-hidden toast.
     */
    private static final String KEY_HIDE_ALL_DOCUMENTS = "prefHideAllDocuments";
	
	/**
	 * Writes documents_deleted rows in one of two ways. With idDocument null, sql must select an
	 * id and a '%s' literal, and String.format puts idType in its place. Example: writeoff with
	 * SELECT id_record, '%s' FROM writeoff WHERE ... becomes INSERT INTO documents_deleted
	 * (id_record,document_type) SELECT id_record, 'writeoff' FROM writeoff WHERE ..., which gives
	 * one row per matching header. Otherwise one row with the given id and type is inserted, and
	 * sql is ignored.
	 */
	private static void insertDeletedDocument(DatabaseHelper helper, String idDocument, String idType,
		String sql) {
		// если метод задан SQL запросом
		if (idDocument == null) {
			helper.executeSql("INSERT INTO documents_deleted (id_record,document_type) " + String.format(sql, idType));
		} else {
			ContentValues tableRow = new ContentValues();
			tableRow.put("id_record", idDocument);
			tableRow.put("document_type", idType);
	    	helper.database.insert("documents_deleted", null, tableRow);
		}
	}

	/**
	 * Creates the cached thread pool on first use. onDestroy shuts it down and clears the field,
	 * so a call after that builds a new pool.
	 */
	protected ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		
		return executor;
	}

	/**
	 * Opens a local file in whatever app the user picks. The MIME type is guessed from the file
	 * name's extension through MimeTypeMap; an unknown extension gives a null type, so the intent
	 * carries data without a type.
	 */
	void openFile(File file) {
		
		String fileUrl = file.toString();
		String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl), 
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

		Log.v(LOG_TAG, "extension " + extension);
		Log.v(LOG_TAG, "mimetype " + mimeType);
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Above Android M the file is shared as a content URI from FileProvider, with the package
		// name as the authority, so a provider with that authority must be declared. The grant
		// flag lets the chosen app read that URI. Older versions pass a plain file URI.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName(), file), mimeType);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setDataAndType(Uri.fromFile(file), mimeType);
		}
		
		// createChooser always shows a picker titled Открыть, even if one app is the default for
		// the type.
		startActivity(Intent.createChooser(intent, "Открыть"));
	}

    
	/**
	 * Asks DocumentsActivity for the editor intent of classId and starts it with REQUEST_DOCUMENT.
	 * selectedId is set before the null check, so it changes even when no editor exists for the
	 * class.
	 */
	void editDocument(String idDocument, String classId) {
		Log.v(LOG_TAG, "Редактирование заявки " + idDocument);
		AppUtils.writeLog("Редактирование заявки " + idDocument);
		
		Intent intent = DocumentsActivity.createDocumentIntent(this, classId);
		
		selectedId = idDocument;
		if (intent == null)
			return;
		
		// Only two classes get an extra flag: request is marked as not a new request, and
		// cust_data as edited. Every class receives idDocument.
		if ("request".equals(classId))
			intent.putExtra("isNewRequest", false);
		else if ("cust_data".equals(classId))
			intent.putExtra("isEdited", true);
		intent.putExtra("idDocument", idDocument);
		startActivityForResult(intent, REQUEST_DOCUMENT);
	}
	
	
	/**
	 * Starts a new document of type idType for the given customer and address. The application
	 * helper's refresh runs right after startActivityForResult returns, not when the new
	 * document's screen finishes.
	 */
	void openCustomerAddress(String idCustomer, String idAddress, String idType) {
		Intent intent = DocumentsActivity.createDocumentIntent(this, idType);
		
		if (intent == null)
			return;
		
		intent.putExtra("id_customer", idCustomer);
		intent.putExtra("id_address", idAddress);
		// An empty address id or the all-zero id makes the editor show --- as the address name.
		if (TextUtils.isEmpty(idAddress) || "00000000-0000-0000-0000-000000000000".equals(idAddress))
			intent.putExtra(EXTRA_ADDRESS, "---");
		
		startActivityForResult(intent, REQUEST_DOCUMENT);
		
		((AClientApp)getApplication()).getHelper().refresh();
	}

	
	/**
	 * Linear scan over items that only considers RecordInfo entries and compares id with their
	 * getPhone() value. Entries with an empty value are skipped, and the first match is returned.
	 * Returns null when nothing matches, including when items is empty.
	 */
	private ListItem findRequestById(String id) {
		ListItem item;
		RecordInfo request;
		
		for (int i = 0; i < items.size(); i++) {
			item = (ListItem) items.get(i);
			if (!(item instanceof RecordInfo)) 
				continue;
			
			request = (RecordInfo)item;
			if (TextUtils.isEmpty(request.getPhone()))
				continue;
			if (request.getPhone().equals(id)) 
				return item;
		}

		return null;
	}

	/**
	 * Показ диалога ВИДИМОСТИ документов 
	 */
	final void showVisibilityFilter() {
		// idTypes and docNames are parallel lists. Position 0 holds the all-zero id with Все
		// документы, followed by the DocumentLabels keys with their names in the same order.
		ArrayList<String> idTypes = new ArrayList<>(), 
				docNames = new ArrayList<>();
		

		//-- формируем ИД всех типов документов
		idTypes.add("00000000-0000-0000-0000-000000000000");
		idTypes.addAll(Arrays.asList(DocumentLabels.documentTypeKeys));
		//-- формируем названия всех типов документов
		docNames.add("Все документы");
		docNames.addAll(Arrays.asList(DocumentLabels.getDocumentNames(this, false)));
		
		//-- находим закрытые
		BaseDatabase database = new DatabaseHelper(this);
		int index;
		
		synchronized (DatabaseHelper.class) {

			try {
				database.openDefault();
				
				// Types with visibility 0 in documents are removed from both lists at the same
				// index, which keeps the pairs aligned. Example: keys a, b, c with b hidden leave
				// idTypes as all-zero id, a, c. Ids not in the list are ignored.
				Cursor cursor = database.database.query("documents", new String[]{"idDocument"}, "visibility=?", 
						new String[]{"0"}, null, null, null);
				
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndex("idDocument"));
					if ((index = idTypes.indexOf(id)) > -1) {
						idTypes.remove(index);
						docNames.remove(index);
					}
				}
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				database.close();
			}
		}
		
		// The global hide setting overrides the list. The list can only become empty if every
		// entry, the all-zero one included, is marked hidden.
		boolean hideAll = (boolean) DatabaseHelper.getParam(this,
                KEY_HIDE_ALL_DOCUMENTS, false, Boolean.class);
		
		if (hideAll || docNames.size() == 0) {
			Toast.makeText(this, "Все документы скрыты!", Toast.LENGTH_SHORT).show();
		} else {
			
			// indexOf returns -1 when the current type has been hidden, and the dialog then opens
			// with nothing checked.
			index = idTypes.indexOf(filter.type);
			
			docNames.trimToSize();
			CharSequence[] items = docNames.toArray(new CharSequence[docNames.size()]);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AB_Dialog));
			builder.setTitle("Фильтр видимости документов");
			
			// DocumentTypeSelectListener receives idTypes, so a clicked position maps back to its
			// type id after the hidden entries were removed.
			builder.setSingleChoiceItems(items, index, new DocumentTypeSelectListener(this, idTypes));
			builder.show();
		}
	}
	

	/**
	 * Opens RequestMessageActivity for RecordInfo rows only; other items return at once. The icon
	 * and title come from DocumentLabels keyed by getName(), except for view types 20 and 24,
	 * which set their own.
	 */
	void openMessageScreen(ListItem item) {
		if (!(item instanceof RecordInfo)) 
			return;
		
		RecordInfo request = (RecordInfo) item;
		
		int iconId = DocumentLabels.getDocumentIcon(request.getName());
		// The extras take their values from getStatus, getCode, getDate and getAddress exactly as
		// named here, under the keys status, dateTime, customer and address.
		String title = DocumentLabels.getDocumentName(this, request.getName(), true),
				status = request.getStatus(),
				dateTime = request.getCode(),
				customer = request.getDate(),
				address = request.getAddress();
		String message = request.getMessage();
		
		// View types 20 and 24 use fixed entries 7 and 9 of documentIcons in place of the name
		// lookup.
		if (item.getViewType() == 20) {
			PassonEquipItem item2 = (PassonEquipItem) item;
			iconId = DocumentLabels.documentIcons[7];
			// A type field of 1 selects the transfer title, and any other value selects the return
			// title.
			title = (item2.type == 1) ? 
					"Передача оборудования" : "Возврат оборудования";
		} else if (item.getViewType() == 24) {
			CustomerDataRecord item3 = (CustomerDataRecord) item;
			iconId = DocumentLabels.documentIcons[9];
			title = item3.reversed ? "Добавление клиента" : "Редактирование клиента";
		}
		
		// The check comes after the icon and title are worked out, but a null message still shows
		// a toast and opens nothing. An empty string is not null and opens the screen.
		if (message == null) {
			Toast.makeText(this, "Сообщение отсутствует", Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(this, RequestMessageActivity.class);
		intent.putExtra("classId", item.getViewType());
		intent.putExtra("icon", iconId);
		intent.putExtra("label", title);
		intent.putExtra("status", status);
		intent.putExtra("dateTime", dateTime);
		intent.putExtra("customer", customer);
		intent.putExtra("address", address);
		intent.putExtra("msg", message);
		startActivityForResult(intent, REQUEST_MESSAGE);
	}

	
	/**
	 * Offers only three creatable types: registry_encashment, multipayment and receiptpayment.
	 * They are filtered by the same visibility rule and hide setting as showVisibilityFilter.
	 */
	final void showCreateDocumentDialog() {
		ArrayList<String> idTypes = new ArrayList<>(), docNames = new ArrayList<>();
		
		
		idTypes.add("registry_encashment");
		docNames.add(DocumentLabels.getDocumentName(this, "registry_encashment", true));
		idTypes.add("multipayment");
		docNames.add(DocumentLabels.getDocumentName(this, "multipayment", true));
		idTypes.add("receiptpayment");
		docNames.add(DocumentLabels.getDocumentName(this, "receiptpayment", true));
		
		BaseDatabase database = new DatabaseHelper(this);
		int index;
		
		synchronized (DatabaseHelper.class) {
			try {
				
				database.openDefault();
				
				Cursor cursor = database.database.query("documents", new String[]{"idDocument"}, "visibility=?", 
						new String[]{"0"}, null, null, null);
				
				while (cursor.moveToNext()) {
					String documentId = cursor.getString(cursor.getColumnIndex("idDocument"));
					if ((index = idTypes.indexOf(documentId)) > -1) {
						idTypes.remove(index);
						docNames.remove(index);
					}
				}
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				database.close();
			}
		}
		
		boolean hideAll = (boolean) DatabaseHelper.getParam(this,
                KEY_HIDE_ALL_DOCUMENTS,
				false, Boolean.class);
		
		if (hideAll || docNames.size() == 0) {
			Toast.makeText(this, "Все документы скрыты!", Toast.LENGTH_SHORT).show();
		} else {
			
			docNames.trimToSize();
			CharSequence[] items = docNames.toArray(new CharSequence[docNames.size()]);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AB_Dialog));
			builder.setTitle("Создание документа");
			
			// -1 opens the dialog with nothing checked. RequestPageClickListener maps the picked
			// position back through idTypes, which is why hidden types are removed from both lists
			// together.
			builder.setSingleChoiceItems(items, -1, new RequestPageClickListener(this, idTypes));
			builder.show();
		}
	}

	
	/**
	 * Starts RequestSummaryActivity for one record id, using the shared request code 0.
	 */
	final void openSummary(String idRecord) {
		Intent intent = new Intent(this, RequestSummaryActivity.class);
		intent.putExtra("id_record", idRecord);
		
		startActivityForResult(intent, REQUEST_SUMMARY);
	}
	
	/**
	 * Builds HTML for the totals bar from the fields the load fills in; the filter type decides
	 * which totals appear. Locale.US keeps a dot as the decimal separator, so with the default
	 * %2.2f a total of 1234.5 prints as 1234.50.
	 */
	final void updateSummaryText() {
		StringBuilder sb = new StringBuilder();
		String summary;

		sb.append("Док-ов: <b>").append(documentCount).append("</b>;");
		// Payments show debtTotal and encashment shows discountTotal. The all-zero type and
		// requests show requestTotal, clientTotal and endLatitude under the sum, count and weight
		// labels. Any other type shows only the document count.
		if ("payment".equals(filter.type)) {
			sb.append(" Сумма: <b>").append(String.format(Locale.US, decimalFormat, debtTotal)).append("</b>;");
		} else if ("encashment".equals(filter.type)) {
			sb.append(" Сумма: <b>").append(String.format(Locale.US, decimalFormat, discountTotal)).append("</b>;");
		} else if ("00000000-0000-0000-0000-000000000000".equals(filter.type) || "request".equals(filter.type)) {
			sb.append(" Сумма: <b>").append(String.format(Locale.US, decimalFormat, requestTotal)).append("</b>;");
			sb.append(" Кол-во: <b>").append(String.format(Locale.US, decimalFormat, clientTotal)).append("</b>;");
			sb.append(" Вес: <b>").append(String.format(Locale.US, decimalFormat, endLatitude)).append("</b>");
			// A -1 written by runLoadTask means not yet known and prints as -. For example,
			// akbFirst -1 and akbSecond 3 give АКБ: - / 3, each part in bold.
			if (showAkb) {
				sb.append("; ").append("АКБ: <b>").append(akbFirst > -1 ? akbFirst : "-").append("</b> / <b>").append(akbSecond > -1 ? akbSecond : "-").append("</b>");
				sb.append("; ").append("SKU: <b>").append(draftCount > -1 ? draftCount : "-").append("</b> / <b>").append(doneCount > -1 ? doneCount : "-");
			}
		}
		
		summary = sb.toString();
		
        // Html.fromHtml turns the <b> tags into bold spans before the text is set.
        summaryView.setText(Html.fromHtml(summary));
	}


	/**
	 * Builds the UPD form of a request as an HTML page (param_files/upd_<id>.html) from its header
	 * and lines; RequestPageCallback reports the result and shows the page.
	 */
	static void openUpdForm(RequestPageActivity activity, String idRequest) {
		// Runs entirely on the calling thread, under the DatabaseHelper lock. RequestPageCallback
		// receives either onFileReady or onDone, never both.
		FileListener listener = new RequestPageCallback(activity);
		// The page path includes the request id, so each request has its own file, and building it
		// again writes the same path anew.
		File file = new File(AppUtils.getFilePath("param_files/upd_" + idRequest + ".html"));
		List<String> lines = new ArrayList<>();
		boolean done = false;
		DatabaseHelper db = new DatabaseHelper(activity);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				Cursor c = db.database.rawQuery("SELECT req_datetime, name, address FROM requests WHERE id_request=?", new String[]{idRequest});
				// With no header row for idRequest, no file is written, done stays false, and the
				// listener gets onDone.
				if (c.moveToFirst()) {
					lines.add("<html><head><meta charset=\"windows-1251\"><title>УПД</title></head><body>");
					lines.add("<h3>Универсальный передаточный документ от " + Html.escapeHtml(AppUtils.formatDisplayDate(AppUtils.parseDateTime(c.getString(0)))) + "</h3>");
					// String.valueOf turns a null name or address into the text null before
					// escaping, so the page never receives a null value.
					lines.add("<p>Покупатель: " + Html.escapeHtml(String.valueOf(c.getString(1))) + "<br>Адрес: " + Html.escapeHtml(String.valueOf(c.getString(2))) + "</p>");
					lines.add("<table border=\"1\" cellspacing=\"0\" cellpadding=\"3\"><tr><th>№</th><th>Товар</th><th>Кол-во</th><th>Цена</th><th>Сумма</th></tr>");
					Cursor d = db.database.rawQuery("SELECT products.name AS name, request_data.count AS count, request_data.price AS price"
							+ " FROM request_data LEFT JOIN products ON products.id_product = request_data.id_product"
							+ " WHERE request_data.id_request=? ORDER BY products.name", new String[]{idRequest});
					int row = 0;
					double total = 0;
					// Lines are sorted by product name. Each adds count times price to total, and
					// with the default pattern a count of 2 at price 10.5 shows as 2.000, 10.50
					// and 21.00.
					while (d.moveToNext()) {
						double count = d.getDouble(1), price = d.getDouble(2);
						total += count * price;
						lines.add("<tr><td>" + (++row) + "</td><td>" + Html.escapeHtml(String.valueOf(d.getString(0))) + "</td><td>"
								+ String.format(Locale.US, "%.3f", count) + "</td><td>" + String.format(Locale.US, activity.decimalFormat, price)
								+ "</td><td>" + String.format(Locale.US, activity.decimalFormat, count * price) + "</td></tr>");
					}
					d.close();
					// The total row closes the table and the document, so lines holds a complete
					// page before it is written.
					lines.add("<tr><td colspan=\"4\"><b>Всего к оплате</b></td><td><b>" + String.format(Locale.US, activity.decimalFormat, total) + "</b></td></tr></table></body></html>");
					// Creates param_files if it is missing, so the first write does not fail on a
					// missing directory.
					file.getParentFile().mkdirs();
					AppUtils.writeFile(lines, file.getPath());
					// done is true only when the file exists after the write. Any exception leaves
					// it false, so the listener then gets onDone.
					done = file.exists();
				}
				c.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		// The listener runs after the lock is released and the database closed, so it can use the
		// database itself.
		if (done)
			listener.onFileReady(file);
		else
			listener.onDone();
	}

	/** Shows a page built by openUpdForm. */
	void prepareWebView(File file) {
		// Loads the page's file URL into a new WebView that is used only inside a dialog with a
		// close button.
		WebView webView = new WebView(this);
		webView.loadUrl(Uri.fromFile(file).toString());
		new AlertDialog.Builder(this).setTitle("Форма УПД").setView(webView).setPositiveButton("Закрыть", null).show();
	}

	/**
	 * Keeps the running FileDownloadTask in adapter. OpenFileCallback receives the same url that
	 * is being downloaded.
	 */
	final void startLoading(String url) {
		adapter = new FileDownloadTask(this, url, new OpenFileCallback(this, url));
		adapter.execute();
	}

	/**
	 * Shows a record's stored GPS point in a map app. The record's getAmount value is used as the
	 * gps_data id, and an empty value ends the method silently.
	 */
	protected void openLocationOnMap(ListItem item) {
		if (!(item instanceof RecordInfo)) 
			return;
		
		RecordInfo record = (RecordInfo)item;
		String idGps = record.getAmount();
		if (TextUtils.isEmpty(idGps))
			return;
		
		BaseDatabase gpsDatabase = new GpsDatabaseHelper(this);
		String where = "id_gps=?";
		double latitude = 0, longitude = 0;
		
		// gps_data is read through GpsDatabaseHelper, so this lock is on that class rather than on
		// DatabaseHelper.class.
		synchronized (GpsDatabaseHelper.class) {
			try {
				
				gpsDatabase.openDefault();
	
				Cursor cursor = gpsDatabase.database.query("gps_data", new String[]{"*"}, where, 
						new String[]{idGps}, null, null, null);
	
				// No matching row leaves both coordinates at 0, which the check below treats as
				// unknown.
				if (!cursor.moveToFirst()) {
					latitude = 0;
					longitude = 0;
				} else {
					longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
					latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			} finally {
				gpsDatabase.close();
			}
		}

		// Only a positive longitude counts as known. A zero from a missing row, or any negative
		// longitude, shows the toast and opens nothing.
		if (!(longitude > 0)) {
			Toast.makeText(this,
					"Координаты не определены!\nОбновите из меню редактирования заявки.",
					Toast.LENGTH_SHORT).show();
			return;
		}

		final String format = "geo:%s,%s?q=%s,%s(Записанные координаты заявки)";
		// %s formats each double with Double.toString, so the URI always uses a dot. Latitude
		// 55.75 and longitude 37.62 give geo:55.75,37.62?q=55.75,37.62 followed by the label.
		String map = String.format(format, latitude, longitude, latitude, longitude);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
		
		// With no app for geo URIs, startActivity throws ActivityNotFoundException, which becomes
		// a toast and a log line.
		try {
        	startActivity(intent);
        } catch (ActivityNotFoundException e) {
        	Toast.makeText(this, "Приложение Карты не установлено!", Toast.LENGTH_LONG).show();
        	AppUtils.writeLog("Приложение Карты не установлено!");
        }
	}

/*
 * Activity holding a list view of items. copyRequest duplicates a stored document by type and id,
 * and selectItem scrolls the list to an item by id.
 */
    //===========================================================================================================
    protected void copyRequest(String req_id, int dockType){
	// cdb is opened and closed by this method alone. c always holds the most recent cursor, so the
	// outer finally can close whichever one is still open.
	BaseDatabase cdb = new DatabaseHelper(RequestPageActivity.this);
	Cursor c = null;
	ContentValues cv = new ContentValues();
	// newId stays null unless the source header row is found, and it alone decides whether the
	// list reloads at the end.
	String newId = null;

	// Locking DatabaseHelper.class serializes the whole copy with any other code that
	// synchronizes on the same class object. The database is opened and closed inside the lock.
	synchronized (DatabaseHelper.class)
	{
	    try
	    {
		cdb.openDefault();

		AppUtils.writeLog("Копирование заявки тип: "+dockType+" id: "+req_id);

		// Each case reads the source header by req_id. An unknown dockType or a missing row writes
		// nothing.
		switch(dockType){

		// Requests copy an explicit list of columns rather than every column, so any column not
		// listed gets no value from the source. Status becomes (В работе) and to_send 0, so the
		// copy starts as an unsent draft.
		case 5:
		    // Заявка
		    c = cdb.database.query("requests", new String[] { "*" }, "id_request=?", new String[] { req_id }, null, null, null);

		    if (c.moveToFirst()) {
			newId = UUID.randomUUID().toString();

			cv.put("id_address", c.getString(c.getColumnIndex("id_address")));
			cv.put("id_customer", c.getString(c.getColumnIndex("id_customer")));
			cv.put("name", c.getString(c.getColumnIndex("name")));
			cv.put("address", c.getString(c.getColumnIndex("address")));
			cv.put("req_comment", c.getString(c.getColumnIndex("req_comment")));
			cv.put("req_params", c.getString(c.getColumnIndex("req_params")));
			// The copy is dated now, not at the source's time.
			cv.put("req_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			cv.put("delivery_date", c.getString(c.getColumnIndex("delivery_date")));
			cv.put("delivery", c.getString(c.getColumnIndex("delivery")));
			cv.put("req_sum", c.getString(c.getColumnIndex("req_sum")));
			cv.put("req_weight", c.getString(c.getColumnIndex("req_weight")));
			cv.put("req_positions", c.getString(c.getColumnIndex("req_positions")));
			cv.put("req_count", c.getString(c.getColumnIndex("req_count")));
			cv.put("status", "(В работе)");
			cv.put("id_storage", c.getString(c.getColumnIndex("id_storage")));
			cv.put("id_pt", c.getString(c.getColumnIndex("id_pt")));
			cv.put("code1c", c.getString(c.getColumnIndex("code1c")));
			cv.put("id_contract", c.getString(c.getColumnIndex("id_contract")));
			cv.put("id_request", newId);
			cv.put("to_send", 0);

			//вставляем запись
			int newRow = (int) cdb.database.insert("requests", null , cv);

			c.close();

			// insert returns -1 when the header was not stored, and then no lines, params or
			// series are copied.
			if(newRow != -1){
			    c = cdb.database.query("request_data", new String[] { "*" }, "id_request" + "=?", new String[] { req_id }, null, null, null);

			    // Lines are copied in their own transaction. The finally closes the cursor and
			    // ends the transaction whether or not the commit was reached.
			    cdb.beginTransaction();
			    try
			    {    
				while (c.moveToNext()) {
				    cv.clear();
				    cv.put("id_request", newId);

				    cv.put("id_urlico", c.getString(c.getColumnIndex("id_urlico")));
				    cv.put("id_product", c.getString(c.getColumnIndex("id_product")));
				    cv.put("id_series", c.getString(c.getColumnIndex("id_series")));
				    cv.put("prod_rest", c.getFloat(c.getColumnIndex("prod_rest")));
				    cv.put("count", c.getFloat(c.getColumnIndex("count")));
				    cv.put("id_pt", c.getString(c.getColumnIndex("id_pt")));
				    cv.put("price", c.getDouble(c.getColumnIndex("price")));
				    cv.put("price_edited", c.getInt(c.getColumnIndex("price_edited")));
				    cv.put("discount", c.getFloat(c.getColumnIndex("discount")));
				    cv.put("price_client", c.getFloat(c.getColumnIndex("price_client")));
				    cv.put("price_discount", c.getFloat(c.getColumnIndex("price_discount")));
				    cv.put("comment", c.getString(c.getColumnIndex("comment")));
				    cv.put("of_base", c.getInt(c.getColumnIndex("of_base")));
				    cv.put("id_measure", c.getString(c.getColumnIndex("id_measure")));
				    // Each copied line gets a new random id_request_data instead of the source
				    // line's value.
				    cv.put("id_request_data", UUID.randomUUID().toString());

				    cdb.database. insert("request_data", null , cv);
				}
				cdb.commitTransaction();
			    } finally {
				// Удаляем курсор и завершаем транзакцию
				c.close();
				cdb.endTransaction();
			    }

			    c = cdb.database.query("request_params", new String []{"id_param", "value"}, "id_request=?", new String[]{req_id}, null, null, null);

			    cdb.beginTransaction();
			    try{
				ContentValues values = new ContentValues();
				while(c.moveToNext()){
				    values.clear();
				    values.put("id_param", c.getString(0));
				    values.put("value", c.getString(1));
				    values.put("id_request", newId);

				    cdb.database.insert("request_params", null, values);
				}
				// SIGNATURE and PHOTO values are blanked in the copy, so it does not name the
				// source's image files. Otherwise deleting either document would remove files
				// named in both.
				cdb.database.execSQL("UPDATE request_params SET value='' WHERE id_request_param IN(SELECT request_params.id_request_param FROM request_params LEFT JOIN custom_params on custom_params.id_param = request_params.id_param WHERE custom_params.control_params IN('SIGNATURE','PHOTO') AND request_params.id_request='"+newId+"')");
				cdb.commitTransaction();
			    }finally{
				c.close();
				cdb.endTransaction();
			    }

			    c = cdb.database.query("series_request_data", new String[] { "*" }, "id_request" + "=?", new String[] { req_id }, null, null, null);

			    cdb.beginTransaction();
			    try
			    {    
				while (c.moveToNext()) {
				    cv.clear();
				    cv.put("temp_count", c.getFloat(c.getColumnIndex("temp_count")));
				    cv.put("id_series", c.getString(c.getColumnIndex("id_series")));
				    cv.put("id_product", c.getString(c.getColumnIndex("id_product")));
				    cv.put("id_request", newId);

				    // insertOrThrow raises on failure. That skips the commit, the finally ends
				    // this transaction, and the outer catch logs it, while the reload at the end
				    // still happens.
				    cdb.database.insertOrThrow("series_request_data", null , cv);
				}
				cdb.commitTransaction();
			    } finally {
				// Удаляем курсор и завершаем транзакцию
				c.close();
				cdb.endTransaction();
			    }
			}
		    }
		    break;

		// Payments copy every column, then replace the date and id and set is_send 0 and to_send
		// 1. There is no line table, and status is left as copied.
		case 6:

		    // Оплата
		    c = cdb.database.query("payments", new String[] { "*" }, "id_payment" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			// Each column is read with getString, so every value, numbers included, goes into the
			// new row as text.
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("payment_date", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_payment", newId);
			    cv.put("is_send", 0);
			    cv.put("to_send", 1);

			    //вставляем запись
			    cdb.database.insert("payments", null , cv);

			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;

		// Remains follow the pattern most later cases share. All header columns are copied, the
		// date, id, status (В работе) and to_send 0 are set, message and id_location are dropped,
		// and after the insert the lines are copied under the new id.
		case 7:
		    // Остаток
		    c = cdb.database.query("remains", new String[] { "*" }, "id_remain" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("rem_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_remain", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();
			    int newRow = (int) cdb.database.insert("remains", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("remain_data", new String[] { "*" }, "id_remain" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_remain", newId);
				    // Each copied remain_data row gets a fresh random id_remain_data.
				    cv.put("id_remain_data", UUID.randomUUID().toString());
				    cdb.database.insert("remain_data", null , cv);
				}
			    }
			    // The header and its lines share one transaction here, unlike requests, so a
			    // failure while copying lines also undoes the header.
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }
		    break;
		// Remains reports reuse remain_data for their lines and also copy remains_params_data. The
		// params copy sits outside the newRow check, so it runs even if the header insert returned
		// -1.
		case 55:
		    // Отчёт по остаткам
		    c = cdb.database.query("remains_report", new String[] { "*" }, "id_remain" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("rem_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_remain", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();
			    int newRow = (int) cdb.database.insert("remains_report", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("remain_data", new String[] { "*" }, "id_remain" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_remain", newId);
				    cv.put("id_remain_data", UUID.randomUUID().toString());
				    cdb.database.insert("remain_data", null , cv);
				}
				c.close();
			    }

			    c = cdb.database.query("remains_params_data", new String []{"id_param", "value"}, "id_record" + "=?", new String[]{req_id}, null, null, null);

			    while(c.moveToNext()){
				cv.clear();
				cv.put("id_param", c.getString(0));
				cv.put("value", c.getString(1));
				cv.put("id_record", newId);

				cdb.database.insert("remains_params_data", null, cv);
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }
		    break;
		// Photoreport lines keep their reportImage values and only get a new report id and row id.
		case 9:
		    // Фоторепорт
		    c = cdb.database.query("photoreports", new String[] { "*" }, "id_report=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("pr_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_report", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");

			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("photoreports", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("photoreport_data", new String[] { "*" }, "id_report" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_report", newId);
				    cv.put("id_report_data", UUID.randomUUID().toString());
				    cdb.database.insert("photoreport_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		// Encashment copies are set straight to (На отправку) and keep the source's to_send value.
		// There are no lines.
		case 15:
		    // Инкассация
		    c = cdb.database.query("encashment", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(На отправку)");
			    cv.remove("message");

			    //вставляем запись
			    cdb.database.insert("encashment", null , cv);

			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }
		    break;
		// Writeoff copies start as (В работе) with to_send 0, and their lines get fresh
		// id_record_data values.
		case 12:
		    // Списание
		    c = cdb.database.query("writeoff", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("writeoff", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("writeoff_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.put("id_record_data", UUID.randomUUID().toString());
				    cdb.database.insert("writeoff_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }
		    break;
		// Refund lines are copied with their filename column unchanged.
		case 17:
		    // Возврат
		    c = cdb.database.query("refunds", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("refunds", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("refunds_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.put("id_record_data", UUID.randomUUID().toString());
				    cdb.database.insert("refunds_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		// Equipment transfer copies follow the remains pattern, and their lines get fresh
		// id_record_data values.
		case 20:
		    c = cdb.database.query("passon_equip", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("passon_equip", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("passon_equip_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.put("id_record_data", UUID.randomUUID().toString());
				    cdb.database.insert("passon_equip_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		// Inventory lines drop id_record_data instead of getting a new one, unlike the writeoff
		// and refund lines.
		case 22:
		    // инвентаризация оборудования
		    c = cdb.database.query("inventory_equip", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("inventory_equip", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("inventory_equip_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);

				    cv.remove("id_record_data");

				    cdb.database.insert("inventory_equip_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }
		    break;
		// Multipayment copies are set to (На отправку) and keep to_send and message from the
		// source. Their lines drop id_record_data.
		case 27:
		    // мультиплатёж
		    c = cdb.database.query("multipayment", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(На отправку)");

			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("multipayment", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("multipayment_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);

				    cv.remove("id_record_data");

				    cdb.database.insert("multipayment_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		// Supply copies start as (В работе), and their lines get fresh id_record_data values.
		case 33:
		    // поставка
		    c = cdb.database.query("supply", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("supply", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("supply_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.put("id_record_data", UUID.randomUUID().toString());
				    cdb.database.insert("supply_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		// Only reg_form_data is copied for the form's lines, each with a fresh id_record_data.
		case 35:
		    // Анкета на реги
		    c = cdb.database.query("reg_form", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("reg_form", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("reg_form_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.put("id_record_data", UUID.randomUUID().toString());
				    cdb.database.insert("reg_form_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		// Vehicle request copies follow the same pattern, and their lines get fresh id_record_data
		// values.
		case 47:
		    // Заявка на ТС
		    c = cdb.database.query("vehicles_req", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("vehicles_req", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("vehicles_req_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.put("id_record_data", UUID.randomUUID().toString());
				    cdb.database.insert("vehicles_req_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		// DT sheet copies start as (В работе), and their lines drop id_record_data.
		case 50:
		    // ДТ-анкета
		    c = cdb.database.query("dt_sheet", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("dt_sheet", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("dt_sheet_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.remove("id_record_data");
				    cdb.database.insert("dt_sheet_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		// Works request copies start as (В работе), and their lines drop id_record_data.
		case 53:
		    // Работы по заявке
		    c = cdb.database.query("works_req", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");

			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("works_req", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("works_req_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.remove("id_record_data");
				    cdb.database.insert("works_req_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}

		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }
		    break;
		// Worksheets keep message. Their lines drop id_record_data and is_send, so copied lines
		// are inserted without an is_send value.
		case 44:
		    // Рабочий лист
		    c = cdb.database.query("worksheet", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("worksheet", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("worksheet_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);
				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.remove("id_record_data");
				    cv.remove("is_send");
				    cdb.database.insert("worksheet_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}

		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }
		    break;
		// Merchandising copies both the data rows and the photo rows under the new id. Photo rows
		// also drop is_send.
		case 57:
		    // Мерчандайзинг
		    c = cdb.database.query("merchandising", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("merchandising", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("merchandising_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.remove("id_record_data");
				    cdb.database.insert("merchandising_data", null , cv);
				}
				c.close();

				c = cdb.database.query("merchandising_photo", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.remove("is_send");
				    cv.remove("id_record_data");
				    cdb.database.insert("merchandising_photo", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}

		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		// Receipts are set to (На отправку) with to_send 0, keep message, and drop id_location.
		case 71:
		    // Чек
		    c = cdb.database.query("receiptpayment", new String[] { "*" }, "id_record=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(На отправку)");
			    cv.put("to_send", 0);

			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("receiptpayment", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("receiptpayment_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.remove("id_record_data");
				    cdb.database.insert("receiptpayment_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		// Registry copies keep their registry_encashment_data rows, including the idDocument
		// links, under the new id, and copy the photo rows without is_send.
		case 59:
		    // Реестр инкассации
		    c = cdb.database.query("registry_encashment", new String[] { "*" }, "id_record=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("registry_encashment", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("registry_encashment_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.remove("id_record_data");
				    cdb.database.insert("registry_encashment_data", null , cv);
				}
				c.close();

				c = cdb.database.query("registry_encashment_photo", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.remove("is_send");
				    cv.remove("id_record_data");
				    cdb.database.insert("registry_encashment_photo", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		// Equipment data copies start as (В работе), and their equipment_data_data lines drop
		// id_record_data.
		case 65:
		    // Учёт оборудования
		    c = cdb.database.query("equipment_data", new String[] { "*" }, "id_record=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("equipment_data", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("equipment_data_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.remove("id_record_data");
				    cdb.database.insert("equipment_data_data", null , cv);
				}
				c.close();
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		// The four child tables share one loop because each keys its rows by id_record. Every row
		// is moved to newId and drops id_record_data.
		case 69:
		    // Данные по группам
		    c = cdb.database.query("groups_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("id_location");

			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("groups_data", null , cv);

			    if(newRow != -1){
				// Копируем все подчинённые таблицы группы
				String[] tables = new String[] { "groups_data_data", "group_competitors", "group_products", "group_products_count" };
				for (String table : tables) {
				    c = cdb.database.query(table, new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				    columnCount = c.getColumnCount();
				    while (c.moveToNext()) {
					cv.clear();
					for (int i = 0; i < columnCount; i++) {
					    cv.put(c.getColumnName(i), c.getString(i));
					}
					cv.put("id_record", newId);
					cv.remove("id_record_data");
					cdb.database.insert(table, null , cv);
				    }
				    c.close();
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }
		    break;
		// Debt matching copies are set to (На отправку), keep to_send, and drop message, color and
		// id_location.
		case 73:
		    // Дебиторка
		    c = cdb.database.query("matching_expired_debt", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(На отправку)");

			    cv.remove("message");
			    cv.remove("color");
			    cv.remove("id_location");


			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("matching_expired_debt", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("matching_expired_debt_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.remove("id_record_data");
				    cdb.database.insert("matching_expired_debt_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		// Customer-edit copies keep id_location and drop message and color. Their lines drop
		// id_record_data.
		case 24:
		    // Редактирование клиента
		    c = cdb.database.query("edited_customers", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

		    cdb.beginTransaction();
		    try
		    {
			int columnCount = c.getColumnCount();

			if (c.moveToFirst()){
			    newId = UUID.randomUUID().toString();

			    cv = new ContentValues();
			    for (int i = 0; i < columnCount; i++) {
				cv.put(c.getColumnName(i), c.getString(i));
			    }
			    cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			    cv.put("id_record", newId);
			    cv.put("status", "(В работе)");
			    cv.put("to_send", 0);

			    cv.remove("message");
			    cv.remove("color");

			    //вставляем запись
			    c.close();

			    int newRow = (int) cdb.database.insert("edited_customers", null , cv);

			    if(newRow != -1){
				c = cdb.database.query("edited_customers_data", new String[] { "*" }, "id_record" + "=?", new String[] { req_id }, null, null, null);

				columnCount = c.getColumnCount();
				while (c.moveToNext()) {
				    cv.clear();
				    for (int i = 0; i < columnCount; i++) {
					cv.put(c.getColumnName(i), c.getString(i));
				    }
				    cv.put("id_record", newId);
				    cv.remove("id_record_data");
				    cdb.database.insert("edited_customers_data", null , cv);
				}
			    }
			    cdb.commitTransaction();
			}
		    } catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		    } finally {
			// Удаляем курсор и завершаем транзакцию
			c.close();
			cdb.endTransaction();
		    }

		    break;
		// Types with no case here fall through, newId stays null, and nothing is reloaded.
		default:

		    break;
		}

	    } catch (Exception e) {
		Crashlytics.logException(e);
		e.printStackTrace();
	    } finally{
		// Закрываем подключение к БД
		if (c != null && !c.isClosed()) c.close();
		// Closes the database whatever happened above, after any open cursor.
		cdb.close();
	    }
	}

	// newId is set as soon as the source header is read. So the list reloads with selectedId on
	// the new id even when the insert returned -1 or a later copy failed.
	if(newId != null){
	    selectedId = newId;
	    runLoadTask();
	}
    }

    //-----------------------------------------------------------------------------------------------------------
    public boolean selectItem(String req_id) {
	// Uses findRequestById, then scrolls the ListView to that item's index in items. If the item
	// is not found, it returns false and leaves the scroll as it was.
	ListItem requestItem = findRequestById(req_id);
	if (requestItem != null) {
	    int item_index = items.indexOf(requestItem);
	    listView.setSelection(item_index);
	    return true;
	}
	return false;
    }

/*
 * Screen listing request records; updateRequestStatus applies a status change to the selected
 * record and refreshes the list.
 */
    // Sets the status of the record with the given id in the table chosen by request_id;
    // returns whether a row was updated.
    protected boolean updateRequestStatus(String id, int request_id, String status) {
        // to_send follows the new status: 1 for (На отправку) and 0 for any other text. The
        // payment, encashment, pdz_requests and multipayment branches below replace these values.
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        if ("(На отправку)".equals(status)) {
            cv.put("to_send", 1);
        } else {
            cv.put("to_send", 0);
        }
        int records = 0;

        DatabaseHelper dbHelper = new DatabaseHelper(this);

        synchronized (DatabaseHelper.class) {
            try {
                dbHelper.openDefault();
                dbHelper.beginTransaction();
                // Only type 5 requests being sent are checked before the update. Other statuses
                // and other types are updated straight away.
                if (request_id == 5) {
                    if ("(На отправку)".equals(status)) {
                        // selectedItem must be the RequestItem for id here. Its customerId,
                        // addressId and sum drive every check below.
                        RequestItem requestItem = (RequestItem) selectedItem;

                        boolean blocked_customer = false;
                        boolean blocked_address = false;
                        float minAmount = 0;
                        String category = null;

                        Cursor cursor = dbHelper.database.query("customers",
                                new String[]{"blocked", "minAmount", "id_category"},
                                "id_customer=?",
                                new String[]{requestItem.customerId},
                                null,
                                null,
                                null
                        );
                        if (cursor.moveToFirst()) {
                            // A blocked value of 2 marks the customer as blocked. The address is
                            // only read when the customer is not blocked.
                            blocked_customer = cursor.getInt(cursor.getColumnIndex("blocked")) == 2;
                            minAmount = cursor.getFloat(cursor.getColumnIndex("minAmount"));
                            category = cursor.getString(cursor.getColumnIndex("id_category"));
                        }
                        cursor.close();

                        if (!blocked_customer) {
                            cursor = dbHelper.database.query("address",
                                    new String[]{"blocked"},
                                    "id_address=?",
                                    new String[]{requestItem.addressId},
                                    null,
                                    null,
                                    null
                            );
                            if (cursor.moveToFirst())
                                blocked_address = cursor.getInt(cursor.getColumnIndex("blocked")) == 2;
                            cursor.close();
                        }
                        // The minimum order comes from a chain of fallbacks: the customer's
                        // minAmount, then its category's, then a per-product-category check, then
                        // the prefMinimumAmount setting. Example: customer 0 and category 500
                        // gives 500.
                        if (minAmount == 0 && !TextUtils.isEmpty(category)) {
                            // minAmount is not set for customer - use value for customer category
                            cursor = dbHelper.database.query("client_categories",
                                    new String[]{"minAmount"},
                                    "id_category=?",
                                    new String[]{category},
                                    null,
                                    null,
                                    null,
                                    "1"
                            );
                            if (cursor.moveToFirst()) {
                                minAmount = cursor.getFloat(cursor.getColumnIndex("minAmount"));
                            }
                            cursor.close();
                        }

                        if (minAmount == 0) {
                            // minAmount is not set for customer and for category related to customer:
                            // refuse when the request's sum in any product category is below that category's minAmount
                            cursor = dbHelper.database.rawQuery("SELECT COUNT(*) FROM (" +
                                            "SELECT SUM(request_data.count * request_data.price) AS sum, " +
                                            "categories.minAmount AS minAmount " +
                                            "FROM request_data " +
                                            "LEFT JOIN products ON products.id_product = request_data.id_product " +
                                            "LEFT JOIN categories ON categories.id_category = products.id_category " +
                                            "WHERE id_request=? " +
                                            "GROUP BY products.id_category " +
                                            ") " +
                                            "WHERE sum < minAmount AND minAmount!=0 AND minAmount!='' AND minAmount IS NOT NULL",
                                    new String[]{id}
                            );
                            // The query counts product categories whose line sum is below their
                            // own non-zero minimum. One such category stops the send.
                            boolean has_bad_categories = cursor.moveToFirst() && cursor.getInt(0) > 0;
                            cursor.close();

                            if (has_bad_categories) {
                                Toast.makeText(RequestPageActivity.this, "Невозможно отправить заявку! Сумма заказа в категории меньше минимальной!", Toast.LENGTH_LONG).show();
                                // Returning here skips the commit. The finally still ends the
                                // transaction and closes the database, and records stays 0.
                                return false;
                            }
                        }

                        if (minAmount == 0) {
                            // minAmount is still not set - read value from preferences
                            minAmount = DatabaseHelper.readParam(dbHelper, "prefMinimumAmount", minAmount, Float.class);
                        }

                        // A sum of 0 or less is never checked against the minimum. Example:
                        // minAmount 500 with sum 300 shows the toast, leaves records at 0 and
                        // returns false.
                        if (minAmount > 0 && requestItem.sum > 0 && requestItem.sum < minAmount) {
                            // amount < minAmount
                            Toast.makeText(RequestPageActivity.this, "Невозможно отправить заявку! Сумма заявки меньше минимальной!", Toast.LENGTH_LONG).show();
                        }
                        else if (blocked_customer || blocked_address) {
                            // customer or address is blocked
                            Toast.makeText(RequestPageActivity.this, "Невозможно отправить заявки от заблокированного клиента!", Toast.LENGTH_LONG).show();
                        }
                        else {
                            records = dbHelper.database.update("requests", cv, "id_request=?", new String[]{id});
                        }
                    } else {
                        records = dbHelper.database.update("requests", cv, "id_request=?", new String[]{id});
                    }
                } else
                    if (request_id == 7) {
                        records = dbHelper.database.update("remains", cv, "id_remain=?", new String[]{id});
                } else if (request_id == 9) {
                        records = dbHelper.database.update("photoreports", cv, "id_report=?", new String[]{id});
                } else if (request_id == 12) {
                    records = dbHelper.database.update("writeoff", cv, "id_record=?", new String[]{id});
                } else if (request_id == 17) {
                    records = dbHelper.database.update("refunds", cv, "id_record=?", new String[]{id});
                } else if (request_id == 20) {
                    records = dbHelper.database.update("passon_equip", cv, "id_record=?", new String[]{id});
                } else if (request_id == 22) {
                    records = dbHelper.database.update("inventory_equip", cv, "id_record=?", new String[]{id});
                } else if (request_id == 24) {
                    records = dbHelper.database.update("edited_customers", cv, "id_record=?", new String[]{id});
                } else if (request_id == 33) {
                    records = dbHelper.database.update("supply", cv, "id_record=?", new String[]{id});
                } else if (request_id == 35) {
                    records = dbHelper.database.update("reg_form", cv, "id_record=?", new String[]{id});
                } else if (request_id == 44) {
                    records = dbHelper.database.update("worksheet", cv, "id_record=?", new String[]{id});
                } else if (request_id == 47) {
                    records = dbHelper.database.update("vehicles_req", cv, "id_record=?", new String[]{id});
                } else if (request_id == 50) {
                    records = dbHelper.database.update("dt_sheet", cv, "id_record=?", new String[]{id});
                } else if (request_id == 53) {
                    records = dbHelper.database.update("works_req", cv, "id_record=?", new String[]{id});
                } else if (request_id == 6) {
                    cv.clear();
                    cv.put("is_send", 0);
                    cv.put("to_send", 1);
                    records = dbHelper.database.update("payments", cv, "id_payment=?", new String[]{id});
                } else if (request_id == 15) {
                    cv.clear();
                    cv.put("status", "(На отправку)");
                    records = dbHelper.database.update("encashment", cv, "id_record=?", new String[]{id});
                } else if (request_id == 74) {
                    cv.clear();
                    cv.put("status", "(На отправку)");
                    records = dbHelper.database.update("pdz_requests", cv, "id_record=?", new String[]{id});
                } else if (request_id == 27) {
                    cv.clear();
                    cv.put("status", "(На отправку)");
                    records = dbHelper.database.update("multipayment", cv, "id_record=?", new String[]{id});
                } else if (request_id == 55) {
                    records = dbHelper.database.update("remains_report", cv, "id_remain=?", new String[]{id});
                } else if (request_id == 57) {
                    records = dbHelper.database.update("merchandising", cv, "id_record=?", new String[]{id});
                } else if (request_id == 59) {
                    records = dbHelper.database.update("registry_encashment", cv, "id_record=?", new String[]{id});
                } else if (request_id == 65) {
                    records = dbHelper.database.update("equipment_data", cv, "id_record=?", new String[]{id});
                } else if (request_id == 69) {
                    records = dbHelper.database.update("groups_data", cv, "id_record=?", new String[]{id});
                } else if (request_id == 71) {
                    records = dbHelper.database.update("receiptpayment", cv, "id_record=?", new String[]{id});
                } else if (request_id == 73) {
                    records = dbHelper.database.update("matching_expired_debt", cv, "id_record=?", new String[]{id});
                }
                // An id that matches no row commits nothing but reports 0, so the method returns
                // false and the list is left as it is.
                dbHelper.commitTransaction();
            } catch (Exception ex) {
                Crashlytics.logException(ex);
                ex.printStackTrace();
            } finally {
                dbHelper.endTransaction();
                dbHelper.close();
            }
        }

        // On success the selected item is patched in place and the list redrawn without reloading.
        // If nothing is selected, the whole list reloads with id as selectedId.
        if (records > 0) {
            if (selectedItem != null) {
                if (selectedItem instanceof RecordInfo)
                    ((RecordInfo)selectedItem).setStatus(status);
                selectedItem.release();
                listView.invalidateViews();
            } else {
                selectedId = id;
                runLoadTask();
            }
        }
        return records > 0;
    }

    public void runLoadTask() {
        // Shows the progress bar and resets the totals before the load. The -1 values mark counts
        // that are not yet computed, which the summary prints as -.
        progressBar.setVisibility(View.VISIBLE);
        this.documentCount = 0;
        this.requestTotal = 0.0;
        this.clientTotal = 0.0;
        this.endLatitude = 0.0;
        this.debtTotal = 0.0;
        this.akbFirst = -1;
        this.akbSecond = -1;
        this.draftCount = -1;
        this.doneCount = -1;
        // RequestLoader runs on the executor. The listener is registered with this activity, so
        // Play services removes it when the activity stops, and a load finishing after that is not
        // delivered.
        Tasks.call(getExecutor(), new RequestLoader(this)).addOnCompleteListener(this, new RefreshCompleteListener(this));
    }

    protected void confirmDelete(String idd, int typ) {
        // The document is deleted only when Да is tapped, through RequestPageDialogListener with
        // the same id and type. Нет or cancelling does nothing.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Удалить документ?");
        alert.setCancelable(true);
        alert.setPositiveButton("Да", new RequestPageDialogListener(this, idd, typ));
        alert.setNegativeButton("Нет", null);
        alert.show();
    }

    /**
     * Deletes one document by id and type in a single transaction: first the files named in its
     * rows, then the child rows and header, and finally a documents_deleted record. i0 sums the
     * row counts the deletes report and decides whether the list reloads.
     */
    protected void deleteDocument(String id, int itemType) {
        String info_delete;
        AppUtils.writeLog("Удаление документа " + id);
        int i0 = 0;

        // Files are looked up under param_files in the path returned by AppUtils.getFilePath.
        String param_dir = AppUtils.getFilePath("param_files/");
        DatabaseHelper dh = new DatabaseHelper(this);
        // null means no deleted-document record is written
        String documentType = null;
        synchronized (DatabaseHelper.class) {
            try {
                dh.openDefault();
                dh.beginTransaction();

                if (itemType == 5) {
                    String sql_files = "SELECT value, custom_params.control_params FROM request_params" +
                            " LEFT JOIN custom_params on custom_params.id_param = request_params.id_param" +
                            " WHERE id_request=? AND custom_params.control_params IN(?,?);";
                    Cursor cursor = dh.database.rawQuery(sql_files, new String[]{id, "SIGNATURE", "PHOTO"});
                    //читаем имена сохраняемых образов
                    while (cursor.moveToNext() == true) {
                        String filename = cursor.getString(0);
                        String controlType = cursor.getString(1);
                        File file_img = new File(param_dir + filename);
                        //уничтожить подписи и фотографии
                        if (file_img.exists()) {
                            file_img.delete();
                        }
                        //для подписей имеется версия высокого разрешения, ее тоже нужно уничтожить
                        if ("SIGNATURE".equals(controlType)) {
                            file_img = new File(param_dir + filename + ".high");
                            if (file_img.exists()) {
                                file_img.delete();
                            }
                        }
                    }
                    cursor.close();
                    // Every delete in this branch matches on the id directly, so their order
                    // inside the transaction does not change the result.
                    i0 = 0 + dh.database.delete("request_data", "id_request=?", new String[]{id});
                    //Заголовок
                    i0 += dh.database.delete("requests", "id_request=?", new String[]{id});
                    //Параметры документа
                    i0 += dh.database.delete("request_params", "id_request=?", new String[]{id});
                    //Серии товаров
                    i0 += dh.database.delete("serial_sold_data", "id_request=?", new String[]{id});
                    // планы по категориям
                    i0 += dh.database.delete("request_category_plan", "id_record=?", new String[]{id});
                    i0 += dh.database.delete("series_request_data", "id_request=?", new String[]{id});
                    documentType = "request";
                } else {
                    if (itemType == 7) {
                        i0 = 0 + dh.database.delete("remain_data", "id_remain=?", new String[]{id});
                        //Заголовок
                        i0 += dh.database.delete("remains", "id_remain=?", new String[]{id});
                        documentType = "remains";
                    } else {
                        if (itemType == 6) {
                            i0 = 0 + dh.database.delete("payments", "id_payment=?", new String[]{id});
                            documentType = "payment";
                        } else {
                            if (itemType == 9) {
                                //читаем имена сохраняемых образов
                                Cursor cursor = dh.database.query("photoreport_data", new String[]{"reportImage"}, "id_report=?", new String[]{id}, null, null, null);
                                while (cursor.moveToNext()) {
                                    String filename = param_dir + cursor.getString(0);
                                    File file_img = new File(filename);
                                    if (file_img.exists()) {
                                        //уничтожить итоговое изображение с диска
                                        file_img.delete();
                                    }
                                }
                                // уничтожить данные по полям
                                cursor.close();
                                i0 = 0 + dh.database.delete("photoreport_data", "id_report=?", new String[]{id});
                                //Заголовок
                                i0 += dh.database.delete("photoreports", "id_report=?", new String[]{id});
                                documentType = "photoreport";
                            } else {
                                if (itemType == 12) {
                                    i0 = 0 + dh.database.delete("writeoff_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.database.delete("writeoff", "id_record=?", new String[]{id});
                                    documentType = "writeoff";
                                } else if (itemType == 15) {
                                    i0 = 0 + dh.database.delete("encashment", "id_record=?", new String[]{id});
                                    documentType = "encashment";
                                } else if (itemType == 74) {
                                    i0 = 0 + dh.database.delete("pdz_requests", "id_record=?", new String[]{id});
                                    documentType = "pdz_request";
                                } else if (itemType == 17) {
                                    Cursor cursor = dh.database.query("refunds_data", new String[]{"filename"}, "id_record=?", new String[]{id}, null, null, null);
                                    //читаем имена сохраняемых образов
                                    while (cursor.moveToNext() == true) {
                                        String filename = param_dir + cursor.getString(0);
                                        File file_img = new File(filename);
                                        if (file_img.exists()) {
                                            //уничтожить итоговое изображение с диска
                                            file_img.delete();
                                        }
                                    }
                                    // уничтожить данные по полям
                                    cursor.close();
                                    i0 = 0 + dh.database.delete("refunds_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.database.delete("refunds", "id_record=?", new String[]{id});
                                    documentType = "refund";
                                } else if (itemType == 20) {
                                    i0 = 0 + dh.database.delete("passon_equip_data", "id_record=?", new String[]{id});
                                    i0 += dh.database.delete("passon_equip", "id_record=?", new String[]{id});
                                    documentType = "passon_eqip";
                                } else if (itemType == 22) {
                                    i0 = 0 + dh.database.delete("inventory_equip_data", "id_record=?", new String[]{id});
                                    i0 += dh.database.delete("inventory_equip", "id_record=?", new String[]{id});
                                    documentType = "inventory_eqip";
                                } else if (itemType == 24) {
                                    i0 = 0 + dh.database.delete("edited_customers_data", "id_record=?", new String[]{id});
                                    i0 += dh.database.delete("edited_customers", "id_record=?", new String[]{id});
                                } else if (itemType == 27) {
                                    i0 = 0 + dh.database.delete("multipayment_data", "id_record=?", new String[]{id});
                                    i0 += dh.database.delete("multipayment", "id_record=?", new String[]{id});
                                    documentType = "multipayment";
                                } else if (itemType == 30) {
                                    Cursor cursor = dh.database.query("products_temp", new String[]{"picture_name"}, "id_record=?", new String[]{id}, null, null, null);
                                    while (cursor.moveToNext() == true) {
                                        String filename_img = cursor.getString(0);
                                        // Temporary product pictures live under products_pics, not
                                        // param_files.
                                        File file_img = new File(AppUtils.getFilePath("products_pics/" + filename_img));
                                        if (file_img.exists()) {
                                            file_img.delete();
                                        }
                                    }
                                    cursor.close();
                                    i0 = 0 + dh.database.delete("products_temp", "id_record=?", new String[]{id});
                                } else if (itemType == 33) {
                                    i0 = 0 + dh.database.delete("supply_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.database.delete("supply", "id_record=?", new String[]{id});
                                    documentType = "supply";
                                } else if (itemType == 35) {
                                    i0 = 0 + dh.database.delete("reg_form_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.database.delete("reg_form", "id_record=?", new String[]{id});
                                    i0 += dh.database.delete("serial_active_data", "id_record=?", new String[]{id});
                                    documentType = "reg_form";
                                } else if (itemType == 44) {
                                    String sql_delete = "SELECT value, worksheet_params.control_params FROM worksheet_data" +
                                            " LEFT JOIN worksheet_params ON worksheet_params.id_param = worksheet_data.id_param" +
                                            " WHERE id_record=? AND worksheet_params.control_params IN(?,?);";
                                    Cursor cursor = dh.database.rawQuery(sql_delete, new String[]{id, "SIGNATURE", "PHOTO"});
                                    //читаем имена сохраняемых образов
                                    while (cursor.moveToNext() == true) {
                                        String filename = cursor.getString(0);
                                        String controlType = cursor.getString(1);
                                        File file_img = new File(param_dir + filename);
                                        //уничтожить подписи и фотографии
                                        if (file_img.exists()) {
                                            file_img.delete();
                                        }
                                        //для подписей имеется версия высокого разрешения, ее тоже нужно уничтожить
                                        if ("SIGNATURE".equals(controlType)) {
                                            file_img = new File(param_dir + filename + ".high");
                                            if (file_img.exists()) {
                                                //уничтожить итоговое изображение с диска
                                                file_img.delete();
                                            }
                                        }

                                    }
                                    // уничтожить данные по полям
                                    cursor.close();
                                    i0 = 0 + dh.database.delete("worksheet_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.database.delete("worksheet", "id_record=?", new String[]{id});
                                    documentType = "worksheet";
                                } else if (itemType == 47) {
                                    i0 = 0 + dh.database.delete("vehicles_req_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.database.delete("vehicles_req", "id_record=?", new String[]{id});
                                    documentType = "u_vehicle";
                                } else if (itemType == 50) {
                                    i0 = 0 + dh.database.delete("dt_sheet_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.database.delete("dt_sheet", "id_record=?", new String[]{id});
                                    documentType = "dt_sheet";
                                } else if (itemType == 53) {
                                    i0 = 0 + dh.database.delete("works_req_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.database.delete("works_req", "id_record=?", new String[]{id});
                                    documentType = "works";
                                } else if (itemType == 55) {
                                    i0 = 0 + dh.database.delete("remains_params_data", "id_record=?", new String[]{id});
                                    i0 += dh.database.delete("remain_data", "id_remain=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.database.delete("remains_report", "id_remain=?", new String[]{id});
                                    documentType = "remains_report";
                                } else if (itemType == 57) {
                                    i0 = 0 + dh.database.delete("merchandising_photo", "id_record=?", new String[]{id});
                                    i0 += dh.database.delete("merchandising_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.database.delete("merchandising", "id_record=?", new String[]{id});
                                    documentType = "merchandising";
                                } else if (itemType == 59) {
                                    // Payments linked from the registry get is_encashed reset
                                    // before the link rows are deleted, since the update finds
                                    // them through those rows.
                                    String sql_update_payment = "UPDATE payments SET is_encashed=0" +
                                            " WHERE id_payment IN ( SELECT registry_encashment_data.idDocument FROM registry_encashment_data " +
                                            " WHERE registry_encashment_data.id_record=?)";
                                    dh.database.execSQL(sql_update_payment, new Object[]{id});
                                    i0 = 0 + dh.database.delete("registry_encashment_photo", "id_record=?", new String[]{id});
                                    i0 += dh.database.delete("registry_encashment_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.database.delete("registry_encashment", "id_record=?", new String[]{id});
                                    documentType = "registry_encashment";
                                } else if (itemType == 65) {
                                    i0 = 0 + dh.database.delete("equipment_data_data", "id_record=?", new String[]{id});
                                    i0 += dh.database.delete("equipment_data", "id_record=?", new String[]{id});
                                    documentType = "equipment_data";
                                } else if (itemType == 69) {
                                    // Product group data clears all four of its child tables
                                    // before its header, each keyed by id_record.
                                    i0 = 0 + dh.database.delete("group_products_count", "id_record=?", new String[]{id});
                                    i0 += dh.database.delete("group_products", "id_record=?", new String[]{id});
                                    i0 += dh.database.delete("group_competitors", "id_record=?", new String[]{id});
                                    i0 += dh.database.delete("groups_data_data", "id_record=?", new String[]{id});
                                    i0 += dh.database.delete("groups_data", "id_record=?", new String[]{id});
                                    documentType = "product_groups_data";
                                } else if (itemType == 71) {
                                    i0 = 0 + dh.database.delete("receiptpayment_data", "id_record=?", new String[]{id});
                                    i0 += dh.database.delete("receiptpayment", "id_record=?", new String[]{id});
                                    documentType = "receiptpayment";
                                } else if (itemType == 73) {
                                    i0 = 0 + dh.database.delete("matching_expired_debt_data", "id_record=?", new String[]{id});
                                    //Заголовок
                                    i0 += dh.database.delete("matching_expired_debt", "id_record=?", new String[]{id});
                                    documentType = "matching_expired_debt";
                                } else {
                                    // An unknown type deletes nothing and leaves i0 at 0, but the
                                    // tasks_data statements below still run for the id.
                                    i0 = 0;
                                }
                            }
                        }
                    }
                }

                if (documentType != null) {
                    String doc_id = null;
                    // doc_id is null and unused, because a non-null id selects the single-row
                    // insert in insertDeletedDocument.
                    insertDeletedDocument(dh, id, documentType, doc_id);
                }
                // удалять данные задач - только, если задание НЕ отправлено
                dh.database.delete("tasks_data", "idDocument=? AND is_send!=1", new String[]{id});

                // Sent task rows are kept but detached by writing the all-zero id as their
                // idDocument.
                ContentValues cv = new ContentValues();
                cv.put("idDocument", "00000000-0000-0000-0000-000000000000");
                dh.database.update("tasks_data", cv, "idDocument=? AND is_send=1", new String[]{id});

                dh.commitTransaction();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                // close db
                dh.endTransaction();
                dh.close();
            }
        }
        // The log text comes from the row still in items. It is read before runLoadTask starts,
        // and a row not in the list is deleted without a log line.
        if (i0 > 0) {
            ListItem li = findRequestById(id);
            if (li != null && li instanceof RecordInfo) {
                RecordInfo ri = (RecordInfo) li;
                info_delete = ri.getName() + " удален " + ri.getDate() + " " + ri.getAddress() + " от " + ri.getCode();
                AppUtils.writeLog(info_delete);
            }
            // selectedId is cleared before the reload starts.
            selectedId = null;
            runLoadTask();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_page);

        Intent intent = getIntent();
        // A document_type extra in the launching intent fixes the list to that one type.
        final String selectedType = intent.getStringExtra("document_type");

        progressBar = findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.lvRequests);
        summaryView = (TextView) findViewById(R.id.tvTotalsRequests);
        listView.setOnItemLongClickListener(new RequestPageItemLongClickListener(this));
        listView.setOnItemClickListener(new RequestPageItemClickListener(this));

        // Starts with a fresh filter for today. onResume may later load saved settings into it.
        filter = new com.gartedex.aclient.classes.RequestFilter(
                false, false, false, java.util.Calendar.getInstance());

        container = findViewById(R.id.btnUseFilter);
        container.setOnClickListener(new RequestPageToggleListener(this));
        findViewById(R.id.btnDeleteReq).setOnClickListener(new DeleteFilterDialogClickListener(this));
        findViewById(R.id.btnEditFilter).setOnClickListener(new FilterDialogListener(this));

        actionButton = (ImageButton) findViewById(R.id.btnSelectType);
        actionButton.setOnClickListener(new SelectTypeClickListener(this));
        final View addNew = findViewById(R.id.btnAddDocumentType);
        final View.OnClickListener addNewListener;
        // With a fixed type, the add button uses AddFixedTypeClickListener and the type selector
        // is hidden. Otherwise PageRequestClickListener is used. The add button is visible in both
        // cases.
        if (!TextUtils.isEmpty(selectedType)) {
            // A document type was passed in: lock the filter to it and hide the type selector
            filter.type = selectedType;
            filter.typeFixed = true; actionButton.setVisibility(View.GONE); addNew.setVisibility(View.VISIBLE);
            addNewListener = new AddFixedTypeClickListener(this);
        }
        else {
            addNew.setVisibility(View.VISIBLE);
            addNewListener = new PageRequestClickListener(this);
        }
        addNew.setOnClickListener(addNewListener);
    }

    @Override
    protected void onDestroy() {
        // shutdown stops new tasks from being accepted but lets running loads finish. Clearing the
        // field makes any later getExecutor call build a new pool.
        super.onDestroy();

        if(executor != null) {
            try {
                executor.shutdown();
            } catch(Exception ex){
                ex.printStackTrace();
            }
        }
        executor = null;
    }

    @Override
    protected void onPause() {
        // Saves the filter under the same prices-not-loaded condition that makes onResume load it.
        // The null check covers a pause before any filter exists.
        if(!((AClientApp)getApplication()).getPricesLoaded() && filter != null) filter.save(getBaseContext());
        super.onPause();
    }
}
