package com.gartedex.aclient.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.gartedex.aclient.Shown.shown;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.external.CustomClasses.BluetoothScanner;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.R;
import com.gartedex.aclient.documents.supply.SupplyItemActivity;
import com.gartedex.aclient.documents.writeoff.WriteOffParamsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Stock documents (stock count, assortment report, write-off, refund, supply, registration forms) opened
 * through the router; their lines are picked in the list each opens through the category tree.
 */
@RunWith(RobolectricTestRunner.class)
public class StockDocumentsTest {

    private AClientApp app;

    @Before
    public void setUp() {
        app = (AClientApp) RuntimeEnvironment.getApplication();
        assertTrue(app.initDatabase());
        // the scanner the splash screen sets up; the product lists listen to it
        app.bluetoothScanner = new BluetoothScanner(app, false);
        exec("INSERT INTO customers (id_customer, name, name_lower) VALUES ('c1', 'ООО Ромашка', 'ооо ромашка')");
        exec("INSERT INTO address (id_address, id_customer, address) VALUES ('a1', 'c1', 'ул. Мира, 1')");
        exec("INSERT INTO categories (id_category, id_parent, name) VALUES ('g1', '00000000-0000-0000-0000-000000000000', 'Напитки')");
        exec("INSERT INTO products (id_product, name, name_lower, id_category) VALUES ('p1', 'Сок яблочный', 'сок яблочный', 'g1')");
    }

    @Test
    public void stockCountIsPickedInTheListAndSaved() {
        Activity remains = open("remains");
        remains.findViewById(R.id.btnRemainsChoice).performClick();
        Activity list = listThroughTree(remains, 2);
        View row = row(list, R.id.lvProductList, 0);
        row.findViewById(R.id.btnAddItem).performClick();
        row.findViewById(R.id.btnAddItem).performClick();
        row.findViewById(R.id.btnAddItem).performClick();
        backToDocument(list, remains);
        ListView lines = remains.findViewById(R.id.lvRemainsSelected);
        assertEquals(1, lines.getAdapter().getCount());
        shadowOf(remains).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(remains);
        assertEquals("p1;2.0;c1", query("SELECT d.id_product || ';' || d.count || ';' || r.id_customer FROM remain_data d JOIN remains r ON r.id_remain=d.id_remain"));
        assertEquals("0", query("SELECT COUNT(*) FROM temp_remain_data"));
    }

    @Test
    public void stockCountCancelledDropsTheNewDocument() {
        Activity remains = open("remains");
        assertEquals("1", query("SELECT COUNT(*) FROM remains"));
        shadowOf(remains).clickMenuItem(R.id.itCancelRequest);
        assertTrue(remains.isFinishing());
        assertEquals("0", query("SELECT COUNT(*) FROM remains"));
    }

    @Test
    public void sentStockCountOpensLocked() {
        exec("INSERT INTO remains (id_remain, id_customer, id_address, status, rem_datetime) VALUES ('r1', 'c1', 'a1', '(Отправлен)', '2026-12-01 10:00')");
        exec("INSERT INTO remain_data (id_remain_data, id_remain, id_product, count) VALUES ('rd1', 'r1', 'p1', 5)");
        Intent intent = DocumentsActivity.createDocumentIntent(app, "remains");
        intent.putExtra("idDocument", "r1");
        Activity remains = build(intent);
        assertEquals(View.GONE, remains.findViewById(R.id.btnRemainsChoice).getVisibility());
        View line = row(remains, R.id.lvRemainsSelected, 0);
        assertEquals(View.GONE, line.findViewById(R.id.btnAddItem).getVisibility());
        assertEquals("5.00  шт.", ((TextView) line.findViewById(R.id.tvCount)).getText().toString());
    }

