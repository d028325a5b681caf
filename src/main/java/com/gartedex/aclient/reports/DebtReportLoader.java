/*
 * Builds the debt report on a worker thread. It reads one customer or all of them and works out
 * each customer's debt, overdue sum and overdue days from the debt table, then puts that
 * customer's detail rows right after it. For a specific customer it also loads the contracts.
 * Progress is published after each customer, and onPostExecute then binds the rows, fills the
 * contract spinner and shows the totals. The activity holds the shared state: cancelRequested
 * stops the loops, loadingComplete marks the end, and requestCounter and retryCounter drive the
 * percent label.
 */
package com.gartedex.aclient.reports;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DebtReportItem;
import com.gartedex.aclient.DebtReportItem2;
import com.gartedex.aclient.ValueItem;
import com.gartedex.aclient.classes.ItemListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

class DebtReportLoader extends AsyncTask<Object, Object, Object> {

    Context context;
    final DebtReportActivity activity;
    // holds both customer rows and their detail rows
    List debtRows = new ArrayList<>();
    /**
     * These totals cover only the customers that were kept. totalOverdueDays adds up each
     * customer's largest overdue days, so it is a sum and not a maximum.
     */
    double totalDebt;
    double totalOverdueSum;
    double totalOverdueDays;
    List<ContractItem> contracts = new ArrayList<>();

    @Override
    protected Object doInBackground(Object[] params) {
        // Both flags are reset on the worker thread before loading. The activity sets
        // cancelRequested to end the loops early.
        activity.cancelRequested = false;
        activity.loadingComplete = false;
        loadData();
        return true;
    }

    @Override
    protected void onPostExecute(Object result) {
        // This runs on the UI thread. debtRows mixes DebtReportItem customer rows with the
        // DebtReportItem2 detail rows that follow each of them.
        activity.debtItems = debtRows;
        //заполним список
        ItemListAdapter adapter = new ItemListAdapter(context, activity.debtItems);
        activity.debtListView.setAdapter(adapter);
        activity.loadingProgress.setVisibility(View.GONE);
        activity.loadingInfoView.setVisibility(View.GONE);
        //договоры
        if (contracts.size() > 0) {
            // The entry with the empty id goes in at index 0, so selecting index 0 means no
            // contract filter. selectedClientName is compared against contract ids here, and
            // loadData binds it as id_contract.
            contracts.add(0, new ContractItem(this.activity, "", "Все договоры"));
            ArrayAdapter adapterContracts = new ArrayAdapter(context, android.R.layout.simple_spinner_item, android.R.id.text1, contracts);
            adapterContracts.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            activity.contractSpinner.setAdapter(adapterContracts);
            if (!TextUtils.isEmpty(activity.selectedClientName)) {
                for (int i = 0; i < contracts.size(); i++) {
                    if (contracts.get(i).id.equals(activity.selectedClientName)) {
                        activity.contractSpinner.setSelection(i);
                        break;
                    }
                }
            } else
                activity.contractSpinner.setSelection(0);
        } else
            activity.contractsLayout.setVisibility(View.GONE);
        //итоги
        activity.totalSumView.setText(String.format(Locale.US, activity.decimalFormat, totalDebt));
        // Locale.US keeps a dot as the decimal separator whatever the device locale is.
        activity.totalOversumView.setText(String.format(Locale.US, activity.decimalFormat, totalOverdueSum));
        activity.totalOverdaysView.setText(String.format(Locale.US, activity.decimalFormat, totalOverdueDays));
        super.onPostExecute(result);
    }

