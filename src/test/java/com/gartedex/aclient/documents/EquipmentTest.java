package com.gartedex.aclient.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Equipment documents (pass-on/return, inventory, equipment data) opened through the router. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentTest {

    private AClientApp app;

    @Before
    public void setUp() {
        app = (AClientApp) RuntimeEnvironment.getApplication();
        assertTrue(app.initDatabase());
        exec("INSERT INTO customers (id_customer, name) VALUES ('c1', 'ООО Ромашка')");
        exec("INSERT INTO address (id_address, id_customer, address) VALUES ('a1', 'c1', 'ул. Мира, 1')");
        exec("INSERT INTO equipment (id_equipment, name, id_equip_type) VALUES ('e1', 'Холодильник Bosch', 't1')");
        exec("INSERT INTO equipment (id_equipment, name, id_equip_type) VALUES ('e2', 'Витрина малая', 't1')");
        exec("INSERT INTO customers_equipment (id_customer, id_address, id_equipment) VALUES ('c1', 'a1', 'e2')");
    }

    @Test
    public void passOnEquipmentWithPriceIsSaved() {
        Activity doc = open("passon_eqip");
        ListView list = doc.findViewById(R.id.lvEqipSelected);
        assertEquals(2, list.getAdapter().getCount());
        int pos = positionOf(list, "Холодильник Bosch");
        View row = list.getAdapter().getView(pos, null, list);
        row.findViewById(R.id.cbCheckedItem).performClick();
        row.findViewById(R.id.btnChangeItem).performClick();
        AlertDialog price = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(price).getView()).setText("1500,5");
        price.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        doc.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Сохранить изменения в заявке?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFinishing(doc);
        assertEquals("1|ООО Ромашка", query("SELECT type || '|' || name FROM passon_equip WHERE id_customer='c1'"));
        assertEquals("e1|1500.5", query("SELECT id_equipment || '|' || price FROM passon_equip_data"));
    }

    @Test
    public void returnModeListsOnlyEquipmentAtTheAddress() {
        Activity doc = open("passon_eqip");
        doc.findViewById(R.id.rbReturn).performClick();
        ListView list = doc.findViewById(R.id.lvEqipSelected);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, positionOf(list, "Витрина малая"));
    }

    @Test
    public void inventoryParametersOfEquipmentAreSaved() {
        exec("INSERT INTO equipment_params (id_equip_type, id_param, label, type) VALUES ('t1', 'p1', 'Температура', 'NUMBER')");
        Activity doc = open("inventory_eqip");
        ListView list = doc.findViewById(R.id.lvEqipSelected);
        int pos = positionOf(list, "Витрина малая");
        assertEquals("equipment at the address comes first", 0, pos);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);

        Intent paramsIntent = shadowOf(doc).getNextStartedActivityForResult().intent;
        Activity params = build(paramsIntent);
        EditText value = (EditText) findEditText(params.findViewById(R.id.layoutParams));
        value.setText("4");
        params.onBackPressed();
        shadowOf(doc).receiveResult(paramsIntent, shadowOf(params).getResultCode(), null);

        shadowOf(doc).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(doc);
        assertEquals("e2|p1|4", query("SELECT d.id_equipment || '|' || d.id_param || '|' || d.value FROM inventory_equip_data d"
                + " JOIN inventory_equip h ON h.id_record=d.id_record WHERE h.id_customer='c1'"));
    }

    @Test
    public void equipmentDataValuesAreSaved() {
        exec("INSERT INTO equipment_data_params (id_param, label, type, flag) VALUES ('d1', 'Серийный номер', 'NUMBER', -1)");
        Activity doc = open("equipment_data");
        ListView list = doc.findViewById(R.id.lvEqipSelected);
        int pos = positionOf(list, "Холодильник Bosch");
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);

        Intent paramsIntent = shadowOf(doc).getNextStartedActivityForResult().intent;
        Activity params = build(paramsIntent);
        ((EditText) findEditText(params.findViewById(R.id.layoutParams))).setText("12345");
        params.onBackPressed();
        assertEquals(101, shadowOf(params).getResultCode());
        shadowOf(doc).receiveResult(paramsIntent, 101, null);

        doc.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFinishing(doc);
        assertEquals("e1|d1|12345", query("SELECT d.id_equipment || '|' || d.id_param || '|' || d.value FROM equipment_data_data d"
                + " JOIN equipment_data h ON h.id_record=d.id_record WHERE h.id_customer='c1'"));
    }

    @Test
    public void inventoryReopenedDropsTheValuesOfALongPressedEquipment() {
        exec("INSERT INTO inventory_equip (id_record, id_customer, id_address, status, record_datetime) VALUES ('i1', 'c1', 'a1', '(В работе)', '2026-12-01 10:00')");
        exec("INSERT INTO inventory_equip_data (id_record, id_equipment, id_param, value) VALUES ('i1', 'e1', 'p1', '4')");
        Intent intent = DocumentsActivity.createDocumentIntent(app, "inventory_eqip");
        intent.putExtra("idDocument", "i1");
        Activity doc = build(intent);
        ListView list = doc.findViewById(R.id.lvEqipSelected);
        assertEquals("the inventoried equipment comes first", 0, positionOf(list, "Холодильник Bosch"));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Удалить инвентаризацию \n'Холодильник Bosch'?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        doc.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFinishing(doc);
        assertEquals("0", query("SELECT COUNT(*) FROM inventory_equip_data WHERE id_record='i1'"));
        assertEquals("1", query("SELECT COUNT(*) FROM inventory_equip WHERE id_record='i1'"));
    }

    @Test
    public void equipmentDataSearchKeepsTheNamesWithTheWordsInOrder() {
        Activity doc = open("equipment_data");
        ListView list = doc.findViewById(R.id.lvEqipSelected);
        ((EditText) doc.findViewById(R.id.etFindFilter)).setText("Холод bosch");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, positionOf(list, "Холодильник Bosch"));
        ((EditText) doc.findViewById(R.id.etFindFilter)).setText("bosch холод");
        assertEquals(0, list.getAdapter().getCount());
        doc.findViewById(R.id.buttClearFilter).performClick();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void inventorySearchTakesABracketAsText() {
        exec("INSERT INTO equipment (id_equipment, name, id_equip_type) VALUES ('e3', 'Витрина (большая)', 't1')");
        exec("INSERT INTO customers_equipment (id_customer, id_address, id_equipment) VALUES ('c1', 'a1', 'e3')");
        Activity doc = open("inventory_eqip");
        ListView list = doc.findViewById(R.id.lvEqipSelected);
        ((EditText) doc.findViewById(R.id.etFindFilter)).setText("витрина (");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, positionOf(list, "Витрина (большая)"));
    }

    @Test
    public void savedPassOnSwitchedToReturnDiscardsItsLines() {
        exec("INSERT INTO passon_equip (id_record, id_customer, id_address, type, status, record_datetime) VALUES ('po1', 'c1', 'a1', 1, '(В работе)', '2026-12-01 10:00')");
        exec("INSERT INTO passon_equip_data (id_record_data, id_record, id_equipment, price) VALUES ('x1', 'po1', 'e1', 1500)");
        Intent intent = DocumentsActivity.createDocumentIntent(app, "passon_eqip");
        intent.putExtra("idDocument", "po1");
        Activity doc = build(intent);
        doc.findViewById(R.id.rbReturn).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Все изменения будут отменены?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", query("SELECT COUNT(*) FROM passon_equip_data WHERE id_record='po1'"));
        ListView list = doc.findViewById(R.id.lvEqipSelected);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.cbCheckedItem).performClick();

        shadowOf(doc).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(doc);
        assertEquals("0|e2", query("SELECT h.type || '|' || d.id_equipment FROM passon_equip h JOIN passon_equip_data d ON d.id_record=h.id_record WHERE h.id_record='po1'"));
    }

    // --- helpers ---

    private Activity open(String type) {
        Intent intent = DocumentsActivity.createDocumentIntent(app, type);
        assertNotNull(intent);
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

    private static int positionOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (containsText(list.getAdapter().getView(i, null, list), text)) return i;
        }
        return -1;
    }

    private static boolean containsText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (containsText(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    private static View findEditText(View v) {
        if (v instanceof EditText) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findEditText(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void waitFinishing(Activity a) {
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
            idle();
        }
        assertTrue("the document closes after saving", a.isFinishing());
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
