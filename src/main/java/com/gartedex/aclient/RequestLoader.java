/*
 * Reads the document records a request page shows from a local SQLite database and merges them
 * into one mixed list. call() opens a DatabaseHelper and asks the activity's filter for a WHERE
 * fragment and a type. It then runs one query per document table whose block matches that type and
 * turns each cursor row into that table's item class. While reading, it adds sums into fields of
 * the activity, so that activity state is written from whatever thread runs the Callable. After
 * closing the database it adds one DateGroupItem per local day found among the items and sorts the
 * whole list with ItemComparator.
 */
package com.gartedex.aclient;

import android.database.Cursor;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.classes.ItemComparator;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.items.AddingImageRecord;
import com.gartedex.aclient.classes.items.CustomerDataRecord;
import com.gartedex.aclient.classes.items.DailyTimesheetItem;
import com.gartedex.aclient.classes.items.EncashmentItem;
import com.gartedex.aclient.classes.items.EquipmentDataItem;
import com.gartedex.aclient.classes.items.ExpiredDebtItem;
import com.gartedex.aclient.classes.items.GroupDataItem;
import com.gartedex.aclient.classes.items.InventoryItem;
import com.gartedex.aclient.classes.items.MerchandisingItem;
import com.gartedex.aclient.classes.items.MultipaymentItem;
import com.gartedex.aclient.classes.items.PassonEquipItem;
import com.gartedex.aclient.classes.items.PdzRequestItem;
import com.gartedex.aclient.classes.items.PhotoReportItem;
import com.gartedex.aclient.classes.items.ReceiptPaymentRecord;
import com.gartedex.aclient.classes.items.RefundItem;
import com.gartedex.aclient.classes.items.RegFormItem;
import com.gartedex.aclient.classes.items.RegistryEncashmentItem;
import com.gartedex.aclient.classes.items.RemainsItem;
import com.gartedex.aclient.classes.items.RemainsReportItem;
import com.gartedex.aclient.classes.items.RequestItem;
import com.gartedex.aclient.classes.items.SupplyItem;
import com.gartedex.aclient.classes.items.VehicleRequestItem;
import com.gartedex.aclient.classes.items.WorksItem;
import com.gartedex.aclient.classes.items.WorksheetItem;
import com.gartedex.aclient.classes.items.WriteoffRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Builds the combined document list for RequestPageActivity. The list holds the items from every
 * document table that the filter type selects, plus one DateGroupItem per calendar day, all sorted
 * by ItemComparator. As a side effect it writes running totals (requestTotal, clientTotal,
 * endLatitude, debtTotal, discountTotal) and documentCount into the activity.
 */
class RequestLoader implements Callable<List> {
    /**
     * The activity whose filter drives every query and whose total and count fields this loader
     * writes. Its base context also supplies preferences and resources.
     */
    final RequestPageActivity requestPageActivity;

    /**
     * Only stores the activity; no database work happens until call() runs.
     */
    RequestLoader(RequestPageActivity requestPageActivity) {
        this.requestPageActivity = requestPageActivity;
    }

