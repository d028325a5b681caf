/*
 * Shows and edits one record of the matching_expired_debt table with its lines. onCreate handles
 * two cases: for an existing document it reads the stored status to set readOnly, and otherwise
 * createDocument inserts a new header record. It then builds a fixed set of table columns and
 * calls clearTaskUpdated to load the lines. clearTaskUpdated joins the document's line rows with
 * customers and expired_debt, turns each row into a SalesPlanItem with one formatted ReportCell
 * per visible column, and gives the rows to an ItemListAdapter. Every database access opens a
 * fresh DatabaseHelper inside a lock on DatabaseHelper.class and closes it in finally. The back
 * button and menu items lead to the base class's reload, saveAndFinish and location actions.
 */
package com.gartedex.aclient.documents.expired_debt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.ReportCell;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.SalesPlanItem;
import com.gartedex.aclient.classes.TableColumn;
import com.gartedex.aclient.documents.BaseDocumentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MatchingExpiredDebtActivity extends BaseDocumentActivity {

    ListView itemsList;
    LinearLayout columnTitles;
    /**
     * Rows that clearTaskUpdated rebuilds and passes to the list adapter; they are cleared before
     * each load so a reload does not add duplicates.
     */
    final ArrayList<SalesPlanItem> rows = new ArrayList();
    /**
     * Column definitions in display order; header cells and each row's cells are built in this
     * same order with the same visibility test, so they line up.
     */
    List<TableColumn> columns = new ArrayList<TableColumn>();

    // When set, column widths are scaled to fill the screen width
    boolean scaleColumnsToScreen = false;

    /**
     * Default format pattern, replaced in onCreate by the preference-based pattern before any row
     * is formatted; with "%2.2f", 5 prints as "5.00", the 2 being only a minimum width.
     */
    String amountFormat = "%2.2f";
    /**
     * Static, so all instances share it; clearTaskUpdated resets it to 4500 for every row, so each
     * row's cells get ids 4501, 4502 and so on, and the same ids repeat from row to row.
     */
    static int cellIdCounter = 4500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.matching_expired_debt);

        itemsList = findViewById(R.id.lvItems);
        columnTitles = findViewById(R.id.llColumnTitles);

        AppPreferences appPrefs = AppPreferences.from(this);
        amountFormat = appPrefs.getFormatPattern("prefDecimalCount",2);

        // When a documentId is given and differs from the constant compared here, only the stored
        // status is read; otherwise a new record is created.
        if (documentId != null && !"00000000-0000-0000-0000-000000000000".equals(documentId)){
            BaseDatabase dbHelper = new DatabaseHelper(this);
            // Every database block here locks DatabaseHelper.class, so it never overlaps
            // another block that locks the same class.
            synchronized (DatabaseHelper.class) {
                try {
                    dbHelper.openDefault();
                    Cursor expiredDebtQuery = dbHelper.db.query(tableName, new String[]{"status"}, idColumn + "=?",
                            new String[]{documentId}, null, null, null);
                    if (expiredDebtQuery.moveToFirst()){
                        String docStatus = expiredDebtQuery.getString(expiredDebtQuery.getColumnIndex("status"));
                        // readOnly becomes false as soon as docStatus equals one of
                        // DocumentLabels.statusSuffixes, and stays true when none match; if no row
                        // is found or the list is empty, readOnly keeps its previous value.
                        for (String status: DocumentLabels.statusSuffixes) {
                            readOnly = !status.equals(docStatus);
                            if (!readOnly)
                                break;
                        }
                    }
                    expiredDebtQuery.close();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                } finally {
                    dbHelper.close();
                }
            }
        } else {
            // Marks the document as created in this session; saveDocument deletes the header
            // record only when this flag is set.
            unusedFlag = true;

            // The return keeps the column and list setup from running in an activity that is
            // already finishing.
            if (!createDocument()){
                finish();
                return;
            }
        }

        AppUtils.showMessage(unusedFlag ? "Новое согласование ПДЗ" : "Редактирование согласования ПДЗ");

        // scaleColumnsToScreen is false by default, so the scaling below is skipped and the fixed
        // widths are kept.
        boolean scrollable = scaleColumnsToScreen;

        columnTitles.removeAllViews();

        columns.clear();
        // Each field name is an alias that the row query in clearTaskUpdated returns, and that
        // method uses it to look up the cell's value.
        columns.add(new TableColumn(this, "Клиент", 200, "name", "string"));
        columns.add(new TableColumn(this,  "СуммаПДЗ", 80, "req_sum", "float"));
        columns.add(new TableColumn(this,  "Дата", 70, "date", "string"));
        columns.add(new TableColumn(this,  "Отметка", 60, "checked", "int"));
        columns.add(new TableColumn(this,  "Когда будет оплата", 120, "payment_date", "string"));
        columns.add(new TableColumn(this,  "Сколько оплатит", 100, "payment", "float"));
        columns.add(new TableColumn(this,  "Комментарий", 200, "comment", "string"));

        if (scrollable) {
            // Widths become proportional shares of the screen. If getCellWidth matched the fixed
            // widths, they would total 830, and on a screen 1080 pixels wide the 200 column would
            // become (200/830)*1080, truncated to 260.
            int totalWidth = 0;
            for (TableColumn col : columns) {
                if (col.visible)
                    totalWidth += col.getCellWidth(this);
            }

            for (TableColumn col : columns) {
                if (col.visible)
                    col.width = (int) (((double) col.width / (double) totalWidth) * (double) getResources().getDisplayMetrics().widthPixels);
            }
        }

        for (TableColumn col : columns) {
            if (col.visible)
                col.addHeaderCell(columnTitles);
        }

        clearTaskUpdated();

    }

    /**
     * Reloads all rows for documentId and replaces the list's adapter.
     */
    @SuppressLint("RtlHardcoded")
    protected void clearTaskUpdated() {
        rows.clear();
        BaseDatabase dbHelper = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                dbHelper.openDefault();

                // The LEFT JOINs keep every line of this document even when no matching customer
                // or expired_debt row exists, in which case name, req_sum and date come back null;
                // an expired_debt row must match on both customer and date. "checked" is
                // id_customer aliased a second time, so it is null only when the line has no
                // customer id.
                String sql = "SELECT matching_expired_debt_data.id_customer AS id_customer, expired_debt.req_sum AS req_sum, " +
                        "expired_debt.date AS date, customers.name AS name, matching_expired_debt_data.id_customer AS checked, " +
                        "matching_expired_debt_data.payment_date AS payment_date, matching_expired_debt_data.payment AS payment, " +
                        "matching_expired_debt_data.comment AS comment FROM matching_expired_debt_data " +
                        "LEFT JOIN customers ON customers.id_customer=matching_expired_debt_data.id_customer " +
                        "LEFT JOIN expired_debt ON expired_debt.id_customer=matching_expired_debt_data.id_customer " +
                        "AND expired_debt.date=matching_expired_debt_data.date" + " " + "WHERE matching_expired_debt_data.id_record=? ";

                Cursor taskDetailQuery = dbHelper.db.rawQuery(sql, new String[] { documentId});
                // i counts rows from 0 and becomes item.id, the row's position in the list.
                for (int i = 0; taskDetailQuery.moveToNext(); i++) {
                    SalesPlanItem item = new SalesPlanItem(this);
                    item.title = taskDetailQuery.getString(taskDetailQuery
                            .getColumnIndex("id_customer"));
                    taskDetailQuery.getString(taskDetailQuery.getColumnIndex("name"));
                    item.amount = taskDetailQuery.getDouble(taskDetailQuery.getColumnIndex("req_sum"));
                    item.unit = taskDetailQuery.getString(taskDetailQuery.getColumnIndex("date"));
                    // True whenever the line's id_customer is not null.
                    item.checked = !taskDetailQuery.isNull(taskDetailQuery.getColumnIndex("checked"));
                    item.hint = taskDetailQuery.getString(taskDetailQuery.getColumnIndex("payment_date"));
                    item.maxAmount = taskDetailQuery.getDouble(taskDetailQuery.getColumnIndex("payment"));
                    item.comment = taskDetailQuery.getString(taskDetailQuery.getColumnIndex("comment"));

                    cellIdCounter = 4500;
                    for (TableColumn col : columns) {
                        if (!col.visible)
                            continue;

                        // fIdx is -1 when the query has no column with this field name; the
                        // fallback branch below shows an empty cell for that case.
                        int fIdx = taskDetailQuery.getColumnIndex(col.field);
                        ReportCell cell;
                        if (col.field.equals("date")) {
                            // Dates stored as "yyyy-MM-dd HH:mm" are shown as "dd.MM.yyyy"; a null
                            // or empty value gives an empty cell instead of being passed to the
                            // converter.
                            String strDate = taskDetailQuery.getString(fIdx);
                            if (TextUtils.isEmpty(strDate)) {
                                cell = new ReportCell("", 1, Gravity.RIGHT);
                            } else {
                                strDate = AppUtils.convertDate(strDate, "yyyy-MM-dd HH:mm", "dd.MM.yyyy");
                                cell = new ReportCell(strDate, 1, Gravity.RIGHT);
                            }
                        } else if (col.field.equals("checked")) {
                            // Shows the flag derived above as "1" or "0", not the customer id that
                            // the query returns under this alias.
                            cell = new ReportCell(item.checked ? "1" : "0", 1, Gravity.RIGHT);
                        } else if (col.field.equals("payment_date")) {
                            String strDate = taskDetailQuery.getString(fIdx);
                            if (TextUtils.isEmpty(strDate)) {
                                cell = new ReportCell("", 1, Gravity.RIGHT);
                            } else {
                                strDate = AppUtils.convertDate(strDate, "yyyy-MM-dd HH:mm", "dd.MM.yyyy");
                                cell = new ReportCell(strDate, 1, Gravity.RIGHT);
                            }
                        } else if (col.field.equals("payment")) {
                            // Locale.US keeps a dot as the decimal separator whatever the device
                            // locale; unlike the other amounts, this one is left-aligned.
                            cell = new ReportCell(String.format(Locale.US, amountFormat, taskDetailQuery.getFloat(fIdx)), 1, Gravity.LEFT);
                        } else if (col.field.equals("comment")) {
                            cell = new ReportCell(taskDetailQuery.getString(fIdx), 1, Gravity.LEFT);
                        } else {
                            // In the fallback, dataType chooses the formatting: "int" gives a
                            // right-aligned integer, "float" uses the amount pattern, and anything
                            // else shows the raw string left-aligned; of these columns, only name
                            // and req_sum reach this branch.
                            if (fIdx == -1) {
                                cell = new ReportCell("", 1, Gravity.LEFT);
                            } else if (col.dataType.equals("int")) {
                                cell = new ReportCell(String.valueOf(taskDetailQuery.getInt(fIdx)), 1, Gravity.RIGHT);
                            } else if (col.dataType.equals("float")){
                                String strVal = String.format(Locale.US, amountFormat, taskDetailQuery.getFloat(fIdx));
                                cell = new ReportCell(strVal, 1, Gravity.RIGHT);
                            } else {
                                cell = new ReportCell(taskDetailQuery.getString(fIdx), 1, Gravity.LEFT);
                            }
                        }
                        // The pre-increment gives the first visible column id 4501.
                        cell.viewId = ++cellIdCounter;
                        cell.column = col;
                        item.fields.add(cell);
                    }

                    item.id = i;
                    rows.add(item);
                }
                taskDetailQuery.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                dbHelper.close();
            }
        }
        // The adapter is built even after a failed query, so the list then shows whatever rows
        // were read before the error.
        ItemListAdapter listAdapter = new ItemListAdapter(this, rows);
        itemsList.setAdapter(listAdapter);
    }

    /**
     * Stores no edits. Within a transaction it deletes the header record from tableName when the
     * record was created in this session and leaves an existing one untouched, then reports the
     * changes as discarded. An exception skips the commit and the message; endTransaction and
     * close run in every case.
     */
    @Override
    protected void saveDocument() {
        BaseDatabase dbHelper = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                dbHelper.openDefault();
                dbHelper.beginTransaction();

                if (unusedFlag){
                    dbHelper.db.delete(tableName, idColumn + "=?", new String[] {documentId});
                }

                dbHelper.commitTransaction();

                AppUtils.showMessage("Изменения отменены");
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                dbHelper.endTransaction();
                dbHelper.close();
            }
        }
    }

    /**
     * Always reports success and ignores what the base method returns.
     */
    @Override
    protected boolean saveTask() {
        super.saveTask();
        return true;
    }

    /**
     * The queries in onCreate, createDocument and saveDocument use these table and column names.
     */
    @Override
    protected void setupContent() {
        tableName = "matching_expired_debt";
        idColumn = "id_record";
        dateColumn = "record_datetime";
    }

    /**
     * Inserts a new header record and makes it the current document; it returns false only when
     * the insert block throws, which makes onCreate finish the activity.
     */
    @Override
    protected boolean createDocument() {

        Intent myIntent = getIntent();

        String idDocument = myIntent.getStringExtra("id_record");

        // The id from the intent extra is reused when present; otherwise a random UUID becomes the
        // new document's id.
        if (TextUtils.isEmpty(idDocument))
            idDocument = UUID.randomUUID().toString();

        documentId = idDocument;

        // With the auto-send preference on, the record is flagged to_send=1 and given the send
        // status at once; otherwise it starts with the in-work status.
        boolean isAutoSent = AppPreferences.from(this).getBoolean("prefAutosetOnSend", false);

        ContentValues docRecord = new ContentValues();
        docRecord.put(idColumn, documentId);
        if (isAutoSent) {
            docRecord.put("to_send", 1);
            docRecord.put("status", "(На отправку)");
        } else {
            docRecord.put("status", "(В работе)");
        }

        Calendar cal = Calendar.getInstance();
        docRecord.put(dateColumn, AppUtils.formatDateTime(cal));

        BaseDatabase dbHelper = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                dbHelper.openDefault();
                dbHelper.beginTransaction();

                dbHelper.db.insert(tableName, null, docRecord);

                dbHelper.commitTransaction();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                // Returning from the catch still runs the finally block, so the transaction is
                // ended and the helper closed.
                return false;
            } finally {
                dbHelper.endTransaction();
                dbHelper.close();
            }
        }

        // Reached only after the insert block completes without an exception.
        updateLocation();
        return true;
    }

    /**
     * Without a pending reload the activity leaves at once through saveAndFinish. Otherwise a
     * dialog asks: Yes reloads the document, No calls saveAndFinish, and Cancel, or back since the
     * dialog is cancelable, only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        if (!reloadPending) {
            saveAndFinish();
            return;
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage("Сохранить изменения в документе?");
        adb.setCancelable(true);
        adb.setPositiveButton("Да", new SaveChangesClickListener(this));
        adb.setNeutralButton("Нет", new DiscardChangesClickListener(this));
        adb.setNegativeButton("Отмена", null);
        adb.show();
    }

    /**
     * The save, cancel and location items are hidden for a read-only document; each lookup is
     * null-checked because the inflated menu may lack that item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.remains_menu, menu);

        MenuItem miSaveRequest = menu.findItem(R.id.itSaveRequest);
        if (miSaveRequest != null)
            miSaveRequest.setVisible(!readOnly);

        MenuItem miCancelRequest = menu.findItem(R.id.itCancelRequest);
        if (miCancelRequest != null) {
            miCancelRequest.setVisible(!readOnly);
        }

        MenuItem miRefreshLocation = menu.findItem(R.id.itRefreshLocation);
        if (miRefreshLocation != null) {
            miRefreshLocation.setVisible(!readOnly);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Save reloads the document, refresh updates the location, and cancel leaves through
     * saveAndFinish; other ids go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itSaveRequest:
                reloadDocument();
                return true;
            case R.id.itRefreshLocation:
                updateLocation();
                return true;
            case R.id.itCancelRequest:
                saveAndFinish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after the base class's setup, then hides the customer and address pickers, their edit
     * buttons and the name labels; any of these views missing from the layout is skipped.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View ibEditCustomer = findViewById(R.id.ibEditCustomer);
        View ibSelectCustomer = findViewById(R.id.ibCustomer);

        View ibEditAddress = findViewById(R.id.ibEditAddress);
        View ibSelectAddress = findViewById(R.id.ibAddress);

        View tvTopCustomerName = findViewById(R.id.tvCustomerName);
        View tvTopAddressName = findViewById(R.id.tvAddressName);

        if (ibEditCustomer != null)
            ibEditCustomer.setVisibility(View.GONE);

        if (ibSelectCustomer != null)
            ibSelectCustomer.setVisibility(View.GONE);

        if (ibEditAddress != null)
            ibEditAddress.setVisibility(View.GONE);

        if (ibSelectAddress != null)
            ibSelectAddress.setVisibility(View.GONE);

        if (tvTopCustomerName != null)
            tvTopCustomerName.setVisibility(View.GONE);

        if (tvTopAddressName != null)
            tvTopAddressName.setVisibility(View.GONE);
    }

}