    DebtReportLoader(DebtReportActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    private void loadData() {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // Locking on DatabaseHelper.class serializes this load with any other code that locks the
        // same class. The helper is closed in finally.
        synchronized (DatabaseHelper.class) {
            try {
                debtRows.clear();
                dbHelper.openDefault();
                Cursor cursor;
                // contractFilter is 1 only when a contract id is selected and customerId is
                // neither empty nor the fixed id string compared here.
                int contractFilter = (!TextUtils.isEmpty(activity.selectedClientName) &&
                        !TextUtils.isEmpty(activity.customerId) &&
                        !"00000000-0000-0000-0000-000000000000".equals(activity.customerId)) ? 1 : 0;
                //запрос данных
                if (TextUtils.isEmpty(activity.customerId) || "00000000-0000-0000-0000-000000000000".equals(activity.customerId))
                    cursor = dbHelper.database.query("customers",
                            new String[]{"*"}, null, null, null, null, "name_lower");
                else
                    cursor = dbHelper.database.query("customers",
                            new String[]{"*"}, "id_customer=?", new String[]{activity.customerId}, null, null, "name_lower");
                // The placeholders come in this order: id_customer, then the date range unless
                // viewByMethod is set, then id_contract when contractFilter is 1. The condition
                // arrays built below must match this order and count.
                String sqlGroup = "" +
                        "SELECT * FROM debt " +
                        "WHERE debt.id_customer=? " +
                        (activity.viewByMethod ? "" : "AND debt.record_datetime BETWEEN ? AND ? ") +
                        (contractFilter == 0 ? "" : "AND debt.id_contract=? ") +
                        "ORDER BY debt.record_datetime";
                // retryCounter holds the number of customer rows and is the denominator of the
                // percent shown in onProgressUpdate.
                activity.requestCounter = 0;
                activity.retryCounter = cursor.getCount();
                while (cursor.moveToNext() && !activity.cancelRequested) {
                    DebtReportItem itemRow = new DebtReportItem(context, activity.decimalFormat, activity.replaceDebtToBalance);
                    itemRow.readFromCursor(cursor);
                    // найдем сумму дебиторки по клиенту
                    Cursor overSumCursor = dbHelper.database.rawQuery("" +
                            "SELECT SUM(dsum) as dsum " +
                            "FROM " +
                            "(SELECT *, (CASE WHEN dsum > 0 THEN (CASE WHEN (julianday() - julianday(record_datetime) - ?) > 0 THEN (julianday() - julianday(record_datetime) - ?) ELSE 0 END) ELSE 0 END) as deltaDay " +
                            "FROM debt) " +
                            "WHERE deltaDay>=0 AND id_customer=?",
                            new String[]{String.valueOf(itemRow.debtDays), String.valueOf(itemRow.debtDays), itemRow.customerId});
                    // deltaDay is the days since record_datetime minus the term debtDays. It is
                    // set to 0 when that is not positive or when dsum is not positive, so it is
                    // never negative. The deltaDay>=0 filter therefore keeps every debt row of the
                    // customer, and debtAmount is that customer's total dsum.
                    if (overSumCursor.moveToFirst()) itemRow.debtAmount = overSumCursor.getDouble(0);
                    overSumCursor.close();
                    // поскольку пользователь захотел убрать неиспользуемые позиции, то пропускаем эту строчку
                    if (activity.onlyDebtors && ((activity.replaceDebtToBalance && itemRow.balance==0) || itemRow.debtAmount == 0)) {
                        // A skipped customer still advances the counter, so the percentage can
                        // reach 100. It gets no further queries and adds nothing to the totals.
                        publishProgress(activity.requestCounter++);
                        continue;
                    }
                    //дополнительные параметры
                    List<ValueItem> fields = new ArrayList<>();
                    // One query runs per column label. A parameter with no stored value is left
                    // out, so fields can hold fewer entries than columnLabels.
                    for (ValueItem f : activity.columnLabels) {
                        Cursor cursorFields = dbHelper.database.query("customers_params_data",
                                new String[]{"value"}, "id_customer=? AND id_param=?",
                                new String[]{itemRow.customerId, f.id}, null, null, null);
                        if (cursorFields.moveToFirst()) {
                            ValueItem fi = new ValueItem();
                            fi.id = f.id;
                            fi.name = f.name;
                            fi.value = cursorFields.getString(cursorFields.getColumnIndex("value"));
                            fields.add(fi);
                        }
                        cursorFields.close();
                    }
                    itemRow.columns = fields;
                    // The customer row is added before its detail rows so that they follow it in
                    // debtRows.
                    debtRows.add(itemRow);
                    //просрочено
                    Cursor overDebtCursor = dbHelper.database.rawQuery("" +
                                    "SELECT SUM(dsum) as doversum " +
                                    "FROM " +
                                    "(SELECT *, (CASE WHEN dsum > 0 THEN (CASE WHEN (julianday() - julianday(record_datetime) - ?) > 0 THEN (julianday() - julianday(record_datetime) - ?) ELSE 0 END) ELSE 0 END) as deltaDay " +
                                    "FROM debt) " +
                                    "WHERE (deltaDay>0 OR dsum<0) AND id_customer=?",
                            new String[]{String.valueOf(itemRow.debtDays), String.valueOf(itemRow.debtDays), itemRow.customerId});
                    // This sums the rows past their term plus every negative dsum. Example with a
                    // 30-day term: 100 recorded 40 days ago (deltaDay 10) and -20 are summed,
                    // giving 80. A 50 recorded 10 days ago (deltaDay 0) is left out.
                    if (overDebtCursor.moveToFirst()) itemRow.overdueAmount = overDebtCursor.getDouble(0);
                    overDebtCursor.close();
                    //просрочено дней
                    Cursor overCursor = dbHelper.database.rawQuery("" +
                                    "SELECT MAX(deltaDay) as doverdays " +
                                    "FROM " +
                                    "(SELECT *, (CASE WHEN dsum > 0 THEN (CASE WHEN (julianday() - julianday(record_datetime) - ?) > 0 THEN (julianday() - julianday(record_datetime) - ?) ELSE 0 END) ELSE 0 END) as deltaDay " +
                                    "FROM debt) " +
                                    "WHERE id_customer=?",
                            new String[]{String.valueOf(itemRow.debtDays), String.valueOf(itemRow.debtDays), itemRow.customerId});
                    // This is the customer's largest deltaDay, rounded up, so 10.2 becomes 11.
                    if (overCursor.moveToFirst()) itemRow.overdueDays = Math.ceil(overCursor.getDouble(0));
                    overCursor.close();
                    totalDebt += itemRow.debtAmount;
                    totalOverdueSum += itemRow.overdueAmount;
                    totalOverdueDays += itemRow.overdueDays;
                    String[] condition;
                    if (activity.viewByMethod) {
                        if (contractFilter == 0) condition = new String[]{itemRow.customerId};
                        else condition = new String[]{itemRow.customerId, activity.selectedClientName};
                    } else {
                        if (contractFilter == 0) condition = new String[]{itemRow.customerId, activity.dateFrom, activity.dateTo};
                        else condition = new String[]{itemRow.customerId, activity.dateFrom, activity.dateTo, activity.selectedClientName};
                    }
                    Cursor cursorByCustomer = dbHelper.database.rawQuery(sqlGroup, condition);
                    while (cursorByCustomer.moveToNext()) {
                        DebtReportItem2 detailedRow = new DebtReportItem2(activity.decimalFormat);
                        detailedRow.bindCursor(cursorByCustomer);
                        //дополнительные данные для формирования табл
                        detailedRow.credit = itemRow.debtDays;
                        detailedRow.balance = 0;
                        detailedRow.percent = 0;
                        //остаток задолженности
                        if (detailedRow.debit >= 0) {
                            double tNow = Calendar.getInstance().getTimeInMillis();
                            double tNow1 = tNow / (1000 * 60 * 60 * 24);
                            Calendar prDate = AppUtils.parseDate(detailedRow.recordTime, null);
                            double tPast = (double) prDate.getTimeInMillis() / (1000 * 60 * 60 * 24);
                            double decDebt = tPast + detailedRow.credit - tNow1;
                            if (decDebt < 0.0 && detailedRow.debit!=0.0) {
                                detailedRow.percent = Math.abs(decDebt);
                                detailedRow.percent = Math.ceil(detailedRow.percent);
                                detailedRow.balance = detailedRow.debit;
                            }
                        } else {
                            // Negative amounts go into balance with no term check.
                            detailedRow.balance = detailedRow.debit;
                        }
                        debtRows.add(detailedRow);
                        // Cancellation is checked after each detail row and again after the detail
                        // cursor closes. Either check leaves the outer loop without publishing
                        // progress.
                        if (activity.cancelRequested)
                            break;
                    }
                    cursorByCustomer.close();
                    if (activity.cancelRequested)
                        break;
                    publishProgress(activity.requestCounter++);
                }
                cursor.close();
                //договоры
                if (!TextUtils.isEmpty(activity.customerId) && !"00000000-0000-0000-0000-000000000000".equals(activity.customerId)){
                    Cursor contractCursor = dbHelper.database.query(
                            "client_contracts",
                            new String[]{"id_contract", "name"},
                            "id_customer=?",
                            new String[]{activity.customerId},
                            null, null, null);
                    while (contractCursor.moveToNext() && !activity.cancelRequested) {
                        contracts.add(
                                new ContractItem(
                                        this.activity,
                                        contractCursor.getString(contractCursor.getColumnIndex("id_contract")),
                                        contractCursor.getString(contractCursor.getColumnIndex("name"))
                                )
                        );
                    }
                    contractCursor.close();
                }
            } catch (Exception ex) {
                // Any failure is logged and swallowed. The rows and totals gathered up to that
                // point are still shown by onPostExecute.
                Crashlytics.logException(ex);
                ex.printStackTrace();
            } finally {
                dbHelper.close();
            }
        }
        Log.v("DebtReportActivity", "DebtReport loadData finish");
        // This flag is set even after a failure or a cancellation.
        activity.loadingComplete = true;
    }

    @Override
    protected void onPreExecute() {
        activity.loadingProgress.setVisibility(View.VISIBLE);
        activity.loadingInfoView.setVisibility(View.VISIBLE);
        // The contract picker shows only for a specific customer. onPostExecute hides it again if
        // that customer has no contracts.
        activity.contractsLayout.setVisibility((TextUtils.isEmpty(activity.customerId) || "00000000-0000-0000-0000-000000000000".equals(activity.customerId)) ? View.GONE : View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // With the count 3 and 12 customers, 100*3/12 shows "25%". Calls come only from inside the
        // customer loop, after retryCounter has been set to a non-zero count.
        activity.loadingInfoView.setText(String.format(Locale.US, "%2.0f%%", 100 * (double) (Integer) values[0] / activity.retryCounter));
    }
}
