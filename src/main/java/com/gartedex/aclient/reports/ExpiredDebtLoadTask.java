/*
 * Loads the expired-debt rows for the activity's current record on a background thread and turns
 * each row into a SalesPlanItem holding one ReportCell per visible column. onPreExecute shows the
 * progress views. doInBackground resets the activity's flags and runs loadData, which publishes
 * one progress value per row for onProgressUpdate. Rows collect in a private list and reach
 * activity.items only in onPostExecute, which binds a new adapter and hides the progress views.
 * The task and ExpiredDebtReportActivity share recordId, columns, amountFormat, the click
 * listeners, the counters, the flags and the static cellId.
 */
package com.gartedex.aclient.reports;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.ReportCell;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.SalesPlanItem;
import com.gartedex.aclient.classes.TableColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class ExpiredDebtLoadTask extends AsyncTask<Boolean, Integer, Boolean> {

    /**
     * Report screen this task reads its query and layout settings from and writes progress,
     * results and completion flags back to.
     */
    final ExpiredDebtReportActivity activity;

    Context context;

    /**
     * Filled on the background thread and kept apart from activity.items, so the adapter's list
     * changes only in onPostExecute on the UI thread.
     */
    private final List<SalesPlanItem> loadedItems = new ArrayList<SalesPlanItem>();

    @SuppressLint("RtlHardcoded")
    private void loadData() {
        BaseDatabase clientDataDbHelper = new DatabaseHelper(context);

        // Holding the DatabaseHelper class lock serializes this load with any other code that
        // locks on the same class around the database.
        synchronized (DatabaseHelper.class) {
            try {
                clientDataDbHelper.openDefault();
                // Both joins are LEFT JOINs with their conditions in the ON clauses. A debt row
                // with no customer or no matching data still appears, with nulls in the joined
                // columns. A matching row must have the same customer and date and an id_record
                // equal to activity.recordId.
                Cursor cursor = clientDataDbHelper.database.rawQuery("SELECT expired_debt.*, customers.name AS name, matching_expired_debt_data.id_customer AS checked, matching_expired_debt_data.payment_date AS payment_date, matching_expired_debt_data.payment AS payment, matching_expired_debt_data.comment AS comment FROM expired_debt LEFT JOIN customers ON customers.id_customer=expired_debt.id_customer LEFT JOIN matching_expired_debt_data ON matching_expired_debt_data.id_customer=expired_debt.id_customer AND matching_expired_debt_data.date=expired_debt.date AND matching_expired_debt_data.id_record=? ", new String[] { activity.recordId });

                activity.progressCount = 0;
                // Set before the loop so that onProgressUpdate can divide by the full row count.
                activity.totalCount = cursor.getCount();

                loadedItems.clear();

                int row = 0;

                // Cancellation is checked before each row and again after the row is stored, so a
                // cancel keeps the rows already built.
                while (cursor.moveToNext() && !activity.cancelled) {
                    SalesPlanItem res = new SalesPlanItem(context);

                    res.title = cursor.getString(cursor.getColumnIndex("id_customer"));
                    cursor.getString(cursor.getColumnIndex("name"));

                    res.amount = cursor.getDouble(cursor.getColumnIndex("req_sum"));
                    res.unit = cursor.getString(cursor.getColumnIndex("date"));
                    // The joined id_customer is null unless a matching_expired_debt_data row
                    // exists, so checked marks rows that have matching data.
                    res.checked = !cursor.isNull(cursor.getColumnIndex("checked"));
                    res.hint = cursor.getString(cursor.getColumnIndex("payment_date"));
                    res.maxAmount = cursor.getDouble(cursor.getColumnIndex("payment"));

                    res.comment = cursor.getString(cursor.getColumnIndex("comment"));

                    // Cell ids of each row start again from this base value
                    ExpiredDebtReportActivity.cellId = 4500;

                    // Columns are walked in their list order and hidden ones are skipped, so
                    // res.fields lines up with the visible columns.
                    for (TableColumn column : (List<TableColumn>) activity.columns) {
                        if (!column.visible) {
                            continue;
                        }

                        // getColumnIndex gives -1 when the field is not in the result set; only
                        // the generic branch below tests for that.
                        int idx = cursor.getColumnIndex(column.field);

                        ReportCell cell;

                        // Stored dates in the "yyyy-MM-dd HH:mm" pattern are shown as
                        // "dd.MM.yyyy", and a null or empty value gives an empty cell.
                        if (column.field.equals("date")) {
                            String date = cursor.getString(idx);

                            if (TextUtils.isEmpty(date)) {
                                cell = new ReportCell("", 1, Gravity.RIGHT);
                            } else {
                                cell = new ReportCell(AppUtils.formatDate(date, "yyyy-MM-dd HH:mm", "dd.MM.yyyy"), 1, Gravity.RIGHT);
                            }
                        }
                        else if (column.field.equals("checked")) {
                            // Shown as "1" or "0" and made clickable through
                            // activity.checkedClickListener.
                            cell = new ReportCell(res.checked?"1":"0", 1, Gravity.RIGHT);

                            cell.clickListener = activity.checkedClickListener;
                        } else {
                            if (column.field.equals("payment_date")) {
                                String date = cursor.getString(idx);

                                if (TextUtils.isEmpty(date)) {
                                    cell = new ReportCell("", 1, Gravity.RIGHT);
                                } else {
                                    cell = new ReportCell(AppUtils.formatDate(date, "yyyy-MM-dd HH:mm", "dd.MM.yyyy"), 1, Gravity.RIGHT);
                                }

                                cell.clickListener = activity.paymentDateClickListener;
                            } else if (column.field.equals("payment")) {
                                // Locale.US keeps a point as the decimal separator whatever the
                                // device locale.
                                cell = new ReportCell(String.format(Locale.US, activity.amountFormat, cursor.getFloat(idx)), 1, Gravity.LEFT);
                                cell.clickListener = activity.paymentClickListener;
                            } else if (column.field.equals("comment")) {
                                cell = new ReportCell(cursor.getString(idx), 1, Gravity.LEFT);

                                cell.clickListener = activity.commentClickListener;
                            } else {
                                // Generic columns: a field absent from the query gives an empty
                                // cell, "int" gives a right-aligned integer, "float" a
                                // right-aligned amount in amountFormat, and any other type
                                // left-aligned text.
                                if (idx == -1) {
                                    cell = new ReportCell("", 1, Gravity.LEFT);
                                } else {
                                    if (column.dataType.equals("int")) {
                                        cell = new ReportCell(String.valueOf(cursor.getInt(idx)), 1, Gravity.RIGHT);
                                    } else {
                                        if (column.dataType.equals("float")) {
                                            cell = new ReportCell(String.format(Locale.US, activity.amountFormat, cursor.getFloat(idx)), 1, Gravity.RIGHT);
                                        } else {
                                            cell = new ReportCell(cursor.getString(idx), 1, Gravity.LEFT);
                                        }
                                    }
                                }
                            }
                        }

                        // Pre-increment from the base set above: a row's first cell gets 4501, its
                        // second 4502, and so on. Ids repeat across rows but are unique within one
                        // row.
                        cell.viewId = ++ExpiredDebtReportActivity.cellId;

                        cell.column = column;

                        res.fields.add(cell);
                    }

                    // row grows only after an item is stored, so rowId equals the item's index in
                    // loadedItems.
                    res.rowId = row;

                    loadedItems.add(res);

                    row++;

                    if(activity.cancelled) {
                        break;
                    }

                    // Post-increment publishes the count before this row. With totalCount 4 the
                    // values are 0, 1, 2, 3, shown as 0%, 25%, 50%, 75%.
                    this.publishProgress(activity.progressCount++);
                }

                cursor.close();
            } catch (Exception e) {
                // Any failure is logged and swallowed. taskFinished still becomes true, and
                // onPostExecute binds whatever items were built.
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike, while the class lock is still held.
                clientDataDbHelper.close();
            }
        }

        Log.v("ExDebtReportActivity", "Expired Debt Report loadData finish");

        // Set even after a failure or a cancellation; startLoading waits for it.
        activity.taskFinished = true;
    }

    @Override
    protected Boolean doInBackground(Boolean... boolArr) {
        // Reset at the start of each run, so a cancel from an earlier load does not stop this one.
        activity.cancelled = false;
        activity.taskFinished = false;

        this.loadData();

        return true;
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        // Runs on the UI thread after any outcome, so a failed or cancelled load shows the rows
        // built so far, possibly none.
        activity.items.clear();
        activity.items.addAll(loadedItems);

        ItemListAdapter adapter = new ItemListAdapter(this.context, activity.items);

        activity.listView.setAdapter(adapter);

        ExpiredDebtReportActivity.updateDocumentButton(activity);

        activity.progressView.setVisibility(View.GONE);
        activity.progressText.setVisibility(View.GONE);

        super.onPostExecute(bool);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Called only after a row was read, so totalCount is at least 1 here. For example,
        // progress 1 with totalCount 4 gives "25%".
        activity.progressText.setText(String.format(Locale.US, "%2.0f%%", 100.0d * progress[0] / ((double) activity.totalCount)));
    }

    ExpiredDebtLoadTask(ExpiredDebtReportActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts.
        activity.progressView.setVisibility(View.VISIBLE);
        activity.progressText.setVisibility(View.VISIBLE);

        super.onPreExecute();
    }
}