    /**
     * Runs every query in sequence on the calling thread and returns a raw List that mixes
     * document items and day headers. A failure in any query is caught, so the caller still gets
     * whatever was read before it, grouped and sorted.
     */
    @Override
    public List call() {
        DatabaseHelper db;
        List result;
        // Set after the product-picture query finishes, from the same type test the other blocks
        // use, and read by the supply block.
        boolean demoFlag;
        String query;

        // Raw list shared by all blocks below. Each block appends its items in block order, and
        // the final sort decides the order the caller sees.
        result = new ArrayList();
        Log.v("RequestPageActivity", ">>> Refresh start >>>");
        // The helper is created outside the try so the finally block can close it whether open(),
        // a query or an item reader fails.
        db = new DatabaseHelper(requestPageActivity.getBaseContext());
        try {
            db.open();
            Log.v("RequestPageActivity", "== Loading data start");
            // This value is read through the database itself, so it must come after open(). It is
            // copied into the hidden or hideAddress flag of most item types below.
            boolean hideAddress = DatabaseHelper.readParam(db, "prefHideDocumentAddress", Boolean.valueOf(false), Boolean.class);
            // Decides whether request and vehicle items are handed the open database to load their
            // products or rows. That loading happens inside the loops below while db is still
            // open.
            boolean advancedView = AppPreferences.from(requestPageActivity.getBaseContext()).getBoolean("prefAdvancedDocumentView", false);

            String str = null;
            if (!(requestPageActivity.filter == null)) {
                // One fragment is built once and pasted into the query of every block that runs.
                // Any column it names must exist in each queried table, or that query throws and
                // the catch skips all remaining blocks.
                str = requestPageActivity.filter.buildFilter();
            }

            // The empty first branch makes this an inverted test: the requests block runs only
            // when the filter type equals the shared constant or is "request". Each later block
            // makes the same pair of checks with its own type name.
            if (!"00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) && !"request".equals(requestPageActivity.filter.type)) {
            } else {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT requests.*, client_contracts.name AS contractName FROM requests LEFT JOIN client_contracts ON client_contracts.id_contract=requests.id_contract AND client_contracts.id_customer=requests.id_customer AND client_contracts.id_address=requests.id_address ";
                } else {
                    // A contract row matches only when contract, customer and address ids all
                    // agree. The LEFT JOIN keeps requests with no matching contract, and their
                    // contractName is NULL.
                    query = new StringBuilder().append("SELECT requests.*, client_contracts.name AS contractName FROM requests LEFT JOIN client_contracts ON client_contracts.id_contract=requests.id_contract AND client_contracts.id_customer=requests.id_customer AND client_contracts.id_address=requests.id_address WHERE ").append(str).toString();
                }
                // ORDER BY with LIMIT 1000 keeps the newest 1000 requests by req_datetime. The
                // list is re-sorted at the end, so this SQL order only decides which rows survive
                // the limit, and each later block has its own separate 1000-row cap.
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(query).append(" ORDER BY req_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    // moveToNext returns false after the last row, or at once for an empty result,
                    // and that is where the cursor is closed before leaving the loop; every block
                    // below repeats this loop shape.
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    RequestItem requestItem = new RequestItem(requestPageActivity.getBaseContext());
                    // showProducts is set before readCursor and tested after it. The preference
                    // therefore decides whether loadProducts runs, using db while it is still open
                    // inside the try.
                    requestItem.showProducts = advancedView;
                    requestItem.readCursor(rawQuery);
                    if (requestItem.showProducts) {
                        requestItem.loadProducts(db);
                    }
                    // Decimal places for display, defaulting to 2 when the preference is unset. It
                    // is assigned after readCursor and looked up again from preferences for every
                    // row.
                    requestItem.formatStyle = AppPreferences.from(requestPageActivity.getBaseContext()).getIntPreference("prefDecimalCount", 2);
                    requestItem.hidden = hideAddress;
                    result.add(requestItem);
                    RequestPageActivity requestPageActivity = this.requestPageActivity;
                    // The request totals are added onto the activity's current values, and this
                    // method never resets requestTotal, clientTotal or endLatitude. The caller must zero them before
                    // each run, or totals from earlier loads accumulate.
                    requestPageActivity.requestTotal = requestPageActivity.requestTotal + requestItem.sum;
                    RequestPageActivity requestPageActivity2 = this.requestPageActivity;
                    // clientTotal sums each request's count and endLatitude sums its weight. For
                    // two requests with count 3 and 5, clientTotal grows by 8 in this run.
                    requestPageActivity2.clientTotal = requestPageActivity2.clientTotal + requestItem.count;
                    RequestPageActivity requestPageActivity3 = this.requestPageActivity;
                    requestPageActivity3.endLatitude = requestPageActivity3.endLatitude + requestItem.weight;
                }
            }
            // From here each block tests the shared constant first and then its own type name.
            // With the constant, every block below is queried in turn.
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "payment".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    // payments.status is renamed pstatus so the table's own value survives, while
                    // the output column status becomes a label. is_send 1 gives the first label,
                    // otherwise to_send 1 gives the second, and any other row gets the third.
                    // payment_date is also exposed as req_datetime.
                    query = "SELECT payments.*, payments.status AS pstatus, (CASE is_send WHEN 1 THEN '(Отправлен)' ELSE (CASE to_send WHEN 1 THEN '(На отправку)' ELSE '(В работе)' END) END) as status, payments.payment_date as req_datetime FROM payments ";
                } else {
                    // In WHERE, status names the table's own column (the server's), not the label, so
                    // the filter compares the label's expression.
                    query = new StringBuilder().append("SELECT payments.*, payments.status AS pstatus, (CASE is_send WHEN 1 THEN '(Отправлен)' ELSE (CASE to_send WHEN 1 THEN '(На отправку)' ELSE '(В работе)' END) END) as status, payments.payment_date as req_datetime FROM payments WHERE ").append(str.replace("status", "(CASE is_send WHEN 1 THEN '(Отправлен)' ELSE '(В работе)' END)")).toString();
                }
                // Payments are ordered and capped on payment_date, the column behind their
                // req_datetime alias.
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(query).append(" ORDER BY payment_date DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    PaymentItem2 paymentItem2 = new PaymentItem2();
                    // Each payment item reads its own row. expanded is forced true for every
                    // payment loaded here.
                    paymentItem2.readFromCursor(rawQuery);
                    paymentItem2.hideAddress = hideAddress;
                    paymentItem2.expanded = true;
                    result.add(paymentItem2);
                    RequestPageActivity requestPageActivity4 = this.requestPageActivity;
                    // debtTotal also accumulates without a reset here, summing payment over all loaded
                    // payment rows.
                    requestPageActivity4.debtTotal = requestPageActivity4.debtTotal + paymentItem2.payment;
                }
            }
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "remains".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT remains.*, remains.rem_datetime as req_datetime FROM remains ";
                } else {
                    query = new StringBuilder().append("SELECT remains.*, remains.rem_datetime as req_datetime FROM remains WHERE ").append(str).toString();
                }
                // GROUP BY remains.id_remain returns one row per remain id, so rows sharing an id
                // collapse into one. GROUP BY, ORDER BY and LIMIT must be appended in that order
                // for the SQL to parse.
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY remains.id_remain").toString()).append(" ORDER BY rem_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    RemainsItem remainsItem = new RemainsItem();
                    remainsItem.readCursor(rawQuery);
                    remainsItem.hidden = hideAddress;
                    result.add(remainsItem);
                }
            }
            // The remains_report table has the same shape of query as remains, grouped on
            // id_remain and dated by rem_datetime.
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "remains_report".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT remains_report.*, remains_report.rem_datetime as req_datetime FROM remains_report ";
                } else {
                    query = new StringBuilder().append("SELECT remains_report.*, remains_report.rem_datetime as req_datetime FROM remains_report WHERE ").append(str).toString();
                }
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY remains_report.id_remain").toString()).append(" ORDER BY rem_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    RemainsReportItem remainsReportItem = new RemainsReportItem();
                    remainsReportItem.readCursor(rawQuery);
                    remainsReportItem.hidden = hideAddress;
                    result.add(remainsReportItem);
                }
            }
            // Photo reports are grouped on id_report and dated by pr_datetime, aliased as
            // req_datetime like the other tables.
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "photoreport".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT photoreports.*, photoreports.pr_datetime as req_datetime FROM photoreports ";
                } else {
                    query = new StringBuilder().append("SELECT photoreports.*, photoreports.pr_datetime as req_datetime FROM photoreports WHERE ").append(str).toString();
                }
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY photoreports.id_report").toString()).append(" ORDER BY pr_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    PhotoReportItem photoReportItem = new PhotoReportItem();
                    photoReportItem.readCursor(rawQuery);
                    photoReportItem.hidden = hideAddress;
                    result.add(photoReportItem);
                }
            }
            // From this block on, most tables are grouped on id_record and dated by
            // record_datetime.
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "writeoff".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT writeoff.*, writeoff.record_datetime as req_datetime FROM writeoff ";
                } else {
                    query = new StringBuilder().append("SELECT writeoff.*, writeoff.record_datetime as req_datetime FROM writeoff WHERE ").append(str).toString();
                }
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY writeoff.id_record").toString()).append(" ORDER BY record_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    WriteoffRecord writeoffRecord = new WriteoffRecord();
                    writeoffRecord.readCursor(rawQuery);
                    writeoffRecord.hidden = hideAddress;
                    result.add(writeoffRecord);
                }
            }
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "encashment".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT encashment.*, encashment.record_datetime as req_datetime FROM encashment ";
                } else {
                    query = new StringBuilder().append("SELECT encashment.*, encashment.record_datetime as req_datetime FROM encashment WHERE ").append(str).toString();
                }
                // Encashment rows are grouped on id_record. The total below is rebuilt from zero
                // each time this block runs.
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY encashment.id_record").toString()).append(" ORDER BY record_datetime DESC LIMIT 1000").toString(), null);
                // discountTotal is reset only when the encashment block runs. With another filter
                // type it keeps its previous value.
                requestPageActivity.discountTotal = 0.0d;
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    EncashmentItem encashmentItem = new EncashmentItem(false);
                    encashmentItem.readCursor(rawQuery);
                    encashmentItem.hidden = hideAddress;
                    result.add(encashmentItem);
                    RequestPageActivity requestPageActivity5 = this.requestPageActivity;
                    // discountTotal sums encashment payments. For two rows of 100.0 and 250.5 it
                    // ends at 350.5, because it was zeroed just before the loop.
                    requestPageActivity5.discountTotal = requestPageActivity5.discountTotal + encashmentItem.payment;
                }
            }
            // Refund rows carry no total, and only their items are added.
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "refund".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT refunds.*, refunds.record_datetime as req_datetime FROM refunds ";
                } else {
                    query = new StringBuilder().append("SELECT refunds.*, refunds.record_datetime as req_datetime FROM refunds WHERE ").append(str).toString();
                }
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY refunds.id_record").toString()).append(" ORDER BY record_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    RefundItem refundItem = new RefundItem();
                    refundItem.readCursor(rawQuery);
                    refundItem.hidden = hideAddress;
                    result.add(refundItem);
                }
            }
            // The pdz_request type reads the pdz_requests table.
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "pdz_request".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT pdz_requests.*, pdz_requests.record_datetime as req_datetime FROM pdz_requests ";
                } else {
                    query = new StringBuilder().append("SELECT pdz_requests.*, pdz_requests.record_datetime as req_datetime FROM pdz_requests WHERE ").append(str).toString();
                }
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY pdz_requests.id_record").toString()).append(" ORDER BY record_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    PdzRequestItem pdzRequestItem = new PdzRequestItem();
                    pdzRequestItem.readCursor(rawQuery);
                    pdzRequestItem.hidden = hideAddress;
                    result.add(pdzRequestItem);
                }
            }
            // The type name checked here is "passon_eqip" while the table is passon_equip, so a
            // filter selecting this block alone must use the first spelling.
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "passon_eqip".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT passon_equip.*, passon_equip.record_datetime as req_datetime FROM passon_equip ";
                } else {
                    query = new StringBuilder().append("SELECT passon_equip.*, passon_equip.record_datetime as req_datetime FROM passon_equip WHERE ").append(str).toString();
                }
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY passon_equip.id_record").toString()).append(" ORDER BY record_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    PassonEquipItem passonEquipItem = new PassonEquipItem();
                    passonEquipItem.readCursor(rawQuery);
                    passonEquipItem.hidden = hideAddress;
                    result.add(passonEquipItem);
                }
            }
            // Same spelling pattern as the block above: type "inventory_eqip" reads the
            // inventory_equip table.
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "inventory_eqip".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT inventory_equip.*, inventory_equip.record_datetime as req_datetime FROM inventory_equip ";
                } else {
                    query = new StringBuilder().append("SELECT inventory_equip.*, inventory_equip.record_datetime as req_datetime FROM inventory_equip WHERE ").append(str).toString();
                }
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY inventory_equip.id_record").toString()).append(" ORDER BY record_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    InventoryItem inventoryItem = new InventoryItem();
                    inventoryItem.readCursor(rawQuery);
                    inventoryItem.hidden = hideAddress;
                    result.add(inventoryItem);
                }
            }
            // The cust_data type reads edited_customers. These records get no hidden flag.
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "cust_data".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT edited_customers.*, edited_customers.record_datetime AS req_datetime FROM edited_customers ";
                } else {
                    query = new StringBuilder().append("SELECT edited_customers.*, edited_customers.record_datetime AS req_datetime FROM edited_customers WHERE ").append(str).toString();
                }
                String str2 = new StringBuilder().append(query).append(" GROUP BY edited_customers.id_record").toString();
                String append = new StringBuilder().append(str2).append(" ORDER BY record_datetime DESC LIMIT 1000").toString();
                // Both labels are read from array resources once, before the loop, and every
                // record built in the loop receives the same pair.
                String string = AppUtils.getString(requestPageActivity.getBaseContext(), R.array.clientEdit);
                String string2 = AppUtils.getString(requestPageActivity.getBaseContext(), R.array.clientAdd);
                Cursor rawQuery = db.database.rawQuery(append, null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    CustomerDataRecord customerDataRecord = new CustomerDataRecord(string, string2);
                    customerDataRecord.readCursor(rawQuery);
                    result.add(customerDataRecord);
                }
            }
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "multipayment".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    // The LEFT JOIN keeps payments that have no multipayment_data rows. For those,
                    // SUM yields NULL as total_price.
                    query = "SELECT multipayment.*, SUM(multipayment_data.payment) AS total_price, multipayment.record_datetime AS req_datetime FROM multipayment LEFT JOIN multipayment_data ON multipayment_data.id_record=multipayment.id_record ";
                } else {
                    query = new StringBuilder().append("SELECT multipayment.*, SUM(multipayment_data.payment) AS total_price, multipayment.record_datetime AS req_datetime FROM multipayment LEFT JOIN multipayment_data ON multipayment_data.id_record=multipayment.id_record WHERE ").append(str).toString();
                }
                // Here GROUP BY also makes SUM a per-record total rather than one total for the
                // whole table. Parts of 100 and 50 on one record give total_price 150.
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY multipayment.id_record").toString()).append(" ORDER BY record_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    MultipaymentItem multipaymentItem = new MultipaymentItem();
                    multipaymentItem.readCursor(rawQuery);
                    result.add(multipaymentItem);
                }
            }
            // Product pictures are loaded regardless of the selected document type
            {
                if ((str == null) || (str.length() <= 0)) {
                    // Picture rows in products_temp are grouped per id_record and joined to
                    // products on id_product to get a name. req_datetime is the newest
                    // picture_datetime of that record, taken by a correlated subquery. is_send is
                    // 1 only when every row in the group has is_send 1: with three pictures of
                    // which two are sent, SUM is 2 and COUNT is 3, so it is 0.
                    query = "SELECT products_temp.id_record, (SELECT MAX(p1.picture_datetime) FROM products_temp p1 WHERE p1.id_record = products_temp.id_record) AS req_datetime, products.name, SUM(products_temp.is_send) = COUNT(products_temp.is_send) AS is_send, (CASE is_send WHEN 1 THEN '(Отправлен)' ELSE '(На отправку)' END) as status FROM products_temp LEFT JOIN products ON products.id_product=products_temp.id_record WHERE id_record IS NOT NULL ";
                } else {
                    // The filter is joined with AND because this query already carries its own
                    // WHERE clause.
                    query = new StringBuilder().append("SELECT products_temp.id_record, (SELECT MAX(p1.picture_datetime) FROM products_temp p1 WHERE p1.id_record = products_temp.id_record) AS req_datetime, products.name, SUM(products_temp.is_send) = COUNT(products_temp.is_send) AS is_send, (CASE is_send WHEN 1 THEN '(Отправлен)' ELSE '(На отправку)' END) as status FROM products_temp LEFT JOIN products ON products.id_product=products_temp.id_record WHERE id_record IS NOT NULL AND ").append(str).toString();
                }
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(query).append("GROUP BY id_record ORDER BY products_temp.picture_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        // demoFlag is written on this exit, which every completed loop reaches. It
                        // repeats the type test so the supply block can reuse it.
                        demoFlag = "00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type);
                        break;
                    }
                    AddingImageRecord addingImageRecord = new AddingImageRecord();
                    addingImageRecord.readCursor(rawQuery);
                    result.add(addingImageRecord);
                }
            }
            // demoFlag stands in for the type-constant test the other blocks write inline.
            if (demoFlag || "supply".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT supply.*, supply.record_datetime as req_datetime FROM supply ";
                } else {
                    query = new StringBuilder().append("SELECT supply.*, supply.record_datetime as req_datetime FROM supply WHERE ").append(str).toString();
                }
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY supply.id_record").toString()).append(" ORDER BY record_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    SupplyItem supplyItem = new SupplyItem();
                    supplyItem.readCursor(rawQuery);
                    supplyItem.hidden = hideAddress;
                    result.add(supplyItem);
                }
            }
            // Registration forms are grouped on id_record like the blocks above.
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "reg_form".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT reg_form.*, reg_form.record_datetime as req_datetime FROM reg_form ";
                } else {
                    query = new StringBuilder().append("SELECT reg_form.*, reg_form.record_datetime as req_datetime FROM reg_form WHERE ").append(str).toString();
                }
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY reg_form.id_record").toString()).append(" ORDER BY record_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    RegFormItem regFormItem = new RegFormItem();
                    regFormItem.readCursor(rawQuery);
                    regFormItem.hidden = hideAddress;
                    result.add(regFormItem);
                }
            }
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "worksheet".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    // The LEFT JOIN keeps worksheets whose id_type has no entry in
                    // worksheet_types. Their type_name is then NULL.
                    query = "SELECT worksheet.*, worksheet_types.name AS type_name, worksheet.record_datetime as req_datetime FROM worksheet LEFT JOIN worksheet_types ON worksheet_types.id_type = worksheet.id_type ";
                } else {
                    query = new StringBuilder().append("SELECT worksheet.*, worksheet_types.name AS type_name, worksheet.record_datetime as req_datetime FROM worksheet LEFT JOIN worksheet_types ON worksheet_types.id_type = worksheet.id_type WHERE ").append(str).toString();
                }
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY worksheet.id_record").toString()).append(" ORDER BY record_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    WorksheetItem worksheetItem = new WorksheetItem();
                    worksheetItem.readCursor(rawQuery);
                    worksheetItem.hidden = hideAddress;
                    result.add(worksheetItem);
                }
            }
            // The u_vehicle type reads the vehicles_req table.
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "u_vehicle".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT vehicles_req.*, vehicles_req.record_datetime as req_datetime FROM vehicles_req ";
                } else {
                    query = new StringBuilder().append("SELECT vehicles_req.*, vehicles_req.record_datetime as req_datetime FROM vehicles_req WHERE ").append(str).toString();
                }
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY vehicles_req.id_record").toString()).append(" ORDER BY record_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    // Vehicle items follow the request pattern: showDetails is set before
                    // readCursor, and loadRows runs only if it is still true afterwards.
                    VehicleRequestItem vehicleRequestItem = new VehicleRequestItem(requestPageActivity.getBaseContext());
                    vehicleRequestItem.showDetails = advancedView;
                    vehicleRequestItem.readCursor(rawQuery);
                    if (vehicleRequestItem.showDetails) {
                        vehicleRequestItem.loadRows(db);
                    }
                    vehicleRequestItem.hidden = hideAddress;
                    result.add(vehicleRequestItem);
                }
            }
            // The dt_sheet type reads the table of the same name, grouped on id_record.
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "dt_sheet".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT dt_sheet.*, dt_sheet.record_datetime as req_datetime FROM dt_sheet ";
                } else {
                    query = new StringBuilder().append("SELECT dt_sheet.*, dt_sheet.record_datetime as req_datetime FROM dt_sheet WHERE ").append(str).toString();
                }
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY dt_sheet.id_record").toString()).append(" ORDER BY record_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    DailyTimesheetItem dailyTimesheetItem = new DailyTimesheetItem();
                    dailyTimesheetItem.readCursor(rawQuery);
                    dailyTimesheetItem.hidden = hideAddress;
                    result.add(dailyTimesheetItem);
                }
            }
            // The works type reads the works_req table.
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "works".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT works_req.*, works_req.record_datetime as req_datetime FROM works_req ";
                } else {
                    query = new StringBuilder().append("SELECT works_req.*, works_req.record_datetime as req_datetime FROM works_req WHERE ").append(str).toString();
                }
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY works_req.id_record").toString()).append(" ORDER BY record_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    WorksItem worksItem = new WorksItem();
                    worksItem.readCursor(rawQuery);
                    worksItem.hidden = hideAddress;
                    result.add(worksItem);
                }
            }
            // Merchandising rows are read the same way, with the hidden flag copied from the
            // preference.
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "merchandising".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT merchandising.*, merchandising.record_datetime as req_datetime FROM merchandising ";
                } else {
                    query = new StringBuilder().append("SELECT merchandising.*, merchandising.record_datetime as req_datetime FROM merchandising WHERE ").append(str).toString();
                }
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY merchandising.id_record").toString()).append(" ORDER BY record_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    MerchandisingItem merchandisingItem = new MerchandisingItem();
                    merchandisingItem.readCursor(rawQuery);
                    merchandisingItem.hidden = hideAddress;
                    result.add(merchandisingItem);
                }
            }
            // Registry encashment rows add nothing to discountTotal; only the encashment block
            // feeds it.
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "registry_encashment".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT registry_encashment.*, registry_encashment.record_datetime as req_datetime FROM registry_encashment ";
                } else {
                    query = new StringBuilder().append("SELECT registry_encashment.*, registry_encashment.record_datetime as req_datetime FROM registry_encashment WHERE ").append(str).toString();
                }
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY registry_encashment.id_record").toString()).append(" ORDER BY record_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    RegistryEncashmentItem registryEncashmentItem = new RegistryEncashmentItem();
                    // rate receives the decimal-count preference, default 2, before readCursor
                    // runs. The request block instead sets formatStyle after reading.
                    registryEncashmentItem.rate = AppPreferences.from(requestPageActivity.getBaseContext()).getIntPreference("prefDecimalCount", 2);
                    registryEncashmentItem.readCursor(rawQuery);
                    result.add(registryEncashmentItem);
                }
            }
            // Equipment data rows are grouped on id_record.
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "equipment_data".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT equipment_data.*, equipment_data.record_datetime as req_datetime FROM equipment_data ";
                } else {
                    query = new StringBuilder().append("SELECT equipment_data.*, equipment_data.record_datetime as req_datetime FROM equipment_data WHERE ").append(str).toString();
                }
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY equipment_data.id_record").toString()).append(" ORDER BY record_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    EquipmentDataItem equipmentDataItem = new EquipmentDataItem();
                    equipmentDataItem.readCursor(rawQuery);
                    equipmentDataItem.hidden = hideAddress;
                    result.add(equipmentDataItem);
                }
            }
            // The product_groups_data type reads the groups_data table.
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "product_groups_data".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT groups_data.*, groups_data.record_datetime as req_datetime FROM groups_data ";
                } else {
                    query = new StringBuilder().append("SELECT groups_data.*, groups_data.record_datetime as req_datetime FROM groups_data WHERE ").append(str).toString();
                }
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY groups_data.id_record").toString()).append(" ORDER BY record_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    GroupDataItem groupDataItem = new GroupDataItem();
                    groupDataItem.readCursor(rawQuery);
                    groupDataItem.hidden = hideAddress;
                    result.add(groupDataItem);
                }
            }
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "receiptpayment".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT receiptpayment.*, receiptpayment.record_datetime AS req_datetime FROM receiptpayment  ";
                } else {
                    query = new StringBuilder().append("SELECT receiptpayment.*, receiptpayment.record_datetime AS req_datetime FROM receiptpayment  WHERE ").append(str).toString();
                }
                // GROUP BY and ORDER BY are appended in one step here, giving the same clause
                // order as the other blocks.
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(query).append(" GROUP BY receiptpayment.id_record ORDER BY record_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    ReceiptPaymentRecord receiptPaymentRecord = new ReceiptPaymentRecord();
                    receiptPaymentRecord.readCursor(rawQuery);
                    result.add(receiptPaymentRecord);
                }
            }
            // The matching_expired_debt block is the last table read. Its items get no hidden
            // flag.
            if ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "matching_expired_debt".equals(requestPageActivity.filter.type)) {
                if ((str == null) || (str.length() <= 0)) {
                    query = "SELECT matching_expired_debt.*, matching_expired_debt.record_datetime AS req_datetime FROM matching_expired_debt ";
                } else {
                    query = new StringBuilder().append("SELECT matching_expired_debt.*, matching_expired_debt.record_datetime AS req_datetime FROM matching_expired_debt WHERE ").append(str).toString();
                }
                Cursor rawQuery = db.database.rawQuery(new StringBuilder().append(new StringBuilder().append(query).append(" GROUP BY matching_expired_debt.id_record").toString()).append(" ORDER BY record_datetime DESC LIMIT 1000").toString(), null);
                while (true) {
                    if (!rawQuery.moveToNext()) {
                        rawQuery.close();
                        break;
                    }
                    ExpiredDebtItem expiredDebtItem = new ExpiredDebtItem();
                    expiredDebtItem.readCursor(rawQuery);
                    result.add(expiredDebtItem);
                }
            }
            Log.v("RequestPageActivity", "=== loading data finished.");
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            Log.v("RequestPageActivity", "Error load data " + e.getMessage());
            AppUtils.writeLog("RequestPageActivity: Error load data: " + e.getMessage());
        } finally {
            // Closing here releases the database before the in-memory grouping and sorting, which
            // no longer need it.
            db.close();
        }
        // documentCount is taken before the day headers are added, so it counts documents only.
        requestPageActivity.documentCount = result.size();
        Log.v("RequestPageActivity", "=== groups add started.");
        // One group header per day, keyed by the end of that day in seconds
        ArrayList arrayList = new ArrayList();
        // Only documents are in result at this point, because the headers are appended after this
        // loop.
        Iterator it = result.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ListItem listItem = (ListItem) it.next();
            // getId() is treated as seconds since the epoch, hence the multiply by 1000. The L
            // suffix makes that multiplication long, so large ids do not overflow int.
            Date date = new Date(listItem.getId() * 1000L);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Fields 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND, so the time moves
            // to 23:59:59 of the same local day. In a UTC zone, getId() 90000 (one day and one
            // hour) becomes 86400 + 86399 = 172799.
            calendar.set(11, 23);
            calendar.set(12, 59);
            calendar.set(13, 59);
            // Milliseconds are never reset, and this division drops them, so every item of one day
            // yields the same second value.
            long timeInMillis = calendar.getTimeInMillis() / 1000;
            // contains skips repeats, so two items on the same day produce one key. It is a linear
            // scan of the keys for each item.
            if (!arrayList.contains(Long.valueOf(timeInMillis))) {
                arrayList.add(Long.valueOf(timeInMillis));
            }
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            long longValue = ((Long) it2.next()).longValue();
            // Each header carries its day-end key as timestamp. Because it is added after
            // documentCount was set, it does not affect that count.
            DateGroupItem dateGroupItem = new DateGroupItem();
            dateGroupItem.timestamp = longValue;
            dateGroupItem.formatDate(null);
            result.add(dateGroupItem);
        }
        Log.v("RequestPageActivity", "=== groups add finished.");
        Log.v("RequestPageActivity", "=== sorting data started.");
        // Documents and headers are put into one order by ItemComparator. Where a header lands
        // relative to its day's items depends on that comparator, not on this method.
        Collections.sort(result, new ItemComparator());
        Log.v("RequestPageActivity", "=== sorting data finished.");
        return result;
    }
}
