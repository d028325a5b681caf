package com.gartedex.aclient.documents;

import static com.gartedex.aclient.Shown.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.NewDocumentItem;
import com.gartedex.aclient.R;
import com.gartedex.aclient.RequestPageActivity;
import com.gartedex.aclient.reports.ExpiredDebtReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/** Money documents (payment, multipayment, encashment, receipt payment, expired-debt approval, expired-debt request, registry of encashments) opened through the router. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    private AClientApp app;

    @Before
    public void setUp() {
        app = (AClientApp) RuntimeEnvironment.getApplication();
        assertTrue(app.initDatabase());
        exec("INSERT INTO customers (id_customer, name, name_lower) VALUES ('c1', 'ООО Ромашка', 'ооо ромашка')");
        exec("INSERT INTO address (id_address, id_customer, address) VALUES ('a1', 'c1', 'ул. Мира, 1')");
        exec("INSERT INTO debt_unpaid (_id, id_customer, name, record_datetime, dsum) VALUES ('d1', 'c1', 'Реализация 15', '2026-12-01 10:00', 1500)");
    }

    @Test
    public void paymentForPickedDebtIsSavedByTheSaveButton() {
        Activity payment = open("payment");
        payment.findViewById(R.id.btnDocuments).performClick();
        idle();
        AlertDialog debts = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = shadowOf(debts).getView().findViewById(R.id.lvDocuments);
        list.performItemClick(null, 0, 0);
        assertEquals("1500.00", ((EditText) payment.findViewById(R.id.edPaymentSum)).getText().toString());
        debts.dismiss();
        payment.findViewById(R.id.btnSaveDocument).performClick();
        waitFinishing(payment);
        assertEquals("1500;d1;c1;a1", query("SELECT CAST(payment AS INT) || ';' || idDocument || ';' || id_customer || ';' || id_address FROM payments"));
    }

    @Test
    public void paymentMovedToAnotherCustomerDropsThePreviousCustomersDebts() {
        exec("INSERT INTO customers (id_customer, name, name_lower) VALUES ('c2', 'ИП Петров', 'ип петров')");
        exec("INSERT INTO address (id_address, id_customer, address) VALUES ('a2', 'c2', 'ул. Ленина, 2')");
        Activity payment = open("payment");
        payment.findViewById(R.id.btnDocuments).performClick();
        idle();
        AlertDialog debts = ShadowAlertDialog.getLatestAlertDialog();
        ((ListView) shadowOf(debts).getView().findViewById(R.id.lvDocuments)).performItemClick(null, 0, 0);
        debts.dismiss();
        payment.findViewById(R.id.ibEditCustomer).performClick();
        Intent pick = shadowOf(payment).getNextStartedActivityForResult().intent;
        shadowOf(payment).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("id_customer", "c2").putExtra("id_address", "a2"));
        assertEquals(View.GONE, payment.findViewById(R.id.btnDocuments).getVisibility());
        payment.findViewById(R.id.btnSaveDocument).performClick();
        waitFinishing(payment);
        assertEquals("c2;", query("SELECT id_customer || ';' || idDocument FROM payments"));
    }

    @Test
    public void paymentCancelAndBackWithoutSavingWriteNothing() {
        Activity payment = open("payment");
        ((EditText) payment.findViewById(R.id.edPaymentSum)).setText("200");
        payment.findViewById(R.id.btnCancelDocument).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(payment.isFinishing());
        assertEquals("0", query("SELECT COUNT(*) FROM payments"));

        Activity second = open("payment");
        shadowOf(second).clickMenuItem(R.id.itCancelRequest);
        assertTrue(second.isFinishing());
        assertEquals("0", query("SELECT COUNT(*) FROM payments"));
    }

    @Test
    public void unpickingADebtLowersTheSumButNotBelowZero() {
        Activity payment = open("payment");
        EditText sum = payment.findViewById(R.id.edPaymentSum);
        payment.findViewById(R.id.btnDocuments).performClick();
        idle();
        AlertDialog debts = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = shadowOf(debts).getView().findViewById(R.id.lvDocuments);
        list.performItemClick(null, 0, 0);
        sum.setText("400");
        list.performItemClick(null, 0, 0);
        assertEquals("0.00", sum.getText().toString());
    }

    @Test
    public void sentPaymentOpensReadOnlyAndIsNotRewritten() {
        exec("INSERT INTO payments (id_payment, id_customer, id_address, payment, comment, requests, is_send, to_send, payment_date, idDocument)"
                + " VALUES ('p1', 'c1', 'a1', 700, '', '', 1, 0, '2026-12-10', 'd1')");
        Intent intent = DocumentsActivity.createDocumentIntent(app, "payment");
        intent.putExtra("idDocument", "p1");
        Activity payment = build(intent);
        EditText sum = payment.findViewById(R.id.edPaymentSum);
        assertFalse(sum.isEnabled());
        assertEquals("700.00", sum.getText().toString());
        payment.findViewById(R.id.btnSaveDocument).performClick();
        assertTrue(payment.isFinishing());
        assertEquals("700", query("SELECT CAST(payment AS INT) FROM payments WHERE id_payment='p1'"));
    }

    @Test
    public void encashmentWithChosenCollectorIsSaved() {
        exec("INSERT INTO cash_collectors (id_collector, name, name_lower, id_customer) VALUES ('k1', 'Иванов', 'иванов', '')");
        exec("UPDATE customers SET balance=250 WHERE id_customer='c1'");
        Activity encashment = open("encashment");
        assertEquals("250.00", ((TextView) encashment.findViewById(R.id.tvBalance)).getText().toString());
        shadowOf(encashment).clickMenuItem(R.id.itBalance);
        assertEquals("Баланс: 250.00", ShadowToast.getTextOfLatestToast());
        ((EditText) encashment.findViewById(R.id.edCashSum)).setText("950.5");
        encashment.findViewById(R.id.ibChangeCollector).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Иванов", ((TextView) encashment.findViewById(R.id.tvCollectorName)).getText().toString());
        shadowOf(encashment).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(encashment);
        assertEquals("k1;950.5;c1;a1", query("SELECT id_collector || ';' || payment || ';' || id_customer || ';' || id_address FROM encashment"));
    }

    @Test
    public void encashmentWithoutCollectorIsNotSaved() {
        Activity encashment = open("encashment");
        ((EditText) encashment.findViewById(R.id.edCashSum)).setText("100");
        encashment.findViewById(R.id.btnSaveDocument).performClick();
        idle();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Инкассатор не выбран!\nОтменить заявку?", shadowOf(warning).getMessage().toString());
        assertFalse(encashment.isFinishing());
        assertEquals("0", query("SELECT COUNT(*) FROM encashment"));
        encashment.findViewById(R.id.ibChangeCollector).performClick();
        assertEquals("Список инкассаторов пуст!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unchangedEncashmentClosesOnBackWithoutAskingToSave() {
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.HOUR_OF_DAY, -3);
        exec("INSERT INTO cash_collectors (id_collector, name, name_lower, id_customer) VALUES ('k1', 'Иванов', 'иванов', '')");
        exec("INSERT INTO encashment (id_record, id_customer, id_address, name, address, payment, id_collector, comment, status, record_datetime)"
                + " VALUES ('e1', 'c1', 'a1', 'ООО Ромашка', 'ул. Мира, 1', 300, 'k1', '', '(На отправку)', '2026-12-10 " + AppUtils.formatDate(earlier, "HH:mm") + "')");
        Intent intent = DocumentsActivity.createDocumentIntent(app, "encashment");
        intent.putExtra("idDocument", "e1");
        Activity encashment = build(intent);
        encashment.onBackPressed();
        assertTrue(encashment.isFinishing());
    }

    @Test
    public void multipaymentAmountsAreSavedPerCounterparty() {
        exec("INSERT INTO customers (id_customer, name, name_lower) VALUES ('c2', 'ИП Петров', 'ип петров')");
        Activity multi = open("multipayment");
        ListView list = multi.findViewById(R.id.lvCustomers);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0); // ип петров sorts first
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("250,5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("250.50", ((TextView) multi.findViewById(R.id.tvTotalPayment)).getText().toString());
        shadowOf(multi).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(multi);
        assertEquals("c2;250.5", query("SELECT id_customer || ';' || payment FROM multipayment_data"));
        assertEquals("1", query("SELECT COUNT(*) FROM multipayment"));
    }

    @Test
    public void multipaymentLeftUnchangedLeavesNoDocument() {
        Activity multi = open("multipayment");
        assertEquals("1", query("SELECT COUNT(*) FROM multipayment"));
        multi.onBackPressed();
        assertTrue(multi.isFinishing());
        assertEquals("0", query("SELECT COUNT(*) FROM multipayment"));
    }

    @Test
    public void receiptPaymentIsSubmittedForTheChosenMonth() {
        Activity receipt = open("receiptpayment");
        receipt.findViewById(R.id.btnPeriod).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((EditText) receipt.findViewById(R.id.edPaymentSum)).setText("320");
        receipt.findViewById(R.id.btnPayment).performClick();
        receipt.findViewById(R.id.btnSubmit).performClick();
        waitFinishing(receipt);
        assertEquals("(На отправку);1", query("SELECT status || ';' || to_send FROM receiptpayment WHERE id_customer='c1'"));
        assertEquals("320.00", query("SELECT value FROM receiptpayment_data WHERE id_param='payment'"));
        assertEquals("1", query("SELECT COUNT(*) FROM receiptpayment_data WHERE id_param='period'"));
    }

    @Test
    public void receiptPaymentNeedsPeriodAndPositiveAmount() {
        Activity receipt = open("receiptpayment");
        ((EditText) receipt.findViewById(R.id.edPaymentSum)).setText("-5");
        receipt.findViewById(R.id.btnPayment).performClick();
        assertEquals("Неверно введена сумма оплаты", ShadowToast.getTextOfLatestToast());
        ((EditText) receipt.findViewById(R.id.edPaymentSum)).setText("10");
        receipt.findViewById(R.id.btnPayment).performClick();
        receipt.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Не выбран период", ShadowToast.getTextOfLatestToast());
        assertFalse(receipt.isFinishing());
        assertEquals("0", query("SELECT COUNT(*) FROM receiptpayment_data"));
    }

    @Test
    public void encashmentAndReceiptPaymentCancelledLeaveNoDocument() {
        Activity encashment = open("encashment");
        ((EditText) encashment.findViewById(R.id.edCashSum)).setText("100");
        shadowOf(encashment).clickMenuItem(R.id.itCancelRequest);
        assertTrue(encashment.isFinishing());
        assertEquals("0", query("SELECT COUNT(*) FROM encashment"));

        Activity receipt = open("receiptpayment");
        assertEquals("1", query("SELECT COUNT(*) FROM receiptpayment"));
        ((EditText) receipt.findViewById(R.id.edPaymentSum)).setText("10");
        receipt.findViewById(R.id.btnPayment).performClick();
        shadowOf(receipt).clickMenuItem(R.id.itCancelRequest);
        assertTrue(receipt.isFinishing());
        assertEquals("0", query("SELECT COUNT(*) FROM receiptpayment"));
    }

    @Test
    public void expiredDebtCheckedInTheReportIsApproved() {
        exec("INSERT INTO expired_debt (id_customer, req_sum, date, debt_days) VALUES ('c1', 5000, '2026-11-01 00:00', 44)");
        ActivityController<ExpiredDebtReportActivity> controller = Robolectric.buildActivity(ExpiredDebtReportActivity.class).setup();
        ExpiredDebtReportActivity report = controller.get();
        ListView rows = report.findViewById(R.id.lvItems);
        for (int i = 0; i < 250 && (rows.getAdapter() == null || rows.getAdapter().getCount() == 0); i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
            idle();
        }
        assertEquals(1, rows.getAdapter().getCount());
        View documentButton = report.findViewById(R.id.btnDocument);
        checkBoxIn(rows.getAdapter().getView(0, null, rows)).performClick();
        assertTrue(documentButton.isEnabled());
        documentButton.performClick();
        controller.pause(); // the document covers the report, which keeps its checked rows
        Intent intent = shadowOf(report).getNextStartedActivity();
        Activity doc = build(intent);
        ListView lines = doc.findViewById(R.id.lvItems);
        assertEquals(1, lines.getAdapter().getCount());
        shadowOf(doc).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(doc);
        String id = intent.getStringExtra("id_record");
        assertEquals("(В работе)", query("SELECT status FROM matching_expired_debt WHERE id_record='" + id + "'"));
        assertEquals("c1;5000", query("SELECT id_customer || ';' || CAST(req_sum AS INT) FROM matching_expired_debt_data WHERE id_record='" + id + "'"));
    }

    @Test
    public void expiredDebtApprovalCancelledDropsTheNewDocument() {
        Activity doc = openExpiredDebt();
        assertEquals("1", query("SELECT COUNT(*) FROM matching_expired_debt WHERE id_record='r1'"));
        shadowOf(doc).clickMenuItem(R.id.itCancelRequest);
        assertTrue(doc.isFinishing());
        assertNull(query("SELECT status FROM matching_expired_debt WHERE id_record='r1'"));
    }

    @Test
    public void pdzRequestFromTheChooserIsSavedAsOneRow() throws Exception {
        Intent intent = new Intent(app, DocumentsActivity.class).putExtra("id_customer", "c1").putExtra("id_address", "a1")
                .putExtra("customerName", "ООО Ромашка").putExtra("addressName", "ул. Мира, 1");
        DocumentsActivity chooser = Robolectric.buildActivity(DocumentsActivity.class, intent).setup().get();
        for (int i = 0; i < 60 && chooser.progressView.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        ListView types = shown(chooser.listView);
        int position = -1;
        for (int i = 0; i < types.getAdapter().getCount(); i++)
            if ("Согласование заявки ПДЗ".equals(((NewDocumentItem) types.getAdapter().getItem(i)).title))
                position = i;
        assertTrue(position >= 0);
        types.performItemClick(types.getAdapter().getView(position, null, types), position, position);
        Activity pdz = build(shadowOf(chooser).getNextStartedActivityForResult().intent);
        shown(pdz.findViewById(R.id.edLimit));
        ((EditText) pdz.findViewById(R.id.edLimit)).setText("25000");
        shown(pdz.findViewById(R.id.cbBlock)).performClick();
        ((EditText) shown(pdz.findViewById(R.id.edComment))).setText("Оплатит в пятницу");
        shown(pdz.findViewById(R.id.btnSaveDocument)).performClick();
        waitFinishing(pdz);
        assertEquals("c1;a1;25000;1;0;Оплатит в пятницу;(На отправку)", query("SELECT id_customer || ';' || id_address || ';' || CAST(pdz_request_limit AS INT)"
                + " || ';' || pdz_request_block || ';' || pdz_request_days || ';' || pdz_comment_ta || ';' || status FROM pdz_requests"));
    }

    @Test
    public void registryOfTickedPaymentsCountsTheirSumAndMarksThemEncashed() throws Exception {
        String today = AppUtils.formatDate(Calendar.getInstance());
        exec("INSERT INTO payments (id_payment, id_customer, id_address, payment, payment_date, requests) VALUES ('p1', 'c1', 'a1', 1500, '" + today + "', '')");
        exec("INSERT INTO payments (id_payment, id_customer, id_address, payment, payment_date, requests) VALUES ('p2', 'c1', 'a1', 700, '" + today + "', '')");
        exec("INSERT INTO payments (id_payment, id_customer, id_address, payment, payment_date, requests, is_encashed) VALUES ('p3', 'c1', 'a1', 300, '" + today + "', '', 1)");
        RequestPageActivity journal = Robolectric.buildActivity(RequestPageActivity.class).setup().get();
        for (int i = 0; i < 60 && journal.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        shown(journal.findViewById(R.id.btnAddDocumentType)).performClick();
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(DocumentLabels.getDocumentName(journal, "registry_encashment", true), choices.getAdapter().getItem(0));
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        Activity registry = build(shadowOf(journal).getNextStartedActivity());

        shown(registry.findViewById(R.id.btnBeginDate)).performClick();
        Dialog slider = ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        DatePicker picker = viewIn(slider.getWindow().getDecorView(), DatePicker.class, null);
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        viewIn(slider.getWindow().getDecorView(), Button.class, "ОК").performClick();
        idle();
        assertEquals(AppUtils.formatDate(yesterday, "dd.MM.yyyy"), ((Button) registry.findViewById(R.id.btnBeginDate)).getText().toString());

        ListView payments = shown(registry.findViewById(R.id.lvDocuments));
        assertEquals(2, payments.getAdapter().getCount());
        for (int i = 0; i < 2; i++)
            payments.performItemClick(payments.getAdapter().getView(i, null, payments), i, i);
        assertEquals("Сумма: 2200.00", ((TextView) shown(registry.findViewById(R.id.tvTotalPayment))).getText().toString());
        shown(registry.findViewById(R.id.btnSaveDocument)).performClick();
        waitFinishing(registry);
        assertEquals("2200;(В работе)", query("SELECT CAST(count AS INT) || ';' || status FROM registry_encashment"));
        assertEquals("p1,p2", query("SELECT group_concat(idDocument) FROM (SELECT idDocument FROM registry_encashment_data ORDER BY idDocument)"));
        assertEquals("p1,p2,p3", query("SELECT group_concat(id_payment) FROM (SELECT id_payment FROM payments WHERE is_encashed=1 ORDER BY id_payment)"));
    }

    // --- helpers ---

    /** The first view of the class (with the text, when given) under root. */
    private static <T extends View> T viewIn(View root, Class<T> cls, String text) {
        if (cls.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString())))
            return cls.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = viewIn(((ViewGroup) root).getChildAt(i), cls, text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private CheckBox checkBoxIn(View view) {
        if (view instanceof CheckBox)
            return (CheckBox) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox box = checkBoxIn(((ViewGroup) view).getChildAt(i));
                if (box != null)
                    return box;
            }
        return null;
    }

    private Activity openExpiredDebt() {
        // As the report's "documents" button opens it: the router's screen with the report's record id.
        Intent intent = DocumentsActivity.createDocumentIntent(app, "matching_expired_debt");
        intent.putExtra("id_record", "r1");
        return build(intent);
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

    private void waitFinishing(Activity a) {
        for (int i = 0; i < 250 && !a.isFinishing(); i++) {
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
