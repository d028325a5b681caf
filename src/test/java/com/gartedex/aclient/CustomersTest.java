package com.gartedex.aclient;

import static com.gartedex.aclient.Shown.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.external.CustomClasses.SimpleDrawView;
import com.gartedex.aclient.documents.DocumentsActivity;
import com.syravio.androidfilebrowser.FileBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Customers: the Customers tab, new customer, card, data form, picker, delivery objects, manual list. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

    private static final String NO_ADDRESS = "00000000-0000-0000-0000-000000000000";

    @Before
    public void seed() {
        ((AClientApp) RuntimeEnvironment.getApplication()).initDatabase();
        // FileProvider keeps the folders of the first test that used it; each test has its own
        ((java.util.Map) org.robolectric.util.ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        sql("INSERT INTO customers(id_customer,name,name_lower,status,color,balance) VALUES('c1','Альфа','альфа','VIP','-65536',12.5)");
        sql("INSERT INTO customers(id_customer,name,name_lower) VALUES('c2','Бета','бета')");
        sql("INSERT INTO address(id_address,id_customer,address) VALUES('a1','c1','ул. Первая 1')");
        sql("INSERT INTO address(id_address,id_customer,address) VALUES('a2','c2','ул. Вторая 2')");
        sql("INSERT INTO address(id_address,id_customer,address) VALUES('a3','c2','ул. Третья 3')");
        sql("INSERT INTO customers_params(id_param,label,type,edited) VALUES('p1','Телефон','TEXT',1)");
        sql("INSERT INTO customers_params_data(id_customer,id_param,value) VALUES('c1','p1','111')");
    }

    @Test
    public void customersTabOpensDocumentsForChosenAddress() throws Exception {
        CustomersListAcivity list = start(CustomersListAcivity.class, new Intent());
        assertEquals(2, list.listView.getExpandableListAdapter().getGroupCount());
        clickRow(list.listView, 1);                 // Бета has two addresses: the group opens
        assertTrue(list.listView.isGroupExpanded(1));
        clickRow(list.listView, 3);                 // its second address
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(DocumentsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c2", next.getStringExtra("id_customer"));
        assertEquals("a3", next.getStringExtra("id_address"));
        assertEquals("ул. Третья 3", next.getStringExtra("addressName"));
    }

    @Test
    public void onlyAddressIsTakenAtOnceWithTheSettingAndNoAddressGivesTheEmptyOne() throws Exception {
        sql("INSERT INTO sys_params(param,value) VALUES('prefNewDocumentOneAddress','1')");
        sql("INSERT INTO customers(id_customer,name,name_lower) VALUES('c3','Гамма','гамма')");
        CustomersListAcivity list = start(CustomersListAcivity.class, new Intent());
        clickRow(list.listView, 0);                 // Альфа, one address
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("a1", next.getStringExtra("id_address"));
        assertFalse(list.listView.isGroupExpanded(0));
        clickRow(list.listView, 2);                 // Гамма, no address
        next = shadowOf(list).getNextStartedActivity();
        assertEquals("c3", next.getStringExtra("id_customer"));
        assertEquals(NO_ADDRESS, next.getStringExtra("id_address"));
        assertEquals("---", next.getStringExtra("addressName"));
    }

    @Test
    public void statusFilterAndSearchNarrowTheListAndTheFilterIsKept() throws Exception {
        ActivityController<CustomersListAcivity> controller = Robolectric.buildActivity(CustomersListAcivity.class, new Intent()).setup();
        CustomersListAcivity list = controller.get();
        idle();
        list.findViewById(R.id.btnCustomersEditFilter).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());   // "Все" and "VIP"
        shadowOf(dialog).clickOnItem(1);
        idle();
        assertEquals(1, list.listView.getExpandableListAdapter().getGroupCount());
        assertTrue(list.filterButton.isSelected());
        controller.pause().stop().destroy();

        CustomersListAcivity again = start(CustomersListAcivity.class, new Intent());
        assertTrue(texts(again.listView).contains("Альфа"));
        assertFalse(texts(again.listView).contains("Бета"));
        again.filterButton.performClick();          // the filter is switched off
        ((EditText) again.findViewById(R.id.etCustomersSearch)).setText("бет");
        idle();
        assertEquals(1, again.listView.getExpandableListAdapter().getGroupCount());
        assertTrue(texts(again.listView).contains("Бета"));
        again.findViewById(R.id.btnClearCustomersSearch).performClick();
        assertEquals(2, again.listView.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void groupModeWalksTheCategoryTree() throws Exception {
        sql("INSERT INTO client_categories(id_category,id_parent,name) VALUES('k1','','Опт')");
        sql("INSERT INTO client_categories(id_category,id_parent,name) VALUES('k2','k1','Сети')");
        sql("UPDATE customers SET id_category='k2' WHERE id_customer='c1'");
        CustomersListAcivity list = start(CustomersListAcivity.class, new Intent());
        list.groupButton.performClick();
        assertEquals(listOf("Опт", "Бета"), names(list));           // root: its categories, then the customers outside them
        clickRow(list.listView, 0);
        assertEquals(listOf("...", "Сети"), names(list));
        clickRow(list.listView, 1);
        assertEquals(listOf("...", "Альфа"), names(list));
        clickRow(list.listView, 0);                                  // up
        clickRow(list.listView, 0);
        assertEquals(listOf("Опт", "Бета"), names(list));
    }

    @Test
    public void customersWithoutColourAreListedAndStoredColourIsShown() throws Exception {
        // c2 has no colour (its status came without one); c1 keeps the colour the exchange stored
        CustomersListAcivity list = start(CustomersListAcivity.class, new Intent());
        assertEquals(2, list.items.size());
        TextView name = (TextView) list.listView.getChildAt(0).findViewById(R.id.tvCustomerName);
        assertEquals("Альфа", name.getText().toString());
        assertEquals(Color.RED, name.getCurrentTextColor());
    }

    @Test
    public void newCustomerIsSavedAndListed() throws Exception {
        CustomersListAcivity list = start(CustomersListAcivity.class, new Intent());
        list.findViewById(R.id.btnNewCustomer).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isNew", false));

        CusromersInfoActivity form = start(CusromersInfoActivity.class, intent);
        form.nameView.setText("Гамма");
        ((TextView) form.paramsLayout.findViewById(form.viewIdsByParam.get("p1"))).setText("555");
        form.findViewById(R.id.btnSaveDocument).performClick();
        for (int i = 0; i < 30 && !form.isFinishing(); i++) idle();
        assertTrue(form.isFinishing());
        assertEquals(101, shadowOf(form).getResultCode());
        assertEquals("Гамма|1|(В работе)", one("SELECT name||'|'||record_action||'|'||status FROM edited_customers"));
        assertEquals("555", one("SELECT value FROM edited_customers_data WHERE id_param='p1'"));

        CustomersListAcivity again = start(CustomersListAcivity.class, new Intent());
        assertTrue(texts(again.listView).contains("Гамма"));
    }

    @Test
    public void newCustomerWithoutNameIsNotSaved() throws Exception {
        CusromersInfoActivity form = start(CusromersInfoActivity.class, new Intent().putExtra("isNew", true));
        form.findViewById(R.id.btnSaveDocument).performClick();
        idle();
        assertFalse(form.isFinishing());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(one("SELECT name FROM edited_customers"));
    }

    @Test
    public void customerCardFromLongPressShowsDataAndOpensItsEditors() throws Exception {
        sql("INSERT INTO sys_params(param,value) VALUES('prefDeliveryAddress','1')");
        CustomersListAcivity list = start(CustomersListAcivity.class, new Intent());
        View row = list.listView.getChildAt(0);
        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, row, 0, list.listView.getItemIdAtPosition(0));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomersCardActivity.class.getName(), intent.getComponent().getClassName());

        CustomersCardActivity card = start(CustomersCardActivity.class, intent);
        waitLoaded(card);
        assertEquals("12.50", card.balanceView.getText().toString());
        assertEquals("VIP", card.statusView.getText().toString());
        assertEquals(1, card.infoList.getAdapter().getCount());
        List<String> info = texts(card.infoList.getAdapter().getView(0, null, card.infoList));
        assertTrue(info.contains("Телефон") && info.contains("111"));

        card.onOptionsItemSelected(new RoboMenuItem(1));
        Intent edit = shadowOf(card).getNextStartedActivity();
        assertEquals(CusromersInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("c1", edit.getStringExtra("id_customer"));
        assertTrue(edit.getBooleanExtra("isEdited", false));
        card.onOptionsItemSelected(new RoboMenuItem(6));
        Intent delivery = shadowOf(card).getNextStartedActivity();
        assertEquals(DeliveryAddressesActivity.class.getName(), delivery.getComponent().getClassName());
        assertEquals("c1", delivery.getStringExtra("id_customer"));
    }

    @Test
    public void cardHistoryFollowsTheDocumentFilterAndOpensTasks() throws Exception {
        sql("INSERT INTO documents(uid,idDocument,visibility) VALUES(1,'payment',1)");
        sql("INSERT INTO sys_params(param,value) VALUES('prefHideTasksTab','0')");
        sql("INSERT INTO payments(id_payment,id_customer,id_address,payment,payment_date) VALUES('pay1','c1','a1',70,'2026-01-05 10:00')");
        sql("INSERT INTO tasks(id_task,id_customer,id_address,date,subject,accept) VALUES('t1','c1','a1','2026-01-06 10:00','Сверка',1)");
        CustomersCardActivity card = start(CustomersCardActivity.class, new Intent().putExtra("id_customer", "c1")
                .putExtra("id_address", "a1").putExtra("customerName", "Альфа").putExtra("addressName", "ул. Первая 1"));
        waitLoaded(card);
        assertEquals(1, card.historyList.getExpandableListAdapter().getGroupCount());
        assertEquals(1, card.tasksList.getAdapter().getCount());

        card.findViewById(R.id.btnFilter).performClick();
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        idle();
        String payment = DocumentLabels.getDocumentName(card, "payment", true);
        int row = -1;
        for (int i = 0; i < filter.getListView().getAdapter().getCount(); i++)
            if (payment.equals(String.valueOf(filter.getListView().getAdapter().getItem(i)))) row = i;
        shadowOf(filter).clickOnItem(row);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        waitLoaded(card);
        assertEquals(0, card.historyList.getExpandableListAdapter().getGroupCount());
        assertFalse(one("SELECT value FROM sys_params WHERE param='dc_filterData'").contains("payment"));

        clickRow(card.tasksList, 0);
        Intent open = shadowOf(card).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("t1", open.getStringExtra("id_task"));
        assertTrue(open.getBooleanExtra("readOnly", false));
    }

    @Test
    public void cardInfoRowTogglesThePendingEditAndDialsThePhone() throws Exception {
        sql("UPDATE customers_params SET type='LINKTEXT', control_params='TELEPHONE'");
        sql("INSERT INTO edited_customers(id_record,id_customer,name,status,record_action) VALUES('doc1','c1','Альфа','(В работе)',0)");
        sql("INSERT INTO edited_customers_data(id_record,id_param,value) VALUES('doc1','p1','222')");
        CustomersCardActivity card = start(CustomersCardActivity.class, new Intent().putExtra("id_customer", "c1")
                .putExtra("id_address", NO_ADDRESS).putExtra("customerName", "Альфа"));
        waitLoaded(card);
        card.infoList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        card.infoList.layout(0, 0, 480, 800);
        View row = card.infoList.getChildAt(0);
        TextView value = (TextView) row.findViewById(R.id.tvInfoValue);
        assertEquals("222", value.getText().toString());
        clickRow(card.infoList, 0);
        assertEquals("111", value.getText().toString());

        row.findViewById(R.id.ibAction).performClick();
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:111", dial.getDataString());
    }

    @Test
    public void cardShowsTheEditAfterTheFormReturns() throws Exception {
        CustomersCardActivity card = start(CustomersCardActivity.class, new Intent().putExtra("id_customer", "c1")
                .putExtra("id_address", NO_ADDRESS).putExtra("customerName", "Альфа"));
        waitLoaded(card);
        card.onOptionsItemSelected(new RoboMenuItem(1));
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(card).getNextStartedActivityForResult();
        CusromersInfoActivity form = start(CusromersInfoActivity.class, edit.intent);
        ((TextView) form.paramsLayout.findViewById(form.viewIdsByParam.get("p1"))).setText("999");
        form.findViewById(R.id.btnSaveDocument).performClick();
        for (int i = 0; i < 30 && !form.isFinishing(); i++) idle();
        shadowOf(card).receiveResult(edit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        boolean shown = false;
        for (int i = 0; i < 30 && !shown; i++) {
            idle();
            shown = card.loaded && texts(card.infoList.getAdapter().getView(0, null, card.infoList)).contains("999");
        }
        assertTrue(shown);
    }

    @Test
    public void dossierIsShownAndEditedApartFromTheInformation() throws Exception {
        sql("INSERT INTO customers_params(id_param,label,type,edited,flag) VALUES('p2','Примечание','TEXT',1,1)");
        sql("INSERT INTO customers_params_data(id_customer,id_param,value) VALUES('c1','p2','старое')");
        CustomersCardActivity card = start(CustomersCardActivity.class, new Intent().putExtra("id_customer", "c1")
                .putExtra("id_address", NO_ADDRESS).putExtra("customerName", "Альфа"));
        waitLoaded(card);
        assertEquals(1, card.infoList.getAdapter().getCount());
        assertEquals(1, card.dossierList.getAdapter().getCount());
        assertTrue(texts(card.dossierList.getAdapter().getView(0, null, card.dossierList)).contains("старое"));

        card.onOptionsItemSelected(new RoboMenuItem(5));
        Intent intent = shadowOf(card).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("flag", 0));
        CusromersInfoActivity form = start(CusromersInfoActivity.class, intent);
        assertEquals(1, form.viewIdsByParam.size());
        ((TextView) form.paramsLayout.findViewById(form.viewIdsByParam.get("p2"))).setText("новое");
        form.findViewById(R.id.btnSaveDocument).performClick();
        for (int i = 0; i < 30 && !form.isFinishing(); i++) idle();
        assertEquals("2|p2|новое", one("SELECT e.record_action||'|'||d.id_param||'|'||d.value FROM edited_customers e "
                + "JOIN edited_customers_data d ON d.id_record=e.id_record"));
    }

    @Test
    public void editedCustomerDataIsKeptAsPendingEdit() throws Exception {
        CusromersInfoActivity form = start(CusromersInfoActivity.class,
                new Intent().putExtra("id_customer", "c1").putExtra("isEdited", true));
        TextView phone = (TextView) form.paramsLayout.findViewById(form.viewIdsByParam.get("p1"));
        assertEquals("111", phone.getText().toString());
        phone.setText("222");
        form.findViewById(R.id.btnSaveDocument).performClick();
        for (int i = 0; i < 30 && !form.isFinishing(); i++) idle();
        assertEquals("c1|0|222", one("SELECT e.id_customer||'|'||e.record_action||'|'||d.value FROM edited_customers e "
                + "JOIN edited_customers_data d ON d.id_record=e.id_record"));
        assertEquals("111", one("SELECT value FROM customers_params_data WHERE id_param='p1'"));

        // viewed again (not editing), the field shows the pending value
        CusromersInfoActivity view = start(CusromersInfoActivity.class, new Intent().putExtra("id_customer", "c1"));
        assertEquals("222", ((TextView) view.paramsLayout.findViewById(view.viewIdsByParam.get("p1"))).getText().toString());
    }

    @Test
    public void savedCustomerDataDocumentIsEditedInPlaceUnlessSent() throws Exception {
        sql("INSERT INTO edited_customers(id_record,id_customer,name,status,record_action) VALUES('doc1','c1','Альфа','(В работе)',0)");
        sql("INSERT INTO edited_customers_data(id_record,id_param,value) VALUES('doc1','p1','222')");
        Intent intent = DocumentsActivity.createDocumentIntent(RuntimeEnvironment.getApplication(), "cust_data")
                .putExtra("isEdited", true).putExtra("idDocument", "doc1");
        CusromersInfoActivity form = start(CusromersInfoActivity.class, intent);
        TextView phone = (TextView) form.paramsLayout.findViewById(form.viewIdsByParam.get("p1"));
        assertEquals("222", phone.getText().toString());
        phone.setText("333");
        form.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();                // "Да"
        for (int i = 0; i < 30 && !form.isFinishing(); i++) idle();
        assertEquals("1|333", one("SELECT COUNT(*)||'|'||MAX(value) FROM edited_customers_data"));
        assertEquals("1", one("SELECT COUNT(*) FROM edited_customers"));

        sql("UPDATE edited_customers SET status='(Отправлен)'");
        CusromersInfoActivity sent = start(CusromersInfoActivity.class, intent);
        assertEquals(View.GONE, sent.findViewById(R.id.btnSaveDocument).getVisibility());
        assertFalse(sent.paramsLayout.findViewById(sent.viewIdsByParam.get("p1")).isEnabled());
    }

    @Test
    public void pickerReturnsCustomerAndAddress() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerSelectActivity.class);
        CustomerSelectActivity picker = start(CustomerSelectActivity.class, intent);
        assertEquals(2, picker.customerList.getExpandableListAdapter().getGroupCount());
        clickRow(picker.customerList, 0);           // Альфа: one address, the group opens
        clickRow(picker.customerList, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("c1", result.getStringExtra("id_customer"));
        assertEquals("a1", result.getStringExtra("id_address"));

        CustomerSelectActivity customerOnly = start(CustomerSelectActivity.class,
                new Intent().putExtra("customer_only", true));
        ((EditText) customerOnly.findViewById(R.id.findCustomers)).setText("бе");
        assertEquals(1, customerOnly.customerList.getExpandableListAdapter().getGroupCount());
        clickRow(customerOnly.customerList, 0);
        assertEquals("c2", shadowOf(customerOnly).getResultIntent().getStringExtra("id_customer"));
        assertEquals(NO_ADDRESS, shadowOf(customerOnly).getResultIntent().getStringExtra("id_address"));
    }

    @Test
    public void pickerLeavesOutNewCustomersForDisabledDocumentsAndPutsTheDefaultFirst() throws Exception {
        sql("INSERT INTO edited_customers(id_record,id_customer,name,status,record_action) VALUES('n1','c9','Аврора','(В работе)',1)");
        sql("INSERT INTO sys_params(param,value) VALUES('prefDisableDocForNewClient','payment;tasks')");
        sql("INSERT INTO sys_params(param,value) VALUES('prefDefaultObjectId','c2')");
        CustomerSelectActivity forRequest = start(CustomerSelectActivity.class, new Intent().putExtra("document_type", "request"));
        assertEquals(listOf("c2", "c9", "c1"), ids(forRequest));
        CustomerSelectActivity forTask = start(CustomerSelectActivity.class, new Intent().putExtra("document_type", "tasks"));
        assertEquals(listOf("c2", "c1"), ids(forTask));
    }

    @Test
    public void deliveryObjectIsEditedOnlyWhenComplete() throws Exception {
        sql("INSERT INTO delivery_address(id_customer,id_address,position,name,address,sector) VALUES('c1','d1',2,'Склад','ул. Складская','A')");
        DeliveryAddressesActivity screen = start(DeliveryAddressesActivity.class, new Intent().putExtra("id_customer", "c1"));
        clickRow(screen.addressList, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText sector = (EditText) dialog.findViewById(R.id.edSector);
        sector.setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertNotNull(sector.getError());
        assertNull(one("SELECT name FROM delivery_address_data"));

        ((EditText) dialog.findViewById(R.id.edName)).setText("Склад 2");
        sector.setText("B");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Склад 2|ул. Складская|B|2|0", one("SELECT name||'|'||address||'|'||sector||'|'||position||'|'||is_send "
                + "FROM delivery_address_data WHERE id_customer='c1' AND id_address='d1'"));
        screen.onBackPressed();
        assertEquals(101, shadowOf(screen).getResultCode());
    }

    @Test
    public void manualListSearchesAndOpensCustomerData() throws Exception {
        CustomersListManualActivity manual = start(CustomersListManualActivity.class, new Intent());
        assertEquals(2, manual.listView.getAdapter().getCount());
        manual.searchView.setText("альф");
        idle();
        assertEquals(1, manual.listView.getAdapter().getCount());
        clickRow(manual.listView, 0);
        Intent next = shadowOf(manual).getNextStartedActivity();
        assertEquals(CusromersInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("id_customer"));
        manual.findViewById(R.id.btnManualClear).performClick();
        assertEquals(2, manual.listView.getAdapter().getCount());
        assertEquals("", manual.searchView.getText().toString());
    }

    @Test
    public void contractPhotoIsTakenWithTheCameraAndSavedWithTheForm() throws Exception {
        java.nio.file.Path storage = java.nio.file.Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CusromersInfoActivity form = contractForm("PHOTO");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult shot = shadowOf(form).getNextStartedActivityForResult();
        assertEquals("com.example.camera.Capture", shot.intent.getComponent().getClassName());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertTrue(form.mediaFolder.endsWith("/" + output.getLastPathSegment()));
        java.nio.file.Files.write(new File(form.mediaFolder).toPath(), new byte[]{1, 2, 3});
        shadowOf(form).receiveResult(shot.intent, Activity.RESULT_OK, null);
        String name = String.valueOf(contractButton(form).getTag());
        assertEquals(3, new File(AppUtils.getFilePath("param_files/" + name)).length());
        assertEquals(name, savedContract(form));
    }

    @Test
    public void contractFileIsPickedInTheFileBrowserAndSavedWithTheForm() throws Exception {
        CusromersInfoActivity form = contractForm("FILE");
        ShadowActivity.IntentForResult browse = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(FileBrowserActivity.class.getName(), browse.intent.getComponent().getClassName());
        File picked = File.createTempFile("contract", ".pdf");
        java.nio.file.Files.write(picked.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(form).receiveResult(browse.intent, Activity.RESULT_OK,
                new Intent().putExtra("ua.com.syravio.androidfilebrowser.filePathRet", picked.getPath()));
        String name = String.valueOf(contractButton(form).getTag());
        assertTrue(name.endsWith(".pdf"));
        assertEquals(4, new File(AppUtils.getFilePath("param_files/" + name)).length());
        // a second tap offers «Просмотр», which hands the viewer a content Uri it may read
        shown(contractButton(form)).performClick();
        idle();
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Просмотр", shown(actions.getButton(AlertDialog.BUTTON_NEUTRAL)).getText().toString());
        actions.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent view = shadowOf(form).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(4, RuntimeEnvironment.getApplication().getContentResolver().openInputStream(view.getData()).read(new byte[8]));
        assertEquals(name, savedContract(form));
    }

    @Test
    public void contractSignatureIsDrawnAndSavedAsTheFieldsFile() throws Exception {
        CusromersInfoActivity form = contractForm("SIGNATURE");
        AlertDialog pad = ShadowAlertDialog.getLatestAlertDialog();
        View draw = find(pad.getWindow().getDecorView(), SimpleDrawView.class);
        shown(draw);
        draw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        draw.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        draw.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
        shown(pad.getButton(AlertDialog.BUTTON_POSITIVE));
        pad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String name = String.valueOf(contractButton(form).getTag());
        assertTrue(name.startsWith("sig_"));
        assertTrue(new File(AppUtils.getFilePath("param_files/" + name)).length() > 0);
        assertEquals(name, savedContract(form));
    }

    // --- helpers

    /** The edit form of Альфа with a «Договор» button of the given kind, tapped as the user does. */
    private static CusromersInfoActivity contractForm(String kind) throws Exception {
        sql("INSERT INTO customers_params(id_param,label,type,control_params,edited) VALUES('p3','Договор','BUTTON','" + kind + "',1)");
        CusromersInfoActivity form = start(CusromersInfoActivity.class,
                new Intent().putExtra("id_customer", "c1").putExtra("isEdited", true));
        View button = contractButton(form);
        shown(button);
        button.performClick();
        idle();
        return form;
    }

    private static View contractButton(CusromersInfoActivity form) {
        return form.paramsLayout.findViewById(form.viewIdsByParam.get("p3"));
    }

    private static String savedContract(CusromersInfoActivity form) throws Exception {
        form.findViewById(R.id.btnSaveDocument).performClick();
        for (int i = 0; i < 30 && !form.isFinishing(); i++) idle();
        return one("SELECT value FROM edited_customers_data WHERE id_param='p3'");
    }

    private static View find(View view, Class<?> cls) {
        if (cls.isInstance(view)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        return null;
    }

    private static void sql(String sql) {
        DatabaseHelper.execSql(RuntimeEnvironment.getApplication(), sql, new Object[0]);
    }

    private static String one(String query) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("client_data.db").getPath(), null, 0);
        try (Cursor c = db.rawQuery(query, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    private static void clickRow(ListView list, int position) throws Exception {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The card's loader has handed its lists over (its progress bar is gone again). */
    private static void waitLoaded(CustomersCardActivity card) throws Exception {
        for (int i = 0; i < 40 && !(card.loaded && card.progressBar.getVisibility() == View.GONE); i++) idle();
        assertEquals(View.GONE, card.progressBar.getVisibility());
    }

    private static List<String> listOf(String... values) {
        return java.util.Arrays.asList(values);
    }

    private static List<String> ids(CustomerSelectActivity picker) {
        List<String> out = new ArrayList<>();
        for (Object item : picker.filteredCustomers)
            out.add(((CustomerListItem) item).customerId);
        return out;
    }

    private static List<String> names(CustomersListAcivity list) {
        List<String> out = new ArrayList<>();
        for (Object item : list.items)
            out.add(item instanceof CategoryItem2 ? (((CategoryItem2) item).categoryId == null ? "..." : ((CategoryItem2) item).name)
                    : ((CustomerListItem) item).name);
        return out;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
