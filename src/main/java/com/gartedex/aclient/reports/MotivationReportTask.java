/*
 * Builds the motivation report in an AsyncTask: onPreExecute zeroes the totals and shows the
 * progress views, doInBackground runs loadData against the database, and onPostExecute writes the
 * totals and rebuilds the shown list. loadData either walks the customers and calls loadRows for
 * each one with requests in the range, or calls loadRows once for everyone. loadRows turns request
 * lines into product rows, merges repeats, collects the category tree and nests each row under its
 * category. Rows, progress and the cancel flag live in activity fields that both the background
 * thread and the UI thread use.
 */
package com.gartedex.aclient.reports;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.MotivationReportItem;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ListItem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Builds the motivation report off the UI thread. It fills activity.rows with customer rows (when
 * grouped), category rows and product rows, and keeps three running totals for the footer.
 */
public class MotivationReportTask extends AsyncTask<Boolean, Integer, Boolean> {

    /**
     * Supplies the date range, customer filter, grouping mode and number format, and receives the
     * rows, progress values and the cancel flag.
     */
    final MotivationReportActivity activity;
    /**
     * Used to open DatabaseHelper and to build the list adapter.
     */
    Context context;

    /**
     * Running sums over every product line read in this run: the discounted figure, the commission
     * on it and the gross value; onPreExecute zeroes them and onPostExecute shows them in the
     * footer.
     */
    double totalDiscounted = 0;
    double totalCommission = 0;
    double totalGross = 0;

    /**
     * The Boolean arguments are not read, and the result is always true because loadData handles
     * its own errors.
     */
    @Override
    protected Boolean doInBackground(Boolean[] params) {

        // These are cleared at the start of each run. loadData sets taskReady again when it
        // ends, even after an exception.
        activity.cancelled = false;
        activity.taskReady = false;

        loadData();

        return true;
    }

