/*
 * Loads the contents of a customer card from the local database in the background and hands them
 * to the card's lists. onPreExecute shows the progress bar and hides three lists. doInBackground
 * resets the activity's cancelled and loaded flags, then loadAll fills five lists. Under a lock on
 * DatabaseHelper.class, loadAll reads every enabled document type into requests, then customer
 * parameters, tasks and delivery addresses. onPostExecute hides the progress bar, shows the lists
 * and attaches adapters built over the filled lists. The activity's cancelled flag is polled
 * during loading so it can stop early, and loaded is set only when no cancel checkpoint returned.
 */
package com.gartedex.aclient;

import android.view.View;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.classes.GroupedListAdapter;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class LoadCardDataTask extends AsyncTask<Boolean, Void, Boolean> {
    final CustomersCardActivity activity;
    /**
     * Document rows of every enabled type as RequestItems, mixed together and sorted once all
     * document queries are done; shown in historyList.
     */
    List<ListItem> requests = new ArrayList();
    /**
     * Customer parameter items whose flag is not 1, shown in infoList.
     */
    List<ListItem> payments = new ArrayList();
    /**
     * TaskHistoryItems for this customer, newest first, shown in tasksList.
     */
    List<ListItem> tasks = new ArrayList();
    /**
     * Customer parameter items whose flag is 1, shown in dossierList.
     */
    List<ListItem> pinnedParams = new ArrayList();
    /**
     * DeliveryAddress rows that are not incomplete, in position order, shown in deliveryList.
     */
    List<ListItem> addresses = new ArrayList();
    /**
     * Used to open the DatabaseHelper, to build every item and to create the adapters.
     */
    Context context;

    /**
     * Runs off the UI thread. Clearing cancelled first means a cancel from an earlier run does not
     * stop this one. The result is true on every path, including early returns from loadAll.
     */
    @Override
    protected Boolean doInBackground(Boolean... boolArr) {
        activity.cancelled = false;
        activity.loaded = false;
        loadAll();
        return true;
    }

    /**
     * Runs on the UI thread after loadAll, even when loadAll returned early, so partly filled
     * lists are bound too. dossierList and deliveryList only get adapters here; their visibility
     * is not changed.
     */
    @Override
    protected void onPostExecute(Boolean bool) {
        activity.progressBar.setVisibility(View.GONE);
        activity.historyList.setVisibility(View.VISIBLE);
        activity.infoList.setVisibility(View.VISIBLE);
        activity.tasksList.setVisibility(View.VISIBLE);
        activity.historyList.setAdapter(new GroupedListAdapter(this.context, this.requests, true));
        activity.infoList.setAdapter(new ItemListAdapter(this.context, this.payments));
        activity.tasksList.setAdapter(new ItemListAdapter(this.context, this.tasks));
        activity.dossierList.setAdapter(new ItemListAdapter(this.context, this.pinnedParams));//pinnedItems
        activity.deliveryList.setAdapter(new ItemListAdapter(this.context, this.addresses));//address
        super.onPostExecute(bool);
    }

    LoadCardDataTask(CustomersCardActivity activity, Context c) {
        this.activity = activity;
        this.context = c;
    }

    /**
     * Lists are emptied first so each run starts from nothing. If either customerId or addressId
     * is null, no query runs, loaded stays false and the card shows empty lists.
     */
    private void loadAll() {
        this.requests.clear();
        this.payments.clear();
        this.tasks.clear();
        this.pinnedParams.clear();
        this.addresses.clear();
        if (activity.customerId != null && activity.addressId != null) {
            DatabaseHelper databaseHelper = new DatabaseHelper(this.context);
            // The helper is a new instance per run, so the lock is taken on the class object to
            // serialize with other code locking the same class.
            synchronized (DatabaseHelper.class) {
                try {
                    databaseHelper.open();
                    // Each document type is read only when its key is in visibleDocuments.
                    // Requests, payments, remains and photoreports alias their own key to
                    // id_record. All types but requests alias a date column to req_datetime.
                    if (activity.visibleDocuments.contains("request")) {
                        queryInto(databaseHelper, "SELECT requests.*, requests.id_request AS id_record FROM requests WHERE id_customer=? AND id_address=?", new String[]{activity.customerId, activity.addressId}, "request");
                    }
                    if (activity.visibleDocuments.contains("payment")) {
                        // The status column picks one of three labels: is_send 1 gives the first,
                        // otherwise to_send 1 gives the second, otherwise the third. For example,
                        // is_send 0 with to_send 1 gives the second label. The labels are the
                        // first three parameters because their placeholders come before the id
                        // ones in the SQL.
                        queryInto(databaseHelper, "SELECT payments.*, payments.id_payment AS id_record, payments.payment_date AS req_datetime, (CASE is_send WHEN 1 THEN ? ELSE (CASE to_send WHEN 1 THEN ? ELSE ? END) END) AS status FROM payments WHERE id_customer=? AND id_address=? ", new String[]{"(Отправлен)", "(На отправку)", "(В работе)", activity.customerId, activity.addressId}, "payment");
                    }
                    if (activity.visibleDocuments.contains("remains")) {
                        queryInto(databaseHelper, "SELECT remains.*, remains.id_remain AS id_record, remains.rem_datetime AS req_datetime FROM remains WHERE id_customer=? AND id_address=? ", new String[]{activity.customerId, activity.addressId}, "remains");
                    }
                    if (activity.visibleDocuments.contains("photoreport")) {
                        queryInto(databaseHelper, "SELECT photoreports.*, photoreports.id_report AS id_record, photoreports.pr_datetime AS req_datetime FROM photoreports WHERE id_customer=? AND id_address=? ", new String[]{activity.customerId, activity.addressId}, "photoreport");
                    }
                    if (activity.visibleDocuments.contains("writeoff")) {
                        queryInto(databaseHelper, "SELECT writeoff.*, writeoff.record_datetime AS req_datetime FROM writeoff WHERE id_customer=? AND id_address=? ", new String[]{activity.customerId, activity.addressId}, "writeoff");
                    }
                    if (activity.visibleDocuments.contains("encashment")) {
                        queryInto(databaseHelper, "SELECT encashment.*, encashment.record_datetime AS req_datetime FROM encashment WHERE id_customer=? AND id_address=? ", new String[]{activity.customerId, activity.addressId}, "encashment");
                    }
                    if (activity.visibleDocuments.contains("refund")) {
                        queryInto(databaseHelper, "SELECT refunds.*, refunds.record_datetime AS req_datetime FROM refunds WHERE id_customer=? AND id_address=? ", new String[]{activity.customerId, activity.addressId}, "refund");
                    }
                    if (activity.visibleDocuments.contains("passon_eqip")) {
                        queryInto(databaseHelper, "SELECT passon_equip.*, passon_equip.record_datetime AS req_datetime FROM passon_equip WHERE id_customer=? AND id_address=? ", new String[]{activity.customerId, activity.addressId}, "passon_eqip");
                    }
                    if (activity.visibleDocuments.contains("inventory_eqip")) {
                        queryInto(databaseHelper, "SELECT inventory_equip.*, inventory_equip.record_datetime AS req_datetime FROM inventory_equip WHERE id_customer=? AND id_address=? ", new String[]{activity.customerId, activity.addressId}, "inventory_eqip");
                    }
                    if (activity.visibleDocuments.contains("supply")) {
                        queryInto(databaseHelper, "SELECT supply.*, supply.record_datetime AS req_datetime FROM supply WHERE id_customer=? AND id_address=? ", new String[]{activity.customerId, activity.addressId}, "supply");
                    }
                    if (activity.visibleDocuments.contains("reg_form")) {
                        queryInto(databaseHelper, "SELECT reg_form.*, reg_form.record_datetime AS req_datetime FROM reg_form WHERE id_customer=? AND id_address=? ", new String[]{activity.customerId, activity.addressId}, "reg_form");
                    }
                    if (activity.visibleDocuments.contains("worksheet")) {
                        queryInto(databaseHelper, "SELECT worksheet.*, worksheet.record_datetime AS req_datetime FROM worksheet WHERE id_customer=? AND id_address=? ", new String[]{activity.customerId, activity.addressId}, "worksheet");
                    }
                    if (activity.visibleDocuments.contains("u_vehicle")) {
                        queryInto(databaseHelper, "SELECT vehicles_req.*, vehicles_req.record_datetime AS req_datetime FROM vehicles_req WHERE id_customer=? AND id_address=? ", new String[]{activity.customerId, activity.addressId}, "u_vehicle");
                    }
                    if (activity.visibleDocuments.contains("dt_sheet")) {
                        queryInto(databaseHelper, "SELECT dt_sheet.*, dt_sheet.record_datetime AS req_datetime FROM dt_sheet WHERE id_customer=? AND id_address=? ", new String[]{activity.customerId, activity.addressId}, "dt_sheet");
                    }
                    if (activity.visibleDocuments.contains("works")) {
                        queryInto(databaseHelper, "SELECT works_req.*, works_req.record_datetime AS req_datetime FROM works_req WHERE id_customer=? AND id_address=? ", new String[]{activity.customerId, activity.addressId}, "works");
                    }
                    // Returning inside try still runs finally, which closes the helper, but skips
                    // setting loaded.
                    if (activity.cancelled) {
                        return;
                    }
                    // Sorting happens after every document query so all types are ordered
                    // together.
                    Collections.sort(this.requests, new ReverseIdComparator(this));
                    // One row per customers_params entry, ordered by its ROWID as _id. value comes
                    // from this customer's stored data. data_value comes from the edited_customers
                    // records for this customer, grouped by id_param. customerId is bound twice,
                    // once for each placeholder.
                    Cursor query = databaseHelper.db.rawQuery("SELECT customers_params.ROWID as _id, customers_params.*, customers_params_data.value, b.value AS data_value FROM customers_params LEFT JOIN customers_params_data ON customers_params_data.id_param = customers_params.id_param AND customers_params_data.id_customer=? LEFT JOIN (SELECT edited_customers_data.id_record, edited_customers_data.id_param, edited_customers_data.value FROM edited_customers LEFT JOIN edited_customers_data ON edited_customers_data.id_record=edited_customers.id_record WHERE edited_customers.id_customer=? GROUP BY edited_customers_data.id_param) b ON b.id_param=customers_params.id_param GROUP BY customers_params.id_param ORDER BY _id", new String[]{activity.customerId, activity.customerId});
                    // The loop also ends as soon as cancelled is set. Each row becomes a
                    // CustomerInfoItem; flag 1 sends it to pinnedParams and any other flag to
                    // payments.
                    while (query.moveToNext() && !activity.cancelled) {
                        CustomerInfoItem customerInfoItem = new CustomerInfoItem(this.context);
                        customerInfoItem.loadFromCursor(query);
                        if ("LIST".equals(customerInfoItem.type)) {
                            // For LIST parameters, both values are passed through loadCustomParam
                            // with the item's controlParams. A null value falls back to
                            // defaultValue first.
                            customerInfoItem.dataValue = ExchangeHelper.loadCustomParam(this.context, customerInfoItem.controlParams, customerInfoItem.dataValue);
                            customerInfoItem.value = ExchangeHelper.loadCustomParam(this.context, customerInfoItem.controlParams,
                                    customerInfoItem.value != null ? customerInfoItem.value : customerInfoItem.defaultValue);
                        }
                        (customerInfoItem.flag == 1 ? this.pinnedParams : this.payments).add(customerInfoItem);//CustomerInfoItem
                    }
                    query.close();
                    // A cancel during the parameter loop ends it, and this check then stops before
                    // tasks are read.
                    if (activity.cancelled) {
                        return;
                    }
                    // Only tasks for this customer that are accepted, or that have a tasks_data
                    // row with is_send 1 or status 1. GROUP BY keeps one row per task even when
                    // several data rows match.
                    query = databaseHelper.db.rawQuery("SELECT tasks.id_task AS id_task, tasks.date AS date, tasks.subject AS subject, tasks.document_type AS document_type, tasks.task_type AS task_type, tasks_data.idDocument AS idDocument FROM tasks LEFT JOIN tasks_data ON tasks_data.id_task = tasks.id_task WHERE tasks.id_customer=? AND (tasks.accept=1 OR tasks_data.is_send=1 OR tasks_data.status=1) GROUP BY tasks.id_task ORDER BY tasks.date DESC ", new String[]{activity.customerId});
                    while (query.moveToNext() && !activity.cancelled) {
                        TaskHistoryItem taskHistoryItem = new TaskHistoryItem(this.context);//TaskHistoryItem
                        taskHistoryItem.readCursor(query);//TaskHistoryItem
                        this.tasks.add(taskHistoryItem);//TaskHistoryItem
                    }
                    query.close();
                    if (activity.cancelled) {
                        return;
                    }
                    // Addresses come in position order. The data_* columns come from
                    // delivery_address_data rows that match both the address and the customer.
                    query = databaseHelper.db.rawQuery("SELECT delivery_address.id_address AS id_address, delivery_address.name AS name, delivery_address.address AS address, delivery_address.sector AS sector, delivery_address.position AS position, delivery_address_data.name AS data_name, delivery_address_data.address AS data_address, delivery_address_data.sector AS data_sector FROM delivery_address LEFT JOIN delivery_address_data ON delivery_address_data.id_address = delivery_address.id_address AND delivery_address_data.id_customer = delivery_address.id_customer WHERE delivery_address.id_customer=? ORDER BY delivery_address.position", new String[]{activity.customerId});
                    while (query.moveToNext() && !activity.cancelled) {
                        DeliveryAddress deliveryAddressItem = new DeliveryAddress(this.context);//DeliveryAddressItem
                        deliveryAddressItem.readCursor(query);
                        // Rows for which isIncomplete() is true are skipped and never shown.
                        if (deliveryAddressItem.isIncomplete()) continue;
                        this.addresses.add(deliveryAddressItem);//DeliveryAddressItem
                    }
                    query.close();
                }catch (Exception e){
                    Crashlytics.logException(e);
                    e.printStackTrace();
                } finally {
                    // Runs on every way out of the try, including the cancel returns.
                    databaseHelper.close();
                }
            }
            // Reached after normal completion, after a caught exception, or after a cancel inside
            // the address loop. It is skipped only by the three cancel returns.
            Log.v("CustomersCardActivity", "Card loadData finish");
            activity.loaded = true;
        }
    }


    /**
     * Runs one document query and appends a RequestItem for each row, tagged with type (the
     * visibleDocuments key, e.g. "payment"). It does nothing if already cancelled and stops
     * between rows once cancelled. The cursor is closed either way.
     */
    private void queryInto(DatabaseHelper databaseHelper, String sql, String[] params, String type) {
        if (activity.cancelled) {
            return;
        }
        Cursor query = databaseHelper.db.rawQuery(sql, params);
        while (query.moveToNext()) {
            if (activity.cancelled) break;
            RequestItem requestItem = new RequestItem(activity, this.context, type);//RequestItem
            requestItem.load(query);
            this.requests.add(requestItem);//RequestItem
        }
        query.close();
    }

    /**
     * Runs on the UI thread before the background work. It hides the three lists that
     * onPostExecute shows again.
     */
    @Override
    protected void onPreExecute() {
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.historyList.setVisibility(View.GONE);
        activity.infoList.setVisibility(View.GONE);
        activity.tasksList.setVisibility(View.GONE);
        super.onPreExecute();
    }
}
