package com.gartedex.aclient;

import static com.gartedex.aclient.Shown.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.gartedex.aclient.classes.RecordInfo;
import com.gartedex.aclient.documents.multipayment.MultiPaymentActivity;
import com.gartedex.aclient.documents.payment.PaymentActivity;
import com.gartedex.aclient.documents.request.RequestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import widget.action.menu.ActionItem;

/** §6: the documents journal (tab "Документы") and the screens its row actions open. */
@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    private AClientApp app;

    @Before
    public void setUp() {
        app = (AClientApp) RuntimeEnvironment.getApplication();
        assertTrue(app.initDatabase());
        // FileProvider keeps the folders of the first test that used it; each test has its own
        ((java.util.Map) org.robolectric.util.ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        sql("INSERT INTO customers(id_customer, name) VALUES('c1', 'ООО Ромашка')");
        sql("INSERT INTO address(id_address, id_customer, address) VALUES('a1', 'c1', 'ул. Ленина, 1')");
        sql("INSERT INTO products(id_product, name, name_lower) VALUES('p1', 'Чай', 'чай')");
    }

    private void sql(String statement, Object... args) {
        DatabaseHelper db = new DatabaseHelper(app);
        db.openDefault();
        try {
            db.database.execSQL(statement, args);
        } finally {
            db.close();
        }
    }

    private String one(String query, String... args) {
        DatabaseHelper db = new DatabaseHelper(app);
        db.openDefault();
        try (Cursor c = db.database.rawQuery(query, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    private void seedRequest(String id, String status, double price) {
        sql("INSERT INTO requests(id_request, id_customer, id_address, name, address, req_datetime, status, req_sum, req_count, message)"
                + " VALUES(?, 'c1', 'a1', 'ООО Ромашка', 'ул. Ленина, 1', '2026-12-15 10:00:00', ?, ?, 2, 'Принята сервером')", id, status, price * 2);
        sql("INSERT INTO request_data(id_request_data, id_request, id_urlico, id_product, count, price) VALUES(?, ?, '00000000-0000-0000-0000-000000000000', 'p1', 2, ?)", "rd-" + id, id, price);
    }

    private void seedPayment(String id, double sum) {
        sql("INSERT INTO payments(id_payment, id_customer, id_address, payment, payment_date, requests) VALUES(?, 'c1', 'a1', ?, '2026-12-15 11:00:00', '')", id, sum);
    }

    private static void idle(RequestPageActivity activity) throws Exception {
        for (int i = 0; i < 60 && activity.progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private RequestPageActivity journal(Intent intent) throws Exception {
        RequestPageActivity activity = Robolectric.buildActivity(RequestPageActivity.class, intent).setup().get();
        idle(activity);
        return activity;
    }

    /** The ids of the document rows the list shows. */
    private static String ids(RequestPageActivity activity) {
        StringBuilder sb = new StringBuilder();
        ListAdapter adapter = activity.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof RecordInfo)
                sb.append(sb.length() > 0 ? "," : "").append(((RecordInfo) adapter.getItem(i)).getPhone());
        return sb.toString();
    }

    /** Taps the row of the document and picks the action of the popup by its caption. */
    private static void action(RequestPageActivity activity, String id, String caption) throws Exception {
        ListView list = activity.listView;
        ListAdapter adapter = list.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof RecordInfo && id.equals(((RecordInfo) adapter.getItem(i)).getPhone()))
                position = i;
        assertTrue("row of " + id, position >= 0);
        shown(list);
        list.performItemClick(shown(list.getChildAt(position - list.getFirstVisiblePosition())), position, position);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        ListView actions = popup.getListView();
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            if (caption.equals(((ActionItem) actions.getAdapter().getItem(i)).title)) {
                actions.performItemClick(actions.getAdapter().getView(i, null, actions), i, i);
                idle(activity);
                return;
            }
        }
        throw new AssertionError("no action " + caption);
    }

    private static void choose(AlertDialog dialog, String caption) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (caption.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no choice " + caption);
    }

    @Test
    public void listShowsDocumentsOfEveryTypeWithTotals() throws Exception {
        seedRequest("r1", "(В работе)", 50);
        seedPayment("pay1", 30);
        RequestPageActivity activity = journal(new Intent());
        assertEquals("pay1,r1", ids(activity));
        String summary = shown(activity.summaryView).getText().toString();
        assertTrue(summary, summary.startsWith("Док-ов: 2; Сумма: 100.00; Кол-во: 2.00"));
    }

    @Test
    public void documentsTabOfTheMainScreenShowsTheJournal() throws Exception {
        seedRequest("r1", "(В работе)", 50);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabHost().setCurrentTabByTag("5");
        RequestPageActivity activity = (RequestPageActivity) main.getLocalActivityManager().getCurrentActivity();
        idle(activity);
        assertEquals("r1", ids(activity));
    }

    @Test
    public void clientTotalsCountTodaysNewAddressesAndProducts() throws Exception {
        seedRequest("r1", "(Отправлен)", 50);
        java.util.Calendar noon = java.util.Calendar.getInstance();
        noon.set(java.util.Calendar.HOUR_OF_DAY, 12);
        sql("UPDATE requests SET req_datetime=?", AppUtils.formatDateTime(noon));
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefShowClientTotals", true).commit();
        RequestPageActivity activity = journal(new Intent());
        for (int i = 0; i < 60 && activity.summaryView.getText().toString().endsWith("SKU: - / -"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
        String summary = activity.summaryView.getText().toString();
        assertTrue(summary, summary.endsWith("АКБ: 1 / 1; SKU: 1 / 1"));
    }

    @Test
    public void typeSelectorShowsOnlyChosenTypeAndItsTotal() throws Exception {
        seedRequest("r1", "(В работе)", 50);
        seedPayment("pay1", 30);
        sql("INSERT INTO documents(uid, idDocument, visibility) VALUES(1, 'remains', 0)");
        RequestPageActivity activity = journal(new Intent());
        activity.findViewById(R.id.btnSelectType).performClick();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < types.getListView().getAdapter().getCount(); i++)
            assertTrue(!DocumentLabels.getDocumentName(activity, "remains", false).equals(String.valueOf(types.getListView().getAdapter().getItem(i))));
        choose(types, DocumentLabels.getDocumentName(activity, "payment", false));
        idle(activity);
        assertEquals("pay1", ids(activity));
        assertEquals("Док-ов: 1; Сумма: 30.00;", activity.summaryView.getText().toString());
        assertTrue(activity.actionButton.isSelected());
    }

    @Test
    public void filterOfUnsentHidesSentDocuments() throws Exception {
        seedRequest("r1", "(В работе)", 50);
        seedRequest("r2", "(Отправлен)", 40);
        seedPayment("pay1", 30);
        sql("INSERT INTO payments(id_payment, id_customer, id_address, payment, payment_date, requests, is_send) VALUES('pay2', 'c1', 'a1', 10, '2026-12-15 12:00:00', '', 1)");
        RequestPageActivity activity = journal(new Intent());
        assertEquals(4, ids(activity).split(",").length);
        activity.findViewById(R.id.btnEditFilter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rbShowNotSend).performClick();
        dialog.findViewById(R.id.btnOk).performClick();
        idle(activity);
        assertEquals("pay1,r1", ids(activity));
        assertTrue(activity.container.isSelected());
    }

    @Test
    public void editOpensTheDocumentScreenWithItsId() throws Exception {
        seedRequest("r1", "(В работе)", 50);
        RequestPageActivity activity = journal(new Intent());
        action(activity, "r1", "Редактировать");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("r1", next.getStringExtra("idDocument"));
        assertEquals("request", next.getStringExtra("document_type"));
        assertEquals(false, next.getBooleanExtra("isNewRequest", true));
        Activity request = Robolectric.buildActivity(RequestActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TableLayout lines = shown((TableLayout) request.findViewById(R.id.tableLayout1));
        assertEquals(1, lines.getChildCount());
    }

    @Test
    public void viewOfNewProductPicturesOpensThemByRecord() throws Exception {
        sql("INSERT INTO products_temp(id_product, picture_name, picture_datetime, id_record) VALUES('p1', 'pp_2.jpg', '2026-12-15 09:00:00', 'pr1')");
        RequestPageActivity activity = journal(new Intent());
        action(activity, "pr1", "Просмотр");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductImageActivity.class.getName(), next.getComponent().getClassName());
        ProductImageActivity pictures = Robolectric.buildActivity(ProductImageActivity.class, next).setup().get();
        assertEquals(1, pictures.items.size());
        assertTrue(pictures.findViewById(R.id.ibDelPic).isEnabled());
    }

    @Test
    public void copyMakesANewDraftWithTheLines() throws Exception {
        seedRequest("r1", "(Отправлен)", 50);
        RequestPageActivity activity = journal(new Intent());
        action(activity, "r1", "Копировать");
        String copy = one("SELECT id_request FROM requests WHERE id_request<>'r1'");
        assertNotNull(copy);
        assertEquals("(В работе)", one("SELECT status FROM requests WHERE id_request=?", copy));
        assertEquals("50", one("SELECT CAST(price AS INT) FROM request_data WHERE id_request=?", copy));
        assertEquals(2, ids(activity).split(",").length);
        assertEquals(copy, activity.selectedId);
    }

    @Test
    public void copyOfEquipmentDataKeepsItsValues() throws Exception {
        sql("INSERT INTO equipment_data(id_record, id_customer, id_address, name, address, status, record_datetime)"
                + " VALUES('e1', 'c1', 'a1', 'ООО Ромашка', 'ул. Ленина, 1', '(Отправлен)', '2026-12-15 09:00:00')");
        sql("INSERT INTO equipment_data_data(id_record, id_equipment, id_param, value) VALUES('e1', 'eq1', 'prm1', '42')");
        RequestPageActivity activity = journal(new Intent());
        action(activity, "e1", "Копировать");
        String copy = one("SELECT id_record FROM equipment_data WHERE id_record<>'e1'");
        assertNotNull(copy);
        assertEquals("42", one("SELECT value FROM equipment_data_data WHERE id_record=?", copy));
        assertEquals("42", one("SELECT value FROM equipment_data_data WHERE id_record='e1'"));
    }

    @Test
    public void deleteRemovesTheDocumentAndLogsIt() throws Exception {
        seedRequest("r1", "(В работе)", 50);
        seedPayment("pay1", 30);
        sql("INSERT INTO custom_params(id_param, label, type, control_params) VALUES('sg', 'Подпись', 'SIGNATURE', 'SIGNATURE')");
        sql("INSERT INTO request_params(id_request, id_param, value) VALUES('r1', 'sg', 'sig_r1.png')");
        sql("INSERT INTO tasks_data(id_task, idDocument, is_send) VALUES('t1', 'r1', 0), ('t2', 'r1', 1)");
        File signature = new File(AppUtils.getFilePath("param_files/sig_r1.png"));
        File high = new File(signature.getPath() + ".high");
        signature.getParentFile().mkdirs();
        assertTrue(signature.createNewFile() && high.createNewFile());
        RequestPageActivity activity = journal(new Intent());
        action(activity, "r1", "Удалить");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Удалить документ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(activity);
        assertNull(one("SELECT id_request FROM requests"));
        assertNull(one("SELECT id_request FROM request_data"));
        assertEquals("request", one("SELECT document_type FROM documents_deleted WHERE id_record='r1'"));
        assertTrue(!signature.exists() && !high.exists());
        assertEquals("t2:00000000-0000-0000-0000-000000000000", one("SELECT group_concat(id_task || ':' || idDocument) FROM tasks_data"));
        assertEquals("pay1", ids(activity));
    }

    @Test
    public void deletingSentDocumentsLogsTheProductGroupDataDeleted() throws Exception {
        sql("INSERT INTO groups_data(id_record, id_customer, id_address, status, record_datetime) VALUES('g1', 'c1', 'a1', '(Отправлен)', '2026-12-15 10:00:00')");
        RequestPageActivity activity = journal(new Intent());
        activity.findViewById(R.id.btnDeleteReq).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) dialog.findViewById(R.id.rdbutt1)).setChecked(true);
        dialog.findViewById(R.id.btnOk).performClick();
        idle(activity);
        assertNull(one("SELECT id_record FROM groups_data"));
        assertEquals("g1", one("SELECT group_concat(id_record) FROM documents_deleted WHERE document_type='product_groups_data'"));
    }

    @Test
    public void toSendMarksTheRequestUnlessBelowTheCategoryMinimum() throws Exception {
        seedRequest("r1", "(В работе)", 50);
        RequestPageActivity activity = journal(new Intent());
        action(activity, "r1", "На отправку");
        assertEquals("(На отправку)", one("SELECT status FROM requests WHERE id_request='r1'"));
        assertEquals("1", one("SELECT to_send FROM requests WHERE id_request='r1'"));

        sql("INSERT INTO categories(id_category, name, minAmount) VALUES('k1', 'Напитки', 500)");
        sql("UPDATE products SET id_category='k1'");
        action(activity, "r1", "В работе");
        assertEquals("(В работе)", one("SELECT status FROM requests WHERE id_request='r1'"));
        action(activity, "r1", "На отправку");
        assertEquals("(В работе)", one("SELECT status FROM requests WHERE id_request='r1'"));
        assertEquals("Невозможно отправить заявку! Сумма заказа в категории меньше минимальной!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resendIsRefusedForABlockedCustomer() throws Exception {
        seedRequest("r1", "(Отправлен)", 50);
        sql("UPDATE customers SET blocked=2");
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefAllowResend", true).commit();
        RequestPageActivity activity = journal(new Intent());
        action(activity, "r1", "Отправить заново");
        assertEquals("(Отправлен)", one("SELECT status FROM requests WHERE id_request='r1'"));
        assertEquals("Невозможно отправить заявки от заблокированного клиента!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void summaryShowsTheRequestWithItsLines() throws Exception {
        seedRequest("r1", "(В работе)", 50);
        RequestPageActivity activity = journal(new Intent());
        action(activity, "r1", "Сводка");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RequestSummaryActivity.class.getName(), next.getComponent().getClassName());
        Activity summary = Robolectric.buildActivity(RequestSummaryActivity.class, next).setup().get();
        assertEquals("ООО Ромашка", ((TextView) summary.findViewById(R.id.tvClient)).getText().toString());
        assertEquals("ул. Ленина, 1", ((TextView) summary.findViewById(R.id.tvAddress)).getText().toString());
        assertEquals(1, ((TableLayout) summary.findViewById(R.id.tableLayout1)).getChildCount());
    }

    @Test
    public void updFormIsBuiltFromTheRequestAndShown() throws Exception {
        seedRequest("r1", "(В работе)", 50);
        DatabaseHelper.putParam(app, "prefUPDForm", true, Boolean.class);
        RequestPageActivity activity = journal(new Intent());
        action(activity, "r1", "Форма УПД");
        assertEquals("Форма УПД успешно создана", ShadowToast.getTextOfLatestToast());
        assertEquals("Форма УПД", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(new File(AppUtils.getFilePath("param_files/upd_r1.html")).length() > 0);
    }

    @Test
    public void mapShowsTheRecordedPlaceOrSaysItIsUnknown() throws Exception {
        seedRequest("r1", "(В работе)", 50);
        sql("UPDATE requests SET id_location='7'");
        RequestPageActivity activity = journal(new Intent());
        action(activity, "r1", "На карте");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Координаты не определены!"));

        GpsDatabaseHelper gps = new GpsDatabaseHelper(app);
        gps.openDefault();
        gps.database.execSQL("INSERT INTO gps_data(id_gps, latitude, longitude) VALUES(7, 55.75, 37.61)");
        gps.close();
        action(activity, "r1", "На карте");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertTrue(next.getDataString(), next.getDataString().startsWith("geo:55.75,37.61?q="));
    }

    @Test
    public void messageOpensTheMessageScreen() throws Exception {
        seedRequest("r1", "(Отправлен)", 50);
        RequestPageActivity activity = journal(new Intent());
        action(activity, "r1", "Сообщение");
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity message = Robolectric.buildActivity(RequestMessageActivity.class, next).setup().get();
        assertEquals("Принята сервером", ((TextView) message.findViewById(R.id.tvMessageText)).getText().toString());
        assertEquals("ООО Ромашка", ((TextView) message.findViewById(R.id.tvMessageCustomer)).getText().toString());
        message.findViewById(R.id.btnMessageClose).performClick();
        assertTrue(message.isFinishing());
    }

    @Test
    public void attachedFileOpensOrIsOfferedForDownload() throws Exception {
        seedRequest("r1", "(Отправлен)", 50);
        sql("UPDATE requests SET filename='upd_r1.pdf'");
        RequestPageActivity activity = journal(new Intent());
        action(activity, "r1", "Посмотреть файл");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Загрузить файл сейчас?", shadowOf(ask).getMessage().toString());

        File file = new File(AppUtils.getLocalFilePath("upd_r1.pdf"));
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile() || file.exists());
        action(activity, "r1", "Посмотреть файл");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void plusCreatesACustomerIndependentDocument() throws Exception {
        RequestPageActivity activity = journal(new Intent());
        activity.findViewById(R.id.btnAddDocumentType).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        choose(dialog, DocumentLabels.getDocumentName(activity, "multipayment", true));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiPaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("multipayment", next.getStringExtra("document_type"));
    }

    @Test
    public void journalOfOneTypeAddsItsDocumentForAPickedCustomer() throws Exception {
        seedRequest("r1", "(В работе)", 50);
        seedPayment("pay1", 30);
        RequestPageActivity activity = journal(new Intent().putExtra("document_type", "payment"));
        assertEquals("pay1", ids(activity));
        assertEquals(View.GONE, activity.actionButton.getVisibility());
        activity.findViewById(R.id.btnAddDocumentType).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CustomerSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("id_customer", "c1").putExtra("id_address", "a1"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("id_customer"));
        assertEquals("a1", next.getStringExtra("id_address"));
    }

    @Test
    public void deleteDialogRemovesSentDocumentsAndKeepsTheOthers() throws Exception {
        seedRequest("r1", "(В работе)", 50);
        seedRequest("r2", "(Отправлен)", 40);
        sql("INSERT INTO payments(id_payment, id_customer, id_address, payment, payment_date, requests, is_send) VALUES('pay2', 'c1', 'a1', 10, '2026-12-15 11:00:00', '', 1)");
        RequestPageActivity activity = journal(new Intent());
        activity.findViewById(R.id.btnDeleteReq).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rdbutt1).performClick();
        dialog.findViewById(R.id.btnOk).performClick();
        idle(activity);
        assertEquals("r1", one("SELECT group_concat(id_request) FROM requests"));
        assertNull(one("SELECT id_payment FROM payments"));
        assertEquals("r1", ids(activity));
    }
}
