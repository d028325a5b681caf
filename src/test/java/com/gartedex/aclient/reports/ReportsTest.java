package com.gartedex.aclient.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.CustomersCardActivity;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.MainActivity;
import com.gartedex.aclient.R;
import com.gartedex.aclient.documents.expired_debt.MatchingExpiredDebtActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Reports as the customer card and the main menu's reports submenu start them. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private AClientApp app;

    @Before
    public void setUp() {
        app = (AClientApp) RuntimeEnvironment.getApplication();
        assertTrue(app.initDatabase());
        exec("INSERT INTO customers (id_customer, name, name_lower, debt_days) VALUES ('c1', 'ООО Ромашка', 'ооо ромашка', 30)");
        exec("INSERT INTO address (id_address, id_customer, address) VALUES ('a1', 'c1', 'ул. Мира, 1')");
    }

    private void seedSale(String status) {
        exec("INSERT INTO categories (id_category, id_parent, name) VALUES ('cat1', '00000000-0000-0000-0000-000000000000', 'Молочка')");
        exec("INSERT INTO products (id_product, id_category, name, name_lower, weight, profit) VALUES ('p1', 'cat1', 'Молоко', 'молоко', 0.5, 5)");
        exec("INSERT INTO requests (id_request, id_customer, id_address, req_datetime, status) VALUES ('r1', 'c1', 'a1', '"
                + AppUtils.formatDateTime(Calendar.getInstance()) + "', '" + status + "')");
        exec("INSERT INTO request_data (id_request_data, id_request, id_product, count, price, price_discount) VALUES ('rd1', 'r1', 'p1', 3, 150, 120)");
    }

    @Test
    public void salesReportFromTheCustomerCardSumsTheCustomersRequests() {
        seedSale("(Отправлен)");
        Activity report = fromCard(2, SalesReportActivity.class);
        assertEquals("450.00", text(report, R.id.tvTotalValue1));
        assertEquals("1.50", text(report, R.id.tvTotalValue2));
        assertEquals("3.00", text(report, R.id.tvTotalValue3));
        ListView list = report.findViewById(R.id.lvListItems);
        assertTrue(anyContains(rows(list), "ООО Ромашка"));
    }

    @Test
    public void salesReportNameFilterTakesTheTypedTextLiterally() {
        seedSale("(Отправлен)");
        exec("UPDATE products SET name='Молоко 1л*12', name_lower='молоко 1л*12'");
        Activity report = fromCard(2, SalesReportActivity.class);
        ((android.widget.EditText) report.findViewById(R.id.edName)).setText("1л*12");
        ListView list = report.findViewById(R.id.lvListItems);
        assertTrue(anyContains(rows(list), " - Молоко 1л*12"));
    }

    @Test
    public void salesReportListsProductsUnderACategoryTreeWithoutParentId() {
        seedSale("(Отправлен)");
        exec("INSERT INTO categories (id_category, id_parent, name) VALUES ('cat0', NULL, 'Продукты')");
        exec("UPDATE categories SET id_parent='cat0' WHERE id_category='cat1'");
        Activity report = fromCard(2, SalesReportActivity.class);
        report.findViewById(R.id.ibExpand).performClick();
        ListView list = report.findViewById(R.id.lvListItems);
        assertTrue(anyContains(rows(list), " - Молоко"));
    }

    @Test
    public void motivationReportCountsDiscountedSumAndCommission() {
        seedSale("(Отправлен)");
        Activity report = fromCard(4, MotivationReportActivity.class);
        assertEquals("360.00", text(report, R.id.tvTotalValue1));
        assertEquals("18.00", text(report, R.id.tvTotalValue2));
        assertEquals("450.00", text(report, R.id.tvTotalValue3));
    }

    @Test
    public void motivationReportWithACostPriceCountsTheMargin() {
        seedSale("(Отправлен)");
        exec("UPDATE products SET id_pt_Cost='ptc' WHERE id_product='p1'");
        exec("INSERT INTO price_type (id_pt, pt_name) VALUES ('ptc', 'Себестоимость')");
        exec("INSERT INTO product_pt (id_product, id_pt, price) VALUES ('p1', 'ptc', 100)");
        app.updatePrices();
        Activity report = fromCard(4, MotivationReportActivity.class);
        assertEquals("60.00", text(report, R.id.tvTotalValue1));
        assertEquals("3.00", text(report, R.id.tvTotalValue2));
        assertEquals("450.00", text(report, R.id.tvTotalValue3));
    }

    @Test
    public void motivationReportLeavesOutRequestsStillInWork() {
        seedSale("(В работе)");
        Activity report = fromCard(4, MotivationReportActivity.class);
        assertEquals("0.00", text(report, R.id.tvTotalValue3));
    }

    @Test
    public void debtReportFromTheCustomerCardShowsDebtAndOverdue() {
        Calendar old = Calendar.getInstance();
        old.add(Calendar.DAY_OF_YEAR, -60);
        exec("INSERT INTO debt (id_customer, name, record_datetime, dsum) VALUES ('c1', 'Накладная 1', '" + AppUtils.formatDateTime(old) + "', 1000)");
        exec("INSERT INTO debt (id_customer, name, record_datetime, dsum) VALUES ('c1', 'Накладная 2', '"
                + AppUtils.formatDateTime(Calendar.getInstance()) + "', 500)");
        Activity report = fromCard(3, DebtReportActivity.class);
        assertEquals("1500.00", text(report, R.id.tvTotalSum));
        assertEquals("1000.00", text(report, R.id.tvTotalOversum));
        ListView list = report.findViewById(R.id.lvDebtItems);
        assertEquals("the customer and its two documents", 3, list.getAdapter().getCount());
    }

    @Test
    public void debtReportByPeriodStartsAtMidnightOfTheFirstOfTheMonth() {
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        exec("INSERT INTO debt (id_customer, name, record_datetime, dsum) VALUES ('c1', 'Накладная 1', '" + AppUtils.formatDateTime(first) + "', 700)");
        Activity report = fromCard(3, DebtReportActivity.class);
        ListView list = report.findViewById(R.id.lvDebtItems);
        assertEquals(2, list.getAdapter().getCount());
        View loading = report.findViewById(R.id.tvLoadingInfo);
        ((android.widget.RadioButton) report.findViewById(R.id.radio1)).performClick();
        waitFor(() -> loading.getVisibility() == View.GONE && list.getAdapter() != null);
        assertEquals(View.VISIBLE, report.findViewById(R.id.llPeriod).getVisibility());
        assertEquals("the customer and the document of this month", 2, list.getAdapter().getCount());
    }

    @Test
    public void debtReportPeriodPickedBackwardsIsSwappedOnTheButtons() {
        Activity report = fromCard(3, DebtReportActivity.class);
        ListView list = report.findViewById(R.id.lvDebtItems);
        View loading = report.findViewById(R.id.tvLoadingInfo);
        ((android.widget.RadioButton) report.findViewById(R.id.radio1)).performClick();
        waitFor(() -> loading.getVisibility() == View.GONE && list.getAdapter() != null);
        TextView begin = report.findViewById(R.id.buttBegin), end = report.findViewById(R.id.buttEnd);
        String first = begin.getText().toString();
        Calendar before = Calendar.getInstance();
        before.set(Calendar.DAY_OF_MONTH, 1);
        before.add(Calendar.DAY_OF_MONTH, -10);
        end.performClick();
        View slider = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((android.widget.DatePicker) find(slider, v -> v instanceof android.widget.DatePicker))
                .updateDate(before.get(Calendar.YEAR), before.get(Calendar.MONTH), before.get(Calendar.DAY_OF_MONTH));
        find(slider, v -> v instanceof android.widget.Button && "ОК".equals(((TextView) v).getText().toString())).performClick();
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(AppUtils.toDisplayDate(before), begin.getText().toString());
        assertEquals(first, end.getText().toString());
    }

    @Test
    public void statisticsFromTheMainMenuCountAllAndAcceptedRequests() {
        String now = AppUtils.formatDateTime(Calendar.getInstance());
        exec("INSERT INTO requests (id_request, id_customer, req_datetime, status, req_sum, req_weight) VALUES ('r1', 'c1', '" + now + "', '(В работе)', 1000, 10)");
        exec("INSERT INTO requests (id_request, id_customer, req_datetime, status, req_sum, req_weight) VALUES ('r2', 'c1', '" + now + "', '(Отправлен)', 500, 5)");
        Activity stats = fromMainMenu(R.id.itStatistics, StatisticsActivity.class).get();
        assertEquals("2", text(stats, R.id.tvReqADay));
        assertEquals("1500.00", text(stats, R.id.tvSumADay));
        assertEquals("1", text(stats, R.id.tvAccADay));
        assertEquals("500.00", text(stats, R.id.tvAccSumADay));
        assertEquals("2", text(stats, R.id.tvReqAYear));
    }

    @Test
    public void statisticsOfMonthAndYearBeginAtMidnightOfTheirFirstDay() {
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        Calendar newYear = (Calendar) first.clone();
        newYear.set(Calendar.MONTH, Calendar.JANUARY);
        exec("INSERT INTO requests (id_request, id_customer, req_datetime, status, req_sum) VALUES ('r1', 'c1', '" + AppUtils.formatDateTime(first) + "', '(Отправлен)', 100)");
        exec("INSERT INTO requests (id_request, id_customer, req_datetime, status, req_sum) VALUES ('r2', 'c1', '" + AppUtils.formatDateTime(newYear) + "', '(Отправлен)', 100)");
        Activity stats = fromMainMenu(R.id.itStatistics, StatisticsActivity.class).get();
        boolean january = first.get(Calendar.MONTH) == Calendar.JANUARY;
        assertEquals(january ? "2" : "1", text(stats, R.id.tvReqAMonth));
        assertEquals("2", text(stats, R.id.tvReqAYear));
    }

    @Test
    public void statisticsOfTheWeekTakeTheWholeLastDay() {
        Calendar now = Calendar.getInstance();
        Calendar lastDay = Calendar.getInstance();
        lastDay.clear();
        lastDay.set(Calendar.WEEK_OF_YEAR, now.get(Calendar.WEEK_OF_YEAR));
        lastDay.set(Calendar.YEAR, now.get(Calendar.YEAR));
        lastDay.add(Calendar.DAY_OF_YEAR, 6);
        lastDay.set(Calendar.HOUR_OF_DAY, 12);
        exec("INSERT INTO requests (id_request, id_customer, req_datetime, status, req_sum) VALUES ('r1', 'c1', '" + AppUtils.formatDateTime(lastDay) + "', '(Отправлен)', 100)");
        Activity stats = fromMainMenu(R.id.itStatistics, StatisticsActivity.class).get();
        assertEquals("a request dated on the week's last day", "1", text(stats, R.id.tvReqAWeek));
    }

    @Test
    public void salesPlanColumnEditorHidesAColumn() {
        exec("INSERT INTO sales_plan (title, plan, fact, forecast) VALUES ('Молоко', '100', '40', '90')");
        ActivityController<? extends Activity> controller = fromMainMenu(R.id.itSalesPlan, SalesPlanReportActivity.class);
        Activity report = controller.get();
        waitFor(() -> ((ListView) report.findViewById(R.id.lvSalesItems)).getAdapter() != null);
        assertTrue(containsText((View) report.findViewById(R.id.llColumnTitles), "Прогноз"));
        assertTrue(anyContains(rows((ListView) report.findViewById(R.id.lvSalesItems)), "90"));

        shadowOf(report).clickMenuItem(R.id.itEditColumns);
        Intent editIntent = shadowOf(report).getNextStartedActivityForResult().intent;
        Activity editor = build(editIntent).get();
        ListView columns = editor.findViewById(R.id.lvObjects);
        int forecast = -1;
        for (int i = 0; i < columns.getAdapter().getCount(); i++) {
            if (containsText(columns.getAdapter().getView(i, null, columns), "Прогноз")) forecast = i;
        }
        ((CheckBox) columns.getAdapter().getView(forecast, null, columns).findViewById(R.id.cbVisibility)).setChecked(false);
        editor.onBackPressed();
        assertEquals(106, shadowOf(editor).getResultCode());
        assertEquals("title:350;plan:150;plan_day:180;fact_day:180;fact:150;failure:180",
                DatabaseHelper.getParam(app, "salesColumns", "", String.class));

        controller.pause().resume();
        waitFor(() -> ((ListView) report.findViewById(R.id.lvSalesItems)).getAdapter() != null);
        assertFalse(containsText((View) report.findViewById(R.id.llColumnTitles), "Прогноз"));
        assertEquals(6, ((ViewGroup) report.findViewById(R.id.llColumnTitles)).getChildCount());
    }

    @Test
    public void expiredDebtPickedRowBecomesTheApprovalDocument() {
        exec("INSERT INTO expired_debt (id_customer, req_sum, date, debt_days) VALUES ('c1', 2500, '2026-10-01 00:00', 45)");
        ActivityController<? extends Activity> controller = fromMainMenu(R.id.itExpiredDebt, ExpiredDebtReportActivity.class);
        ExpiredDebtReportActivity report = (ExpiredDebtReportActivity) controller.get();
        ListView list = report.findViewById(R.id.lvItems);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View document = report.findViewById(R.id.btnDocument);
        assertFalse("nothing picked yet", document.isEnabled());
        View row = list.getAdapter().getView(0, null, list);
        CheckBox mark = (CheckBox) find(row, v -> v instanceof CheckBox);
        mark.performClick();
        assertTrue(document.isEnabled());
        row.findViewById(4507).performClick(); // "Сколько оплатит"
        android.app.AlertDialog payment = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((android.widget.EditText) shadowOf(payment).getView()).setText("1000");
        payment.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        row.findViewById(4508).performClick(); // "Комментарий"
        android.app.AlertDialog comment = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((android.widget.EditText) shadowOf(comment).getView()).setText("оплатит в пятницу");
        comment.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        document.performClick();
        Intent docIntent = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(MatchingExpiredDebtActivity.class.getName(), docIntent.getComponent().getClassName());
        assertEquals("matching_expired_debt", docIntent.getStringExtra("document_type"));
        controller.pause();
        Activity doc = build(docIntent).get();
        assertTrue(anyContains(rows((ListView) doc.findViewById(R.id.lvItems)), "ООО Ромашка"));
        shadowOf(doc).clickMenuItem(R.id.itSaveRequest);
        waitFor(doc::isFinishing);
        shadowOf(report).receiveResult(docIntent, shadowOf(doc).getResultCode(), shadowOf(doc).getResultIntent());
        assertTrue("the report closes once the document is made", report.isFinishing());
        assertEquals("(В работе)|c1|2500|1000|оплатит в пятницу", query("SELECT h.status || '|' || d.id_customer || '|' || d.req_sum"
                + " || '|' || d.payment || '|' || d.comment FROM matching_expired_debt h"
                + " JOIN matching_expired_debt_data d ON d.id_record=h.id_record WHERE h.id_record=?", docIntent.getStringExtra("id_record")));
    }

    @Test
    public void salesReportByProductsFromRealizations() {
        seedSale("(Отправлен)");
        exec("INSERT INTO realization (_id, date, id_customer, id_address, req_sum) VALUES ('z1', '"
                + AppUtils.formatDateTime(Calendar.getInstance()) + "', 'c1', 'a1', 200)");
        exec("INSERT INTO realization_data (id_record, _id, id_product, count, price) VALUES ('z1', 'zd1', 'p1', 4, 50)");
        Activity report = fromCard(2, SalesReportActivity.class);
        View loading = report.findViewById(R.id.tvLoadingInfo);
        ((android.widget.RadioButton) report.findViewById(R.id.radio11)).performClick();
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals("200.00", text(report, R.id.tvTotalValue1));
        ((android.widget.RadioButton) report.findViewById(R.id.radio1)).performClick();
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals("200.00", text(report, R.id.tvTotalValue1));
        assertEquals("4.00", text(report, R.id.tvTotalValue3));
        ListView list = report.findViewById(R.id.lvListItems);
        assertFalse("no customer rows by products", anyContains(rows(list), "ООО Ромашка"));
        assertTrue(anyContains(rows(list), "Молочка"));
    }

    @Test
    public void debtReportOnlyDebtorsHidesACustomerWithoutDebt() {
        Activity report = fromCard(3, DebtReportActivity.class);
        ListView list = report.findViewById(R.id.lvDebtItems);
        assertEquals(1, list.getAdapter().getCount());
        View loading = report.findViewById(R.id.tvLoadingInfo);
        ((CheckBox) report.findViewById(R.id.cbOnlyDebtors)).performClick();
        waitFor(() -> loading.getVisibility() == View.GONE && list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("0.00", text(report, R.id.tvTotalSum));
    }

    // --- helpers ---

    private Activity fromCard(int menuId, Class<?> expected) {
        Intent intent = new Intent(app, CustomersCardActivity.class);
        intent.putExtra("id_customer", "c1");
        intent.putExtra("id_address", "a1");
        intent.putExtra("customerName", "ООО Ромашка");
        intent.putExtra("addressName", "ул. Мира, 1");
        Activity card = build(intent).get();
        shadowOf(card).clickMenuItem(menuId);
        Intent next = shadowOf(card).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("id_customer"));
        Activity report = build(next).get();
        View loading = report.findViewById(R.id.tvLoadingInfo);
        waitFor(() -> loading.getVisibility() == View.GONE);
        return report;
    }

    private ActivityController<? extends Activity> fromMainMenu(int menuId, Class<?> expected) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        idle();
        ShadowActivity shadowMain = Shadow.extract(main);
        shadowMain.clickMenuItem(menuId);
        Intent next = shadowMain.getNextStartedActivity();
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return build(next);
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> build(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static List<View> rows(ListView list) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) views.add(list.getAdapter().getView(i, null, list));
        return views;
    }

    private static boolean anyContains(List<View> views, String text) {
        for (View v : views) if (containsText(v, text)) return true;
        return false;
    }

    private static boolean containsText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (containsText(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    private static View find(View v, java.util.function.Predicate<View> match) {
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
            idle();
        }
        assertTrue("the screen finishes its work", done.getAsBoolean());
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

    private String query(String sql, String... args) {
        BaseDatabase db = new DatabaseHelper(app);
        try {
            db.openDefault();
            Cursor c = db.database.rawQuery(sql, args);
            String v = c.moveToFirst() ? c.getString(0) : null;
            c.close();
            return v;
        } finally {
            db.close();
        }
    }
}
