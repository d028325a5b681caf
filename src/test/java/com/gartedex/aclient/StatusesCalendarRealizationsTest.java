package com.gartedex.aclient;

import static com.gartedex.aclient.Shown.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gartedex.aclient.classes.RecordInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Statuses tab, documents calendar, realizations list, realization detail and its column editor. */
@RunWith(RobolectricTestRunner.class)
public class StatusesCalendarRealizationsTest {

    @Before
    public void seed() {
        ((AClientApp) RuntimeEnvironment.getApplication()).initDatabase();
        sql("INSERT INTO customers(id_customer,name,name_lower) VALUES('c1','Альфа','альфа')");
        sql("INSERT INTO customers(id_customer,name,name_lower) VALUES('c2','Бета','бета')");
        sql("INSERT INTO address(id_address,id_customer,address) VALUES('a1','c1','ул. Первая 1')");
        sql("INSERT INTO address(id_address,id_customer,address) VALUES('a2','c2','ул. Вторая 2')");
    }

    // --- 10.1 statuses

    @Test
    public void statusToggleIsRecordedOnAndOffUnderOneGuid() throws Exception {
        sql("INSERT INTO statuses(id_status,name,color) VALUES('s1','В пути','#FF008000')");
        sql("INSERT INTO statuses_place(label) VALUES('s1')");
        StatusesActivity screen = start(StatusesActivity.class, new Intent());
        assertEquals("Альфа", screen.clientView.getText().toString());
        Button button = findButton(screen.statusesTable, "В пути");
        button.performClick();
        assertEquals("c1|s1|1|1|0", one("SELECT id_customer||'|'||id_status||'|'||status||'|'||to_send||'|'||is_send FROM statuses_data"));
        button.performClick();
        assertEquals("2|1", one("SELECT COUNT(*)||'|'||COUNT(DISTINCT guid) FROM statuses_data"));
        assertEquals("0", one("SELECT status FROM statuses_data ORDER BY _id DESC LIMIT 1"));
    }