    @Test
    public void assortmentReportAsksItsParametersBeforeSaving() {
        exec("INSERT INTO remains_params (id_param, label, type) VALUES ('q1', 'Выкладка', 'NUMBER')");
        Activity report = open("remains_report");
        assertEquals("1", query("SELECT COUNT(*) FROM remains_report WHERE id_customer='c1'"));
        shadowOf(report).clickMenuItem(R.id.itSaveRequest);
        Intent params = shadowOf(report).getNextStartedActivity();
        assertEquals("com.gartedex.aclient.documents.remains.RemainsParamsActivity", params.getComponent().getClassName());
        assertEquals(query("SELECT id_remain FROM remains_report"), params.getStringExtra("id_request"));
        assertFalse(report.isFinishing());
        Activity form = build(params);
        ((TextView) form.findViewById(200)).setText("5");
        form.findViewById(R.id.btnSaveDocument).performClick();
        assertTrue(form.isFinishing());
        shadowOf(report).receiveResult(params, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFinishing(report);
        assertEquals("5", query("SELECT value FROM remains_params_data WHERE id_param='q1' AND id_record='" + params.getStringExtra("id_request") + "'"));
        assertEquals("1", query("SELECT COUNT(*) FROM remains_report"));
    }

    @Test
    public void cancelledWriteOffRefundAndSupplyLeaveNoDocument() {
        String[][] docs = {{"writeoff", "writeoff"}, {"refund", "refunds"}, {"supply", "supply"}};
        for (String[] doc : docs) {
            Activity a = open(doc[0]);
            assertEquals(doc[0], "1", query("SELECT COUNT(*) FROM " + doc[1]));
            shadowOf(a).clickMenuItem(R.id.itCancelRequest);
            assertTrue(doc[0], a.isFinishing());
            assertEquals(doc[0], "0", query("SELECT COUNT(*) FROM " + doc[1]));
        }
    }

    @Test
    public void writeOffIsPickedInTheListAndSaved() {
        Activity writeoff = open("writeoff");
        writeoff.findViewById(R.id.btnWriteChoice).performClick();
        Activity list = listThroughTree(writeoff, 3);
        View row = row(list, R.id.lvProductList, 0);
        row.findViewById(R.id.btnAddItem).performClick();
        row.findViewById(R.id.btnAddItem).performClick();
        backToDocument(list, writeoff);
        assertEquals(1, ((ListView) writeoff.findViewById(R.id.lvWriteoffSelected)).getAdapter().getCount());
        shadowOf(writeoff).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(writeoff);
        assertEquals("p1;2.0", query("SELECT id_product || ';' || count FROM writeoff_data"));
    }

    @Test
    public void writeOffIsSavedWithTheParamsFilledFromTheSaveQuestion() {
        exec("INSERT INTO writeoff_params (id_param, label, type) VALUES ('w1', 'Причина', 'TEXT')");
        Activity writeoff = open("writeoff");
        String id = query("SELECT id_record FROM writeoff");
        writeoff.findViewById(R.id.btnWriteChoice).performClick();
        Activity list = listThroughTree(writeoff, 3);
        row(list, R.id.lvProductList, 0).findViewById(R.id.btnAddItem).performClick();
        backToDocument(list, writeoff);
        shadowOf(writeoff).clickMenuItem(R.id.itSaveRequest);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Заполнить дополнительные параметры документа?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(writeoff).getNextStartedActivity();
        assertEquals(WriteOffParamsActivity.class.getName(), intent.getComponent().getClassName());
        Activity params = build(intent);
        ((TextView) params.findViewById(200)).setText("Брак");
        params.findViewById(R.id.btnSaveDocument).performClick();
        waitFinishing(params);
        assertEquals("Брак", query("SELECT value FROM writeoff_params_data WHERE id_record='" + id + "' AND id_param='w1'"));
        shadowOf(writeoff).receiveResult(intent, shadowOf(params).getResultCode(), shadowOf(params).getResultIntent());
        waitFinishing(writeoff);
        assertEquals("p1;1.0", query("SELECT id_product || ';' || count FROM writeoff_data WHERE id_record='" + id + "'"));
    }

    @Test
    public void writeOffListRefusesACountOffTheMultiplicity() {
        // the server's value 2: the second multiplicity (min_count2) is the step and the check
        exec("UPDATE products SET min_count=6, min_count2=3 WHERE id_product='p1'");
        DatabaseHelper.putParam(app, "prefEnableWriteOffMultiplicity", 2, Integer.class);
        Activity writeoff = open("writeoff");
        writeoff.findViewById(R.id.btnWriteChoice).performClick();
        Activity list = listThroughTree(writeoff, 3);
        row(list, R.id.lvProductList, 0).findViewById(R.id.btnChangeItem).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("7");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        list.onBackPressed();
        idle();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Сок яблочный\nТребуемая кратность количества 3.00", shadowOf(refused).getMessage().toString());
        assertFalse(list.isFinishing());
        assertEquals("0", query("SELECT COUNT(*) FROM temp_writeoff_data"));
    }

    @Test
    public void refundOfTheChosenTypeIsSaved() {
        exec("INSERT INTO refund_type (id_record, name) VALUES ('t1', 'Брак')");
        exec("INSERT INTO debt_unpaid (_id, id_customer, name, record_datetime, dsum) VALUES ('d1', 'c1', 'Реализация 15', '2026-12-01 10:00', 1500)");
        Activity refund = open("refund");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Брак", ((TextView) refund.findViewById(R.id.tvRefundDocType)).getText().toString());
        refund.findViewById(R.id.btnChoice).performClick();
        Activity list = listThroughTree(refund, 5);
        View row = row(list, R.id.lvProductList, 0);
        row.findViewById(R.id.btnAddItem).performClick();
        row.findViewById(R.id.btnAddItem).performClick();
        backToDocument(list, refund);
        refund.findViewById(R.id.btnRefundDocuments).performClick();
        idle();
        ListView basis = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        basis.performItemClick(basis.getAdapter().getView(0, null, basis), 0, 0);
        shadowOf(refund).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(refund);
        assertEquals("t1;d1", query("SELECT type || ';' || idDocument FROM refunds WHERE id_customer='c1'"));
        assertEquals("p1;2.0;t1", query("SELECT id_product || ';' || count || ';' || r_type FROM refunds_data"));
    }

    @Test
    public void refundLineWithoutRequiredTypeIsNotTaken() {
        DatabaseHelper.putParam(app, "prefRefundTypeRequired", true, Boolean.class);
        DatabaseHelper.putParam(app, "prefGlobalRefundTypeDisable", true, Boolean.class);
        Activity refund = open("refund");
        refund.findViewById(R.id.btnChoice).performClick();
        Activity list = listThroughTree(refund, 5);
        row(list, R.id.lvProductList, 0).findViewById(R.id.btnAddItem).performClick();
        list.onBackPressed();
        waitFinishing(list);
        assertEquals("0", query("SELECT COUNT(*) FROM temp_refunds_data"));
    }

    @Test
    public void supplyLineWithPriceIsSavedWithItsSum() {
        Activity supply = open("supply");
        supply.findViewById(R.id.btnChoice).performClick();
        Activity list = listThroughTree(supply, 6);
        ((ListView) list.findViewById(R.id.lvProductList)).performItemClick(row(list, R.id.lvProductList, 0), 0, 0);
        Intent itemIntent = shadowOf(list).getNextStartedActivity();
        SupplyItemActivity item = (SupplyItemActivity) build(itemIntent);
        EditText count = item.findViewById(R.id.etCountValue);
        EditText price = item.findViewById(R.id.etPriceValue);
        count.performClick();
        count.setText("3");
        price.performClick();
        price.setText("12.5");
        assertEquals("37.50", ((EditText) item.findViewById(R.id.etSumValue)).getText().toString());
        item.findViewById(R.id.btnOk).performClick();
        ShadowActivity shadowItem = shadowOf(item);
        shadowOf(list).receiveResult(itemIntent, shadowItem.getResultCode(), shadowItem.getResultIntent());
        backToDocument(list, supply);
        assertEquals("37.50", ((TextView) supply.findViewById(R.id.tvSummTotal)).getText().toString());
        supply.findViewById(R.id.btnSaveDocument).performClick();
        waitFinishing(supply);
        assertEquals("p1;3.0;12.5;37.5", query("SELECT id_product || ';' || count || ';' || price || ';' || req_sum FROM supply_data"));
        assertEquals("37.5", query("SELECT req_sum FROM supply"));
    }

    @Test
    public void supplyTakesTheMasterStorageAndTheOneChosenFromTheMenu() {
        exec("INSERT INTO storage (id_storage, name, master) VALUES ('s1', 'Основной', 1)");
        exec("INSERT INTO storage (id_storage, name, master) VALUES ('s2', 'Резерв', 0)");
        Activity supply = open("supply");
        TextView label = supply.findViewById(R.id.tvStorageLabel);
        assertEquals("Основной", label.getText().toString());
        assertEquals("s1", query("SELECT id_storage FROM supply"));
        shadowOf(supply).clickMenuItem(R.id.itStorage);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Резерв", label.getText().toString());
        assertEquals("s2", query("SELECT id_storage FROM supply"));
    }

    @Test
    public void deletingASupplyLineDropsItsSerials() {
        exec("UPDATE products SET product_type=1 WHERE id_product='p1'");
        exec("INSERT INTO supply (id_record, id_customer, id_address, status, record_datetime) VALUES ('s9', 'c1', 'a1', '(В работе)', '2026-12-01 10:00')");
        exec("INSERT INTO supply_data (id_record_data, id_record, id_product, count, price, req_sum) VALUES ('sd1', 's9', 'p1', 1, 10, 10)");
        exec("INSERT INTO serial_supply_data (id_record, id_product, id_serial) VALUES ('s9', 'p1', 'S100')");
        Intent intent = DocumentsActivity.createDocumentIntent(app, "supply");
        intent.putExtra("idDocument", "s9");
        Activity supply = build(intent);
        ListView lines = supply.findViewById(R.id.lvSelectedItem);
        assertEquals(1, lines.getAdapter().getCount());
        lines.getOnItemLongClickListener().onItemLongClick(lines, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, lines.getAdapter().getCount());
        shadowOf(supply).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(supply);
        assertEquals("0", query("SELECT COUNT(*) FROM supply_data"));
        assertEquals("0", query("SELECT COUNT(*) FROM serial_supply_data"));
    }

    @Test
    public void settingOneSupplyLineToZeroKeepsTheOtherLinesEdit() {
        exec("INSERT INTO products (id_product, name, name_lower, id_category) VALUES ('p2', 'Сок вишнёвый', 'сок вишнёвый', 'g1')");
        exec("INSERT INTO supply (id_record, id_customer, id_address, status, record_datetime) VALUES ('s9', 'c1', 'a1', '(В работе)', '2026-12-01 10:00')");
        exec("INSERT INTO supply_data (id_record_data, id_record, id_product, count, price, req_sum) VALUES ('sd1', 's9', 'p1', 1, 10, 10)");
        exec("INSERT INTO supply_data (id_record_data, id_record, id_product, count, price, req_sum) VALUES ('sd2', 's9', 'p2', 2, 10, 20)");
        Intent intent = DocumentsActivity.createDocumentIntent(app, "supply");
        intent.putExtra("idDocument", "s9");
        Activity supply = build(intent);
        ListView lines = supply.findViewById(R.id.lvSelectedItem);
        String[][] edits = {{"p1", "5"}, {"p2", "0"}};          // line 1 edited, then line 2 set to zero
        for (int i = 0; i < edits.length; i++) {
            lines.performItemClick(row(supply, R.id.lvSelectedItem, i), i, 0);
            Intent itemIntent = shadowOf(supply).getNextStartedActivity();
            assertEquals(edits[i][0], itemIntent.getStringExtra("id_product"));
            Activity item = build(itemIntent);
            ((EditText) item.findViewById(R.id.etCountValue)).setText(edits[i][1]);
            item.findViewById(R.id.btnOk).performClick();
            shadowOf(supply).receiveResult(itemIntent, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        }
        assertEquals(1, lines.getAdapter().getCount());
        shadowOf(supply).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(supply);
        assertEquals("p1;5.0", query("SELECT id_product || ';' || count FROM supply_data"));
    }

    @Test
    public void supplyAndRegFormKeepTheCurrentLocation() {
        Intent fix = new Intent("com.gartedex.aclient").putExtra("event", 0).putExtra("id_gps", 42);
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(fix);
        assertEquals("42", app.getLocationId());
        Activity supply = open("supply");
        supply.findViewById(R.id.btnSaveDocument).performClick();
        waitFinishing(supply);
        assertEquals("42", query("SELECT id_location FROM supply"));
        Activity regForm = open("reg_form");
        regForm.findViewById(R.id.btnSaveDocument).performClick();
        waitFinishing(regForm);
        assertEquals("42", query("SELECT id_location FROM reg_form"));
    }

    @Test
    public void stockCountSavedWithoutAFixKeepsItsStoredLocation() {
        exec("INSERT INTO remains (id_remain, id_customer, id_address, status, rem_datetime, id_location) VALUES ('r1', 'c1', 'a1', '(В работе)', '2026-12-01 10:00', '7')");
        Intent intent = DocumentsActivity.createDocumentIntent(app, "remains");
        intent.putExtra("idDocument", "r1");
        Activity remains = build(intent);
        shadowOf(remains).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(remains);
        assertEquals("7", query("SELECT id_location FROM remains WHERE id_remain='r1'"));
    }

    @Test
    public void regFormCountsAreSavedAndCancelLeavesNothing() {
        Activity regForm = open("reg_form");
        regForm.findViewById(R.id.btnChoice).performClick();
        Activity list = listThroughTree(regForm, 7);
        View row = row(list, R.id.lvProductList, 0);
        row.findViewById(R.id.btnAddItem).performClick();
        row.findViewById(R.id.btnAddItem).performClick();
        backToDocument(list, regForm);
        assertEquals("1.00", ((TextView) regForm.findViewById(R.id.tvCountTotal)).getText().toString());
        regForm.findViewById(R.id.btnSaveDocument).performClick();
        waitFinishing(regForm);
        assertEquals("p1;1.0", query("SELECT id_product || ';' || count FROM reg_form_data"));
        assertEquals("1", query("SELECT count FROM reg_form"));

        Activity second = open("reg_form");
        assertEquals("2", query("SELECT COUNT(*) FROM reg_form"));
        shadowOf(second).clickMenuItem(R.id.itCancelRequest);
        assertTrue(second.isFinishing());
        assertEquals("1", query("SELECT COUNT(*) FROM reg_form"));
    }

    @Test
    public void supplySerialsPickedForAProductAreSavedWithIt() {
        exec("UPDATE products SET product_type=1 WHERE id_product='p1'");
        exec("INSERT INTO serial_numbers (id_serial, id_product, id_customer) VALUES ('S100', 'p1', '')");
        Activity supply = open("supply");
        supply.findViewById(R.id.btnChoice).performClick();
        Activity list = listThroughTree(supply, 6);
        ((ListView) list.findViewById(R.id.lvProductList)).performItemClick(row(list, R.id.lvProductList, 0), 0, 0);
        Intent itemIntent = shadowOf(list).getNextStartedActivity();
        Activity item = build(itemIntent);
        item.findViewById(R.id.btnSerialSelect).performClick();
        pickFirstSerial(item);
        assertEquals("1.00", ((EditText) item.findViewById(R.id.etCountValue)).getText().toString());
        item.findViewById(R.id.btnOk).performClick();
        shadowOf(list).receiveResult(itemIntent, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        backToDocument(list, supply);
        supply.findViewById(R.id.btnSaveDocument).performClick();
        waitFinishing(supply);
        assertEquals("p1;1.0", query("SELECT id_product || ';' || count FROM supply_data"));
        assertEquals("S100;p1", query("SELECT id_serial || ';' || id_product FROM serial_supply_data"));
    }

    @Test
    public void regFormActivatesTheCustomersSerial() {
        exec("UPDATE products SET product_type=1 WHERE id_product='p1'");
        exec("INSERT INTO serial_numbers (id_serial, id_product, id_customer) VALUES ('S7', 'p1', 'c1')");
        Activity regForm = open("reg_form");
        regForm.findViewById(R.id.btnChoice).performClick();
        Activity list = listThroughTree(regForm, 7);
        ((ListView) list.findViewById(R.id.lvProductList)).performItemClick(row(list, R.id.lvProductList, 0), 0, 0);
        pickFirstSerial(list);
        backToDocument(list, regForm);
        regForm.findViewById(R.id.btnSaveDocument).performClick();
        waitFinishing(regForm);
        assertEquals("p1;1.0", query("SELECT id_product || ';' || count FROM reg_form_data"));
        assertEquals("S7;p1", query("SELECT id_serial || ';' || id_product FROM serial_active_data"));
    }

    // --- helpers ---

    /** The serial picker the screen started: tick the first serial, leave saving, hand the count back. */
    private void pickFirstSerial(Activity owner) {
        Intent intent = shadowOf(owner).getNextStartedActivity();
        Activity serials = build(intent);
        ((ListView) serials.findViewById(R.id.lvSerials)).performItemClick(row(serials, R.id.lvSerials, 0), 0, 0);
        serials.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(serials.isFinishing());
        shadowOf(owner).receiveResult(intent, shadowOf(serials).getResultCode(), shadowOf(serials).getResultIntent());
    }

    private Intent treeIntent;
    private Activity tree;

    /** Opens the category tree the document started; with one category it goes straight to the document's product list. */
    private Activity listThroughTree(Activity document, int mode) {
        treeIntent = shadowOf(document).getNextStartedActivity();
        assertEquals(mode, treeIntent.getIntExtra("mode", 0));
        tree = build(treeIntent);
        Intent list = null;
        for (int i = 0; i < 250 && list == null; i++) {
            sleep();
            idle();
            list = shadowOf(tree).getNextStartedActivity();
        }
        assertNotNull("the tree opens the product list", list);
        return build(list);
    }

    /** Back on the list (it saves its lines), then back on the tree, which hands the list's result to the document. */
    private void backToDocument(Activity list, Activity document) {
        list.onBackPressed();
        waitFinishing(list);
        shadowOf(tree).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        for (int i = 0; i < 5 && !tree.isFinishing(); i++)
            tree.onBackPressed();
        assertTrue(tree.isFinishing());
        shadowOf(document).receiveResult(treeIntent, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
        idle();
    }

    private View row(Activity a, int listId, int position) {
        ListView list = shown((ListView) a.findViewById(listId));
        return shown(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    private Activity open(String type) {
        Intent intent = DocumentsActivity.createDocumentIntent(app, type);
        intent.putExtra("id_customer", "c1");
        intent.putExtra("id_address", "a1");
        intent.putExtra("customerName", "ООО Ромашка");
        intent.putExtra("addressName", "ул. Мира, 1");
        return build(intent);
    }

    @SuppressWarnings("unchecked")
    private Activity build(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void sleep() {
        try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    private void waitFinishing(Activity a) {
        for (int i = 0; i < 250 && !a.isFinishing(); i++) {
            sleep();
            idle();
        }
        assertTrue("the screen closes", a.isFinishing());
    }

    private void exec(String sql) {
        BaseDatabase db = new DatabaseHelper(app);
        try {
            db.openDefault();
            db.database.execSQL(sql);
        } finally {
            db.close();
        }
    }

    private String query(String sql) {
        BaseDatabase db = new DatabaseHelper(app);
        try {
            db.openDefault();
            Cursor c = db.database.rawQuery(sql, null);
            String v = c.moveToFirst() ? c.getString(0) : null;
            c.close();
            return v;
        } finally {
            db.close();
        }
    }
}