    @Override
    protected void onProgressUpdate(Integer[] values) {
        // progressMax stays zero until a cursor count is known, and the guard keeps the percentage
        // from dividing by it. Example: value 5 with progressMax 20 gives 5 * 100.0 / 20 = 25,
        // shown as (25%); %2.0f pads one digit with a space, so 5 percent shows as ( 5%).
        if(activity.progressMax > 0) {
            activity.progressText.setText("("+String.format(Locale.US, "%2.0f", values[0] * 100.0 / activity.progressMax) + "%)");
        }
        else {
            activity.progressText.setText("(0%)");
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // Runs on the UI thread after loadData returns, so these are the final sums, or partial
        // ones when a cancel or an error stopped the run early.
        activity.discountedTotalView.setText(String.format(Locale.US, activity.numberFormat, totalDiscounted));
        activity.commissionTotalView.setText(String.format(Locale.US, activity.numberFormat, totalCommission));
        activity.grossTotalView.setText(String.format(Locale.US, activity.numberFormat, totalGross));
        activity.progressBar.setVisibility(View.GONE);
        activity.progressText.setVisibility(View.GONE);
        activity.expandButton.setEnabled(true);

        // Rebuilds the shown list from all items. With loaded (all expanded) every item is forced visible and
        // expanded first, so its visibility check passes.
        activity.columns.clear();
        for(ListItem listItem : activity.rows) {
            MotivationReportItem item = (MotivationReportItem)listItem;
            if(activity.loaded) {
                item.visible = true;
                item.expanded = true;
            }

            // A row with no parent, such as a customer row or a top-level row in the ungrouped
            // view, is always listed; nested rows appear only when isVisibleWithParents allows.
            if(item.isVisibleWithParents() || item.parent == null) {
                activity.columns.add(item);
            }
        }

        // A new adapter over activity.columns replaces the one detached in onPreExecute.
        ItemListAdapter adapter = new ItemListAdapter(context, activity.columns);
        activity.itemsList.setAdapter(adapter);

        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {

        // Zeroed here on the UI thread before doInBackground starts adding to them.
        totalDiscounted = 0;
        totalCommission = 0;
        totalGross = 0;

        activity.discountedTotalView.setText(String.format(Locale.US, activity.numberFormat, totalDiscounted));
        activity.commissionTotalView.setText(String.format(Locale.US, activity.numberFormat, totalCommission));
        activity.grossTotalView.setText(String.format(Locale.US, activity.numberFormat, totalGross));
        // Detaching the adapter hides the old rows while activity.rows and activity.columns are
        // rebuilt.
        activity.itemsList.setAdapter(null);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.progressText.setVisibility(View.VISIBLE);
        // The expand button stays disabled until onPostExecute, so it cannot act on a half-built
        // row list.
        activity.expandButton.setEnabled(false);

        super.onPreExecute();
    }

    public MotivationReportTask(MotivationReportActivity activity, Context context) {
        super();
        this.activity = activity;
        this.context = context;
    }

    private void loadData() {
        // Rows from an earlier run are dropped; everything below appends to this list.
        activity.rows.clear();
        DatabaseHelper db = new DatabaseHelper(context);
        // The class lock serialises this whole read with any other code that locks
        // DatabaseHelper.class, and db.close in the finally block still runs inside it.
        synchronized (DatabaseHelper.class) {
            try {
                db.open();
                Log.v("MotivationActivity", "MotivationReport loadData start");
                String[] whereParams;
                // Lists customers with the number of their requests in the date range, of any
                // status; the count only decides whether loadRows runs for that customer.
                String query = "SELECT customers.id_customer AS _id, customers.name AS name, " +
                        "(SELECT COUNT(requests.id_customer) FROM requests WHERE requests.id_customer=customers.id_customer AND requests.req_datetime BETWEEN ? AND ?) AS count " +
                        "FROM customers ";
                // A null customerId or the constant id leaves out the customer filter.
                // Placeholders bind by position, so dateFrom and dateTo fill the subquery's
                // BETWEEN and customerId the outer WHERE.
                if(activity.customerId != null && !activity.customerId.equals("00000000-0000-0000-0000-000000000000")) {
                    query += "WHERE customers.id_customer=? ";
                    whereParams = new String[]{activity.dateFrom, activity.dateTo, activity.customerId};
                }
                else
                    whereParams = new String[]{activity.dateFrom, activity.dateTo};

                query += "ORDER BY customers.name_lower";

                String query2;
                // Product lines of requests in the range whose status equals the first bound
                // status or is neither of the other two; the grouped form adds a sixth placeholder
                // for the customer id.
                if(activity.viewByClient) {
                    query2 =
                            "SELECT request_data.id_product AS _id, " +
                                    "products.id_category AS id_category, " +
                                    "products.name AS name, " +
                                    "request_data.price AS price, " +
                                    "request_data.count AS count, " +
                                    "request_data.price_discount AS price_discount, " +
                                    "products.id_pt_Cost AS id_pt_Cost, " +
                                    "products.profit AS profit, " +
                                    "customers.profit AS customerProfit " +
                                    "FROM request_data " +
                                    "LEFT JOIN requests ON requests.id_request = request_data.id_request " +
                                    "LEFT JOIN products ON products.id_product = request_data.id_product " +
                                    "LEFT JOIN customers ON customers.id_customer = requests.id_customer " +
                                    "WHERE requests.req_datetime BETWEEN ? AND ? " +
                                    "AND (requests.status=? OR requests.status NOT IN(?, ?)) " +
                                    "AND requests.id_customer=? " +
                                    "ORDER BY products.name_lower DESC";
                }
                else
                    query2 =
                            "SELECT request_data.id_product AS _id, " +
                                    "products.id_category AS id_category, " +
                                    "products.name AS name, " +
                                    "request_data.price AS price, " +
                                    "request_data.count AS count, " +
                                    "request_data.price_discount AS price_discount, " +
                                    "products.id_pt_Cost AS id_pt_Cost, " +
                                    "products.profit AS profit, " +
                                    "customers.profit AS customerProfit " +
                                    "FROM request_data " +
                                    "LEFT JOIN requests ON requests.id_request = request_data.id_request " +
                                    "LEFT JOIN products ON products.id_product = request_data.id_product " +
                                    "LEFT JOIN customers ON customers.id_customer = requests.id_customer " +
                                    "WHERE requests.req_datetime BETWEEN ? AND ? " +
                                    "AND (requests.status=? OR requests.status NOT IN(?, ?)) " +
                                    "ORDER BY products.name_lower DESC";

                String query3;
                // One row per products.id_category among the same lines, with the category's
                // parent id; bound with the same parameters as query2.
                if(activity.viewByClient) {
                    query3 =
                            "SELECT products.id_category AS _id, " +
                                    "categories.id_parent AS id_parent, " +
                                    "categories.name AS name " +
                                    "FROM request_data " +
                                    "LEFT JOIN requests ON requests.id_request = request_data.id_request " +
                                    "LEFT JOIN products ON products.id_product = request_data.id_product " +
                                    "LEFT JOIN categories ON categories.id_category = products.id_category " +
                                    "WHERE requests.req_datetime BETWEEN ? AND ? " +
                                    "AND (requests.status=? OR requests.status NOT IN(?, ?)) " +
                                    "AND requests.id_customer=? " +
                                    "GROUP BY products.id_category";
                }
                else
                    query3 =
                            "SELECT products.id_category AS _id, " +
                                    "categories.id_parent AS id_parent, " +
                                    "categories.name AS name " +
                                    "FROM request_data " +
                                    "LEFT JOIN requests ON requests.id_request = request_data.id_request " +
                                    "LEFT JOIN products ON products.id_product = request_data.id_product " +
                                    "LEFT JOIN categories ON categories.id_category = products.id_category " +
                                    "WHERE requests.req_datetime BETWEEN ? AND ? " +
                                    "AND (requests.status=? OR requests.status NOT IN(?, ?)) " +
                                    "GROUP BY products.id_category";

                // Progress restarts at zero for each run and is published once before any rows
                // load.
                activity.progress = 0;
                publishProgress(activity.progress);


                if (activity.viewByClient) {
                    Cursor cursor1 = db.database.rawQuery(query, whereParams);
                    try {
                    // In the grouped view each customer is one progress step, so the maximum is
                    // the customer count.
                    activity.progressMax = cursor1.getCount();

                    while (cursor1.moveToNext()) {

                        MotivationReportItem item1 = new MotivationReportItem(activity.numberFormat);
                        item1.loadFromCursor(cursor1);
                        int count = cursor1.getInt(cursor1.getColumnIndex("count"));
                        activity.rows.add(item1);

                        // A customer without requests in the range gets only its own row;
                        // otherwise loadRows appends its product and category rows right after it.
                        if (count > 0)
                            loadRows(db, query2, query3, item1);

                        // Post-increment publishes the count before this customer, so with 4
                        // customers the label reaches 3 of 4, or 75%.
                        publishProgress(activity.progress++);
                        // On cancel the loop stops and the rows already added stay, to be shown by
                        // onPostExecute.
                        if (activity.cancelled)
                            break;
                    }

                    } finally {
                        cursor1.close();
                    }
                }
                else
                    loadRows(db, query2, query3, null);
            }
            catch (Exception e) {
                // Errors are logged and swallowed. taskReady is still set and onPostExecute
                // shows whatever was loaded up to that point.
                Crashlytics.logException(e);
                Log.v("MotivationActivity", "MotivationReport error: " + e.getMessage());
                AppUtils.writeLog("MotivationReport error: " + e.getMessage());
                e.printStackTrace();
            }
            finally {
                db.close();
            }
        }

        Log.v("MotivationActivity", "MotivationReport loadData finish");
        activity.taskReady = true;
    }

    /**
     * Loads product rows and their category tree for one customer, or for everyone when customer
     * is null. It nests each row under its category and appends them to activity.rows after the
     * customer row.
     */
    private void loadRows(DatabaseHelper db, String query2, String query3, MotivationReportItem customer) {
        boolean hasCustomer = customer != null;
        // Collects this call's rows in display order; nothing reaches activity.rows until the end.
        ArrayList<MotivationReportItem> items2 = new ArrayList<MotivationReportItem>();
        // Categories keyed by category id joined with parent id, the parent part being empty when
        // there is none.
        Hashtable<String, MotivationReportItem> categoryMap = new Hashtable<>();

        Cursor cursor2;
        // The three status strings bind to status=? and NOT IN(?, ?) in that order, and the
        // customer id goes last to match the grouped query's extra placeholder.
        if(!hasCustomer)
            cursor2 = db.database.rawQuery(query2,
                    new String[]{activity.dateFrom, activity.dateTo, "(Отправлен)", "(В работе)", "(На отправку)"});
        else
            cursor2 = db.database.rawQuery(query2,
                    new String[]{activity.dateFrom, activity.dateTo, "(Отправлен)", "(В работе)", "(На отправку)", customer.rowId});


        try {
        // In the ungrouped view the product pass fills the first half of the bar and the nesting
        // pass the second, so 10 lines give a maximum of 20.
        if(!hasCustomer)
            activity.progressMax = cursor2.getCount()*2;
        while (cursor2.moveToNext()) {

            MotivationReportItem item2 = new MotivationReportItem(activity.numberFormat);
            item2.loadFromCursor(cursor2);
            // kind 1 marks a product row; code holds its category id, which the nesting pass
            // matches against category rows.
            item2.kind = 1;
            // note records the owning customer's id, or null in the ungrouped view.
            item2.note = hasCustomer ? customer.rowId : null;
            item2.code = cursor2.getString(cursor2.getColumnIndex("id_category"));

            double cost1 = cursor2.getDouble(cursor2.getColumnIndex("price"));
            double count1 = cursor2.getDouble(cursor2.getColumnIndex("count"));
            String ptId = cursor2.getString(cursor2.getColumnIndex("id_pt_Cost"));
            double profit = cursor2.getDouble(cursor2.getColumnIndex("profit"));
            double customerProfit = cursor2.getDouble(cursor2.getColumnIndex("customerProfit"));
            double cost2 = cursor2.getDouble(cursor2.getColumnIndex("price_discount"));

            double sum;
            // With a cost-price type the discounted price becomes the margin over the computed
            // cost price. Example: price_discount 120, cost price 100 and count 3 give (120 - 100)
            // * 3 = 60; without id_pt_Cost the row keeps 120 * 3 = 360.
            if(!TextUtils.isEmpty(ptId)) {
                double cost3 = ((AClientApp)activity.getApplication()).calculatePrice(ptId, item2.rowId, null);
                // without a known cost price the row earns nothing
                if (cost3 > 0)
                    cost2 -= cost3;
                else
                    cost2 = 0;
                sum = cost2 * count1;
            }
            else
                sum = cost2 * count1;

            // totalDebt holds this discounted figure, which also goes into the customer row and
            // the report total.
            item2.totalDebt = sum;
            if(hasCustomer)
                customer.totalDebt += sum;

            totalDiscounted += sum;

            // The gross value uses the undiscounted price: price 150 and count 3 give 450.
            sum = cost1 * count1;
            item2.totalBalance = sum;
            if(hasCustomer)
                customer.totalBalance += sum;

            totalGross += sum;

            // A positive customer profit percentage replaces the product's; zero or less leaves
            // the product rate.
            if(customerProfit > 0)
                profit = customerProfit;

            // Commission is that percentage of the discounted figure: 5 percent of 60 gives 3.
            profit = profit * item2.totalDebt / 100;
            item2.totalPayment = profit;
            if(hasCustomer)
                customer.totalPayment += profit;

            totalCommission += profit;

            // A product already in items2 takes this line's three sums and the new item is
            // dropped, so each product id appears once per call; the customer and report totals
            // were already updated above, so nothing counts twice.
            int include = 0;
            for(MotivationReportItem item3 : items2) {
                if(item2.rowId.equals(item3.rowId)) {
                    item3.totalDebt += item2.totalDebt;
                    item3.totalPayment += item2.totalPayment;
                    item3.totalBalance += item2.totalBalance;
                    include++;
                    break;
                }

                if(activity.cancelled)
                    break;
            }

            if(include == 0)
                items2.add(item2);


            // Only the ungrouped view steps progress per line; the grouped view steps once per
            // customer in loadData.
            if(!hasCustomer)
                publishProgress(activity.progress++);


            if(activity.cancelled)
                break;
        }
        } finally {
            cursor2.close();
        }

        // On cancel, nothing from this call is added to activity.rows.
        if(activity.cancelled)
            return;


        // With no product lines nothing is appended and the category query is skipped.
        if(items2.size() > 0) {
            Cursor cursor3;
            if(!hasCustomer)
                cursor3 = db.database.rawQuery(query3,
                        new String[]{activity.dateFrom, activity.dateTo, "(Отправлен)", "(В работе)", "(На отправку)"});
            else
                cursor3 = db.database.rawQuery(query3,
                        new String[]{activity.dateFrom, activity.dateTo, "(Отправлен)", "(В работе)", "(На отправку)", customer.rowId});


            try {
            while (cursor3.moveToNext()) {
                MotivationReportItem item3 = new MotivationReportItem(activity.numberFormat);
                item3.loadFromCursor(cursor3);
                // kind 2 marks a category row; code holds its parent id, with null turned into an
                // empty string so the string checks below do not fail.
                item3.kind = 2;
                item3.note = hasCustomer ? customer.rowId : null;
                item3.code = cursor3.getString(cursor3.getColumnIndex("id_parent"));
                if (item3.code == null)
                    item3.code = "";
                // The key joins category id and parent id, the same pair the walk below tests for
                // each ancestor.
                categoryMap.put(item3.rowId + item3.code, item3);

                // walk up the category tree, adding every ancestor not yet in the map
                String code = item3.code;
                // Each step reads one ancestor by id and moves code to that ancestor's parent. The
                // walk stops at a root code (the constant id or empty), at an ancestor already in
                // the map, whose own ancestors were walked when it was added, or at a missing
                // category.
                while (!activity.cancelled && !("00000000-0000-0000-0000-000000000000".equals(code) || code.equals(""))) {
                    Cursor cursor4 = db.database.query("categories", new String[]{"id_category AS _id","id_parent","name"},
                            "id_category=?",
                            new String[]{code}, null, null, null);

                    if (cursor4.moveToFirst()) {
                        String categoryGuid = cursor4.getString(0);
                        // code now holds the ancestor's parent, which is both the next id to look
                        // up and part of this ancestor's map key.
                        code = cursor4.getString(1);
                        if (code == null)
                            code = "";

                        if (categoryMap.containsKey(categoryGuid+code)) {
                            cursor4.close();
                            break;
                        }
                        else {
                            MotivationReportItem item4 = new MotivationReportItem(activity.numberFormat);
                            item4.loadFromCursor(cursor4);
                            item4.kind = 2;
                            item4.note = hasCustomer ? customer.rowId : null;
                            item4.code = code;
                            categoryMap.put(categoryGuid + code, item4);
                        }
                    }
                    else {
                        // the parent category is missing, so the walk cannot go further up
                        cursor4.close();
                        break;
                    }
                    cursor4.close();
                }

                if(activity.cancelled)
                    break;
            }
            } finally {
                cursor3.close();
            }

            if(activity.cancelled)
                return;


            if(!hasCustomer) {
                // The nesting pass takes the second half of the bar: 6 rows and 4 categories give
                // a maximum of 20 and a start at 10.
                activity.progressMax = (items2.size() + categoryMap.size())*2;
                activity.progress = activity.progressMax/2;
            }

            // move every row right below its parent category; when the parent is not in the list yet,
            // insert it from the map and start over
            MotivationReportItem item5;
            int i;
            boolean mandatoryLoopExit;
            do {
                i = 0;
                mandatoryLoopExit = false;
                while(i < items2.size()) {
                    item5 = items2.get(i);
                    // Rows with a root code belong at the top level and are not moved.
                    if ("00000000-0000-0000-0000-000000000000".equals(item5.code) || item5.code.equals("")) {
                        i++;
                        continue;
                    }

                    // Rows nested in an earlier pass are skipped, so a restart neither moves them
                    // nor adds their sums again.
                    if (item5.parent == null) {
                        boolean assigned = false;
                        // Only rows above position i are searched, so a category always ends up
                        // before its children.
                        for (int j = 0; j < i; j++) {
                            MotivationReportItem item6 = items2.get(j);
                            if (item6.kind == 2 && item6.rowId.equals(item5.code)) {
                                // Removing at i does not shift index j because j < i. The row goes
                                // back in right after its category at j + 1, the rows in between
                                // move down one, and the i++ below lands on the next unprocessed
                                // row.
                                items2.remove(i);
                                j++;
                                items2.add(j, item5);
                                assigned = true;

                                if (item5.parent == null) {
                                    item5.parent = item6;
                                    // The row's three sums are added to its category through
                                    // addDebt, addPayment and addBalance.
                                    item6.addDebt(item5.totalDebt);
                                    item6.addPayment(item5.totalPayment);
                                    item6.addBalance(item5.totalBalance);
                                    item5.getDepth();


                                    if(!hasCustomer) {
                                        // Each row nested in the ungrouped view is one step of the
                                        // second half of the bar.
                                        publishProgress(activity.progress++);
                                    }
                                }
                                break;
                            }
                            else if(activity.cancelled)
                                break;
                        }

                        // The category is not above the row yet. Insert it from the map just
                        // before the row and restart the pass, so the inserted category can find
                        // its own parent. If no map entry matches, the row stays without a parent
                        // and the pass goes on with the next row.
                        if(!assigned) {
                            for (MotivationReportItem item7 : categoryMap.values()) {
                                if (item7.rowId.equals(item5.code)) {
                                    items2.add(i, item7);
                                    mandatoryLoopExit = true;
                                    break;
                                }

                                if(activity.cancelled)
                                    break;
                            }

                            if (mandatoryLoopExit)
                                break;
                        }

                        if(activity.cancelled)
                            break;
                    }
                    i++;
                }
            } while (mandatoryLoopExit && !activity.cancelled);


            // Only rows with a root code get the customer as parent; in the ungrouped view
            // customer is null, so they stay top-level and onPostExecute always lists them.
            for (i = 0; i < items2.size(); i++) {
                item5 = items2.get(i);
                if ("00000000-0000-0000-0000-000000000000".equals(item5.code) || item5.code.equals(""))
                    item5.parent = customer;

                if(activity.cancelled)
                    break;
            }

            // In a grouped run these rows land right after the customer row added just before this
            // call.
            activity.rows.addAll(items2);
        }
    }
}