    @Test
    public void timedStatusIsClosedWhenItsTimeHasPassed() throws Exception {
        sql("INSERT INTO statuses(id_status,name,color,time) VALUES('s2','Обед','#FFC08000',30)");
        sql("INSERT INTO statuses_place(label) VALUES('s2')");
        ActivityController<StatusesActivity> controller = Robolectric.buildActivity(StatusesActivity.class, new Intent()).setup();
        StatusesActivity screen = controller.get();
        idle();
        findButton(screen.statusesTable, "Обед").performClick();
        assertEquals("1", one("SELECT COUNT(*) FROM statuses_data WHERE time>'" + AppUtils.formatDate(Calendar.getInstance()) + "'"));
        controller.pause().resume();
        assertEquals("1", one("SELECT COUNT(*) FROM statuses_data"));          // not yet over

        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -1);
        sql("UPDATE statuses_data SET time='" + AppUtils.formatDate(past) + "'");
        controller.pause().resume();
        assertEquals("0|1", one("SELECT status||'|'||to_send FROM statuses_data ORDER BY _id DESC LIMIT 1"));
        assertEquals("1", one("SELECT COUNT(DISTINCT guid) FROM statuses_data"));
        assertFalse(((StatusBackground) screen.statusButtons.get(0)).rightAligned);
    }

    @Test
    public void chosenClientGetsItsOwnStatuses() throws Exception {
        sql("INSERT INTO statuses(id_status,name,color) VALUES('s1','В пути','#FF008000')");
        sql("INSERT INTO statuses_place(label) VALUES('s1')");
        StatusesActivity screen = start(StatusesActivity.class, new Intent());
        findButton(screen.statusesTable, "В пути").performClick();
        screen.clientView.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CustomerSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertTrue(pick.intent.getBooleanExtra("customer_only", false));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("id_customer", "c2"));
        assertEquals("Бета", screen.clientView.getText().toString());
        assertFalse(((StatusBackground) screen.statusButtons.get(0)).rightAligned);
        findButton(screen.statusesTable, "В пути").performClick();
        assertEquals("c2|1", one("SELECT id_customer||'|'||status FROM statuses_data ORDER BY _id DESC LIMIT 1"));
    }

    // --- 10.2 documents calendar

    @Test
    public void calendarShowsTodaysTaskAndRequestAndOpensThemOnLongPress() throws Exception {
        sql("INSERT INTO tasks(id_task,id_customer,id_address,date,subject) VALUES('t1','c1','a1','" + at(0, 12) + "','Позвонить')");
        sql("INSERT INTO tasks_data(id_task,status) VALUES('t1',0)");
        sql("INSERT INTO requests(id_request,id_customer,id_address,name,address,req_datetime,status) VALUES('q1','c2','a2','Бета','ул. Вторая 2','" + at(0, 15) + "','(В работе)')");
        DocumentsCalendarActivity calendar = start(DocumentsCalendarActivity.class, new Intent());
        View cell = null;
        for (int i = 0; i < 40 && cell == null; i++) {
            idle();
            cell = findRecord(calendar.getWindow().getDecorView(), "t1");
        }
        assertNotNull("today's task is on the calendar", cell);
        shown(cell);
        assertTrue(texts(cell).contains("Альфа"));
        cell.performLongClick();
        Intent open = shadowOf(calendar).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("t1", open.getStringExtra("id_task"));

        View request = findRecord(calendar.getWindow().getDecorView(), "q1");
        assertNotNull("today's request is on the calendar", request);
        request.performLongClick();
        open = shadowOf(calendar).getNextStartedActivity();
        assertEquals("request", open.getStringExtra("document_type"));
        assertEquals("q1", open.getStringExtra("idDocument"));
        assertFalse(open.getBooleanExtra("isNewRequest", true));
    }

    @Test
    public void sevenDayViewIsKeptAndStartsOnTodaysWeek() throws Exception {
        DocumentsCalendarActivity calendar = start(DocumentsCalendarActivity.class, new Intent());
        calendar.sevenDaysText.performClick();
        idle();
        assertEquals("7", one("SELECT value FROM sys_params WHERE param='dc_daysView'"));
        calendar.findViewById(R.id.ibNextPage).performClick();
        calendar.findViewById(R.id.btnToday).performClick();
        idle();
        WeekFragment page = currentPage(calendar);
        Calendar first = (Calendar) page.startDate.clone();
        first.add(Calendar.DAY_OF_YEAR, page.page * 7);
        long days = (Calendar.getInstance().getTimeInMillis() - first.getTimeInMillis()) / 86400000L;
        assertEquals(7, page.daysNumber);
        assertTrue("today is on the page shown: " + days, days >= 0 && days < 7);

        DocumentsCalendarActivity again = start(DocumentsCalendarActivity.class, new Intent());
        assertEquals(7, again.days);
        assertTrue(again.sevenDaysText.isSelected());
    }

    // --- 10.3 realizations

    @Test
    public void realizationsListOpensTheRealizationWithItsLines() throws Exception {
        sql("INSERT INTO realization(_id,date,id_customer,id_address,name,address,req_sum) VALUES('r1','" + at(0, 9) + "','c1','a1','Альфа','ул. Первая 1',100)");
        sql("INSERT INTO realization_data(id_record,_id,id_product,name,count,price,req_sum) VALUES('r1','z1','p1','Товар',2,50,100)");
        RealizationsActivity list = start(RealizationsActivity.class, new Intent());
        waitFor(list.progressBar);
        assertEquals("Документов: 1, на сумму: 100.00", list.totalView.getText().toString());
        clickRow(list.listView, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(RealizationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("r1", open.getStringExtra("id_record"));

        RealizationActivity realization = start(RealizationActivity.class, open);
        waitFor(realization.pgLoading);
        assertEquals("Альфа", realization.tvClient.getText().toString());
        assertEquals("100.00", realization.tvSum.getText().toString());
        ViewGroup fields = shown((ViewGroup) shown(realization.lvSalesItems).getChildAt(0).findViewById(R.id.layoutFields));
        for (int i = 0; i < fields.getChildCount(); i++)
            shown(fields.getChildAt(i));
        List<String> line = texts(realization.lvSalesItems);
        assertTrue(line.contains("Товар") && line.contains("50.00"));
    }

    @Test
    public void realizationsByPeriodAndCustomer() throws Exception {
        sql("INSERT INTO realization(_id,date,id_customer,id_address,name,address,req_sum) VALUES('r1','" + at(0, 9) + "','c1','a1','Альфа','ул. Первая 1',100)");
        sql("INSERT INTO realization(_id,date,id_customer,id_address,name,address,req_sum) VALUES('r2','" + at(-60, 9) + "','c1','a1','Альфа','ул. Первая 1',20)");
        sql("INSERT INTO realization(_id,date,id_customer,id_address,name,address,req_sum) VALUES('r3','" + at(-1, 9) + "','c2','a2','Бета','ул. Вторая 2',5)");
        RealizationsActivity list = start(RealizationsActivity.class, new Intent());
        waitFor(list.progressBar);
        assertEquals(3, list.listView.getAdapter().getCount());

        ((RadioButton) list.findViewById(R.id.radio1)).setChecked(true);      // "За период": the last 30 days
        waitFor(list.progressBar);
        assertEquals(View.VISIBLE, list.periodLayout.getVisibility());
        assertEquals("Документов: 2, на сумму: 105.00", list.totalView.getText().toString());

        list.clientView.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        assertTrue(pick.intent.getBooleanExtra("select_all", false));
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("id_customer", "c2"));
        waitFor(list.progressBar);
        assertEquals("Бета", list.clientView.getText().toString());
        assertEquals("Документов: 1, на сумму: 5.00", list.totalView.getText().toString());
    }

    @Test
    public void periodStartChosenInTheDialogWidensThePeriod() throws Exception {
        sql("INSERT INTO realization(_id,date,id_customer,id_address,name,address,req_sum) VALUES('r1','" + at(0, 9) + "','c1','a1','Альфа','ул. Первая 1',100)");
        sql("INSERT INTO realization(_id,date,id_customer,id_address,name,address,req_sum) VALUES('r2','" + at(-60, 9) + "','c1','a1','Альфа','ул. Первая 1',20)");
        RealizationsActivity list = start(RealizationsActivity.class, new Intent());
        ((RadioButton) list.findViewById(R.id.radio1)).setChecked(true);
        waitFor(list.progressBar);
        assertEquals(1, list.listView.getAdapter().getCount());

        list.beginButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        android.widget.DatePicker picker = findPicker(dialog.getWindow().getDecorView());
        Calendar begin = Calendar.getInstance();
        begin.add(Calendar.DATE, -90);
        picker.updateDate(begin.get(Calendar.YEAR), begin.get(Calendar.MONTH), begin.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AppUtils.format(begin, "dd.MM.yyyy"), list.beginButton.getText().toString());
        waitFor(list.progressBar);
        assertEquals("Документов: 2, на сумму: 120.00", list.totalView.getText().toString());
    }

    // --- 10.4 realization columns

    @Test
    public void editedColumnsAreShownInTheRealization() throws Exception {
        sql("INSERT INTO realization(_id,date,id_customer,id_address,name,address,req_sum) VALUES('r1','" + at(0, 9) + "','c1','a1','Альфа','ул. Первая 1',100)");
        RealizationColumnsActivity editor = start(RealizationColumnsActivity.class, new Intent());
        ListView rows = editor.columnsList;
        View discount = rows.getAdapter().getView(6, null, rows);                 // "Скидка"
        ((CompoundButton) discount.findViewById(R.id.cbVisibility)).setChecked(false);
        View name = rows.getAdapter().getView(0, null, rows);                     // "Номенклатура", 250
        name.findViewById(R.id.btnWidth).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btnAdd).performClick();
        String width = ((TextView) dialog.findViewById(R.id.tvWidth)).getText().toString();
        assertFalse("250".equals(width));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        new ReorderListener(editor).drop(7, 0);                                   // "Сумма" first
        editor.onBackPressed();
        assertEquals(106, shadowOf(editor).getResultCode());
        String stored = one("SELECT value FROM sys_params WHERE param='realizationColumns'");
        assertTrue(stored, stored.startsWith("req_sum:100;name:" + width + ";"));
        assertFalse(stored.contains("discount"));

        RealizationActivity realization = start(RealizationActivity.class, new Intent().putExtra("id_record", "r1"));
        List<String> titles = texts(realization.vColumnTitles);
        assertEquals("Сумма", titles.get(0));
        assertEquals("Номенклатура", titles.get(1));
        assertFalse(titles.contains("Скидка"));
    }

    // --- helpers

    private static String at(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return AppUtils.formatDateTime(c);
    }

    private static Button findButton(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString()))
                return (Button) child;
            if (child instanceof ViewGroup) {
                Button found = findButton((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findRecord(View view, String id) {
        if (view.getTag() instanceof RecordInfo && id.equals(((RecordInfo) view.getTag()).getPhone()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRecord(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }

    private static android.widget.DatePicker findPicker(View view) {
        if (view instanceof android.widget.DatePicker)
            return (android.widget.DatePicker) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.DatePicker found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private static WeekFragment currentPage(DocumentsCalendarActivity calendar) {
        int current = calendar.weekPager.getCurrentItem();
        for (android.support.v4.app.Fragment f : calendar.getSupportFragmentManager().getFragments())
            if (f instanceof WeekFragment && ((WeekFragment) f).page == current)
                return (WeekFragment) f;
        return null;
    }

    /** The load behind the progress bar has ended (the bar is hidden again). */
    private static void waitFor(View progress) throws Exception {
        for (int i = 0; i < 40 && progress.getVisibility() != View.GONE; i++) idle();
        assertEquals(View.GONE, progress.getVisibility());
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

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                out.addAll(texts(list.getAdapter().getView(i, null, list)));
            return out;
        }
        if (view instanceof TextView)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
