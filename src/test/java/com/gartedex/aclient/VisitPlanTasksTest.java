package com.gartedex.aclient;

import static com.gartedex.aclient.Shown.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gartedex.aclient.documents.DocumentsActivity;
import com.gartedex.aclient.documents.dt_sheet.EmployeesListActivity;
import com.gartedex.aclient.documents.remains.RemainsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Visit plan and tasks: the visit plan tab, the tasks tab, the task form, missed tasks, the employee chooser. */
@RunWith(RobolectricTestRunner.class)
public class VisitPlanTasksTest {

    @Before
    public void seed() {
        ((AClientApp) RuntimeEnvironment.getApplication()).initDatabase();
        sql("INSERT INTO customers(id_customer,name,name_lower) VALUES('c1','Альфа','альфа')");
        sql("INSERT INTO customers(id_customer,name,name_lower) VALUES('c2','Бета','бета')");
        sql("INSERT INTO address(id_address,id_customer,address) VALUES('a1','c1','ул. Первая 1')");
        sql("INSERT INTO address(id_address,id_customer,address) VALUES('a2','c2','ул. Вторая 2')");
        sql("INSERT INTO employees(_id,label) VALUES('e1','Иванов')");
        sql("INSERT INTO employees(_id,label) VALUES('e2','Петров')");
    }

    // --- 4.1 visit plan

    @Test
    public void visitPlanActionsOpenDocumentsMarkVisitedAndShowMap() throws Exception {
        sql("INSERT INTO visitplan(id_visitplan,id_customer,id_address,visit_date) VALUES('v1','c1','a1','" + at(0, 10) + "')");
        VisitPlanActivity plan = start(VisitPlanActivity.class, new Intent());
        assertEquals(2, plan.listView.getAdapter().getCount());      // the day header and the visit
        assertTrue(texts(plan.listView).contains("Альфа"));

        action(plan, 1, 0);                                          // "Документы"
        Intent docs = shadowOf(plan).getNextStartedActivity();
        assertEquals(DocumentsActivity.class.getName(), docs.getComponent().getClassName());
        assertEquals("v1", docs.getStringExtra("id_visitplan"));
        assertEquals("a1", docs.getStringExtra("id_address"));
        assertEquals("0", one("SELECT visited FROM visitplan"));

        action(plan, 1, 1);                                          // "Посещено"
        assertEquals("1", one("SELECT visited FROM visitplan"));
        assertEquals(View.VISIBLE, plan.selectedItem.holder.icon.getVisibility());

        action(plan, 1, 2);                                          // "На карте"
        Intent map = shadowOf(plan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString().startsWith("geo:"));
    }

    @Test
    public void documentsOfAVisitMarkItVisitedWithAutocheck() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefAutocheckVisitPlan", true).commit();
        sql("INSERT INTO visitplan(id_visitplan,id_customer,id_address,visit_date) VALUES('v1','c1','a1','" + at(0, 10) + "')");
        VisitPlanActivity plan = start(VisitPlanActivity.class, new Intent());
        action(plan, 1, 0);
        assertEquals("1", one("SELECT visited FROM visitplan"));
    }

    @Test
    public void visitPlanFilterHidesVisitedAndPastVisits() throws Exception {
        sql("INSERT INTO visitplan(id_visitplan,id_customer,id_address,visit_date,visited) VALUES('v1','c1','a1','" + at(1, 10) + "',1)");
        sql("INSERT INTO visitplan(id_visitplan,id_customer,id_address,visit_date) VALUES('v2','c2','a2','" + at(1, 11) + "')");
        sql("INSERT INTO visitplan(id_visitplan,id_customer,id_address,visit_date) VALUES('v3','c1','a1','" + at(-2, 9) + "')");
        VisitPlanActivity plan = start(VisitPlanActivity.class, new Intent());
        assertEquals(5, plan.listView.getAdapter().getCount());       // two days, three visits

        plan.findViewById(R.id.btnVisitPlanFilter).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox showVisited = dialog.findViewById(R.id.chkShowVisited);
        shown(showVisited);
        showVisited.performClick();                                    // unticked alone: the visited one goes
        dialog.findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals(4, plan.listView.getAdapter().getCount());      // two days, two visits

        plan.findViewById(R.id.btnVisitPlanFilter).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.chkhidePast)).setChecked(true);
        dialog.findViewById(R.id.btnOk).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(plan.useFilterButton.isSelected());
        assertEquals(2, plan.listView.getAdapter().getCount());
        assertTrue(texts(plan.listView).contains("Бета"));

        plan.useFilterButton.performClick();                          // the filter is switched off
        assertEquals(5, plan.listView.getAdapter().getCount());
    }

    @Test
    public void visitPlanFilterOnADateShowsThatDayOnly() throws Exception {
        sql("INSERT INTO visitplan(id_visitplan,id_customer,id_address,visit_date) VALUES('v1','c1','a1','" + at(0, 10) + "')");
        sql("INSERT INTO visitplan(id_visitplan,id_customer,id_address,visit_date) VALUES('v2','c2','a2','" + at(2, 23) + "')");
        VisitPlanActivity plan = start(VisitPlanActivity.class, new Intent());
        plan.findViewById(R.id.btnVisitPlanFilter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.DatePicker picker = (android.widget.DatePicker) dialog.findViewById(R.id.dpVisitOnDate);
        assertFalse(picker.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.chkShowOnDate)).setChecked(true);
        assertTrue(picker.isEnabled());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals(2, plan.listView.getAdapter().getCount());
        assertTrue(texts(plan.listView).contains("Бета"));
    }

    // --- 4.2 tasks tab

    @Test
    public void tasksTabJumpsBetweenTaskDaysAndGroups() throws Exception {
        task("t1", "c1", "a1", at(0, 12), "Позвонить", "e1");
        task("t2", "c2", "a2", at(3, 9), "Доставить", null);
        TasksActivity tasks = start(TasksActivity.class, new Intent());
        assertEquals(1, tasks.taskList.getAdapter().getCount());
        assertTrue(texts(tasks.taskList).contains("Позвонить"));

        tasks.findViewById(R.id.btnTasksLater).performClick();
        idle();
        assertTrue(texts(tasks.taskList).contains("Доставить"));
        tasks.findViewById(R.id.btnTasksLater).performClick();
        assertEquals("Задач позднее не найдено!", ShadowToast.getTextOfLatestToast());
        tasks.findViewById(R.id.btnTasksEarlier).performClick();
        idle();
        assertTrue(texts(tasks.taskList).contains("Позвонить"));

        tasks.clientGroupButton.performClick();
        assertEquals(View.VISIBLE, tasks.groupList.getVisibility());
        assertEquals(1, tasks.groupList.getExpandableListAdapter().getGroupCount());
        tasks.userGroupButton.performClick();
        assertFalse(tasks.clientGroupButton.isSelected());
        assertEquals(1, tasks.groupList.getExpandableListAdapter().getGroupCount());   // Иванов
    }

    @Test
    public void taskStatusFilterAndDeleteAndOpen() throws Exception {
        task("t1", "c1", "a1", at(0, 12), "Позвонить", null);
        task("t2", "c2", "a2", at(0, 13), "Доставить", null);
        sql("UPDATE tasks_data SET status=1 WHERE id_task='t2'");
        TasksActivity tasks = start(TasksActivity.class, new Intent());
        assertEquals(2, tasks.taskList.getAdapter().getCount());

        tasks.filterButton.performClick();
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        idle();
        shadowOf(filter).clickOnItem(0);                               // "Запланировано" off
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(tasks.filterButton.isSelected());
        assertEquals(1, tasks.taskList.getAdapter().getCount());
        assertTrue(texts(tasks.taskList).contains("Доставить"));

        clickRow(tasks.taskList, 0);
        Intent open = shadowOf(tasks).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("t2", open.getStringExtra("id_task"));

        ListView list = tasks.taskList;
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(one("SELECT id_task FROM tasks WHERE id_task='t2'"));
        assertEquals(0, tasks.taskList.getAdapter().getCount());
    }

    @Test
    public void groupedTaskOpensAndDeviceTaskIsDeletedOnlyWithThePassword() throws Exception {
        task("t1", "c1", "a1", at(0, 12), "Позвонить", null);
        sql("UPDATE tasks SET flag=1");
        sql("INSERT INTO sys_params(param,value) VALUES('prefAdminPass','123')");
        TasksActivity tasks = start(TasksActivity.class, new Intent());
        tasks.clientGroupButton.performClick();
        android.widget.ExpandableListView list = tasks.groupList;
        list.expandGroup(0);
        clickRow(list, 1);
        assertEquals("t1", shadowOf(tasks).getNextStartedActivity().getStringExtra("id_task"));

        for (String password : new String[]{"1", "123"}) {
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, list.getItemIdAtPosition(1));
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ((android.widget.EditText) findEdit(ask.getWindow().getDecorView())).setText(password);
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            if (password.equals("1")) {
                assertEquals("Неверный пароль!", ShadowToast.getTextOfLatestToast());
                assertEquals("t1", one("SELECT id_task FROM tasks"));
            }
        }
        assertNull(one("SELECT id_task FROM tasks"));
        assertEquals(0, tasks.groupList.getExpandableListAdapter().getGroupCount());
    }

    // --- 4.3 task form

    @Test
    public void newTaskForTheShownDayIsSavedForTheChosenCustomer() throws Exception {
        TasksActivity tasks = start(TasksActivity.class, new Intent());
        tasks.findViewById(R.id.btnNewTask).performClick();
        Intent intent = shadowOf(tasks).getNextStartedActivity();
        TaskActivity form = start(TaskActivity.class, intent);

        ShadowActivity.IntentForResult select = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(CustomerSelectActivity.class.getName(), select.intent.getComponent().getClassName());
        assertEquals(6000, select.requestCode);
        shadowOf(form).receiveResult(select.intent, Activity.RESULT_OK,
                new Intent().putExtra("id_customer", "c1").putExtra("id_address", "a1"));
        assertEquals("Альфа", form.customerNameView.getText().toString());
        form.subjectEdit.setText("Новая задача");
        form.findViewById(R.id.btnOk).performClick();
        idle();
        assertTrue(form.isFinishing());
        assertEquals("c1|a1|Альфа|Новая задача|1", one("SELECT id_customer||'|'||id_address||'|'||name||'|'||subject||'|'||flag FROM tasks"));
        assertEquals(AppUtils.formatDateTime(tasks.currentDay.calendar).substring(0, 10), one("SELECT substr(date,1,10) FROM tasks"));
        assertEquals("1|0", one("SELECT to_send||'|'||is_send FROM tasks_data"));

        tasks.onDayChanged(tasks.currentDay);
        assertTrue(texts(tasks.taskList).contains("Новая задача"));
    }

    @Test
    public void newTaskWithoutCustomerIsDropped() throws Exception {
        TaskActivity form = start(TaskActivity.class, new Intent().putExtra("date", System.currentTimeMillis()));
        ShadowActivity.IntentForResult select = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(select.intent, Activity.RESULT_CANCELED, null);
        assertTrue(form.isFinishing());
        assertNull(one("SELECT id_task FROM tasks"));
    }

    @Test
    public void movedTaskGetsAChildTaskAndIsMarkedMoved() throws Exception {
        task("t1", "c1", "a1", at(0, 12), "Позвонить", null);
        TaskActivity form = start(TaskActivity.class, new Intent().putExtra("id_task", "t1"));
        form.findViewById(R.id.btnMoveTask).performClick();
        ShadowActivity.IntentForResult move = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(3000, move.requestCode);
        assertEquals("move", move.intent.getStringExtra("action"));

        TaskActivity child = start(TaskActivity.class, move.intent);
        child.findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals("Позвонить|c1|a1|" + at(1, 0).substring(0, 10),
                one("SELECT subject||'|'||id_customer||'|'||id_address||'|'||substr(date,1,10) FROM tasks WHERE id_parent_task='t1'"));

        shadowOf(form).receiveResult(move.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        assertTrue(form.isFinishing());
        assertEquals("4", one("SELECT status FROM tasks_data WHERE id_task='t1'"));
        assertTrue(one("SELECT comment FROM tasks_data WHERE id_task='t1'").startsWith("(перенесено на "));
    }

    @Test
    public void taskParamsAreSavedAndReadBack() throws Exception {
        task("t1", "c1", "a1", at(0, 12), "Позвонить", null);
        sql("INSERT INTO tasks_params(id_param,label,type,default_value) VALUES('q1','Количество','NUMBER','')");
        sql("INSERT INTO tasks_params(id_param,label,type,default_value) VALUES('q2','Образцы','CHECKBOX','0')");
        sql("INSERT INTO tasks_params(id_param,label,type,default_value,edited) VALUES('q3','Код','NUMBER','',0)");
        sql("INSERT INTO tasks_params_data(id_task,id_param,value) VALUES('t1','q1','3')");
        TaskActivity form = start(TaskActivity.class, new Intent().putExtra("id_task", "t1"));
        TextView count = (TextView) form.paramsContainer.findViewById(form.paramViewIds.get("q1"));
        assertEquals("3", count.getText().toString());
        assertFalse(form.paramsContainer.findViewById(form.paramViewIds.get("q3")).isEnabled());
        count.setText("5");
        ((CheckBox) form.paramsContainer.findViewById(form.paramViewIds.get("q2"))).setChecked(true);
        form.findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals("q1=5,0;q2=1,0", one("SELECT group_concat(id_param||'='||value||','||is_send, ';') FROM "
                + "(SELECT * FROM tasks_params_data WHERE id_task='t1' ORDER BY id_param)"));

        TaskActivity again = start(TaskActivity.class, new Intent().putExtra("id_task", "t1"));
        assertTrue(((CheckBox) again.paramsContainer.findViewById(again.paramViewIds.get("q2"))).isChecked());
    }

    @Test
    public void documentMadeFromTheTaskCompletesIt() throws Exception {
        task("t1", "c1", "a1", at(0, 12), "Позвонить", null);
        sql("UPDATE tasks SET document_types='payment;request' WHERE id_task='t1'");
        sql("UPDATE customers SET blocked=1 WHERE id_customer='c1'");
        TaskActivity form = start(TaskActivity.class, new Intent().putExtra("id_task", "t1"));
        assertEquals(2, form.documentsContainer.getChildCount());
        form.documentsContainer.getChildAt(1).performClick();                  // a request: the customer is blocked
        assertNull(shadowOf(form).getNextStartedActivityForResult());

        form.documentsContainer.getChildAt(0).performClick();
        ShadowActivity.IntentForResult doc = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(3200, doc.requestCode);
        assertEquals("payment", doc.intent.getStringExtra("document_type"));
        assertEquals("t1", doc.intent.getStringExtra("id_task"));
        assertEquals("c1", doc.intent.getStringExtra("id_customer"));
        shadowOf(form).receiveResult(doc.intent, Activity.RESULT_OK, new Intent());
        assertTrue(form.isFinishing());
        assertEquals("1|1", one("SELECT status||'|'||to_send FROM tasks_data WHERE id_task='t1'"));
    }

    @Test
    public void documentMadeFromATaskWithoutDataIsItsOneLinkedDocument() throws Exception {
        task("t1", "c1", "a1", at(0, 12), "Посчитать остатки", null);
        sql("DELETE FROM tasks_data");                                           // no answer on the task yet
        sql("UPDATE tasks SET document_types='remains;payment' WHERE id_task='t1'");
        TaskActivity form = start(TaskActivity.class, new Intent().putExtra("id_task", "t1"));
        View remains = form.documentsContainer.getChildAt(0);
        shown(remains);
        remains.performClick();
        ShadowActivity.IntentForResult doc = shadowOf(form).getNextStartedActivityForResult();
        Activity document = start(RemainsActivity.class, doc.intent);
        shadowOf(document).clickMenuItem(R.id.itSaveRequest);
        for (int i = 0; i < 40 && !document.isFinishing(); i++) idle();
        shadowOf(form).receiveResult(doc.intent, shadowOf(document).getResultCode(), shadowOf(document).getResultIntent());
        assertTrue(form.isFinishing());
        assertEquals("1|" + one("SELECT id_remain FROM remains"), one("SELECT COUNT(*)||'|'||MAX(idDocument) FROM tasks_data WHERE id_task='t1'"));
        TaskActivity again = start(TaskActivity.class, new Intent().putExtra("id_task", "t1"));
        assertEquals(1, again.documentsContainer.getChildCount());
        assertEquals("remains", again.documentsContainer.getChildAt(0).getTag());
    }

    @Test
    public void expiredTaskIsReadOnlyAndFutureTaskCannotBeCompleted() throws Exception {
        sql("INSERT INTO sys_params(param,value) VALUES('prefDisableEditExpiredTask','1')");
        sql("INSERT INTO sys_params(param,value) VALUES('prefDisableCompleteFutureTask','1')");
        task("t1", "c1", "a1", at(-1, 12), "Вчера", null);
        task("t2", "c2", "a2", at(2, 12), "Послезавтра", null);
        TaskActivity expired = start(TaskActivity.class, new Intent().putExtra("id_task", "t1"));
        assertTrue(expired.readOnly);
        assertEquals(0, expired.documentsContainer.getChildCount());
        assertFalse(expired.collectChanges());

        TaskActivity future = start(TaskActivity.class, new Intent().putExtra("id_task", "t2"));
        assertFalse(future.readOnly);
        assertFalse(((android.widget.BaseAdapter) future.statusSpinner.getAdapter()).isEnabled(1));                // "Завершено"
        assertTrue(((android.widget.BaseAdapter) future.statusSpinner.getAdapter()).isEnabled(2));
    }

    @Test
    public void laterStartDateMovesTheEndAlongAndIsSaved() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefOldDatePicker", true).commit();
        task("t1", "c1", "a1", at(0, 12), "Позвонить", null);
        sql("UPDATE tasks SET end_date='" + at(0, 18) + "'");
        TaskActivity form = start(TaskActivity.class, new Intent().putExtra("id_task", "t1"));
        form.dateBeginView.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        android.widget.DatePicker picker = findPicker(dialog.getWindow().getDecorView());
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 2);
        picker.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AppUtils.formatDisplayDate(later), form.dateBeginView.getText().toString());
        assertEquals(AppUtils.formatDisplayDate(later), form.dateEndView.getText().toString());
        form.findViewById(R.id.btnOk).performClick();
        idle();
        String day = at(2, 12).substring(0, 10);
        assertEquals(day + "|" + day, one("SELECT substr(date,1,10)||'|'||substr(end_date,1,10) FROM tasks WHERE id_task='t1'"));
    }

    @Test
    public void chosenEmployeeIsSavedOnTheTask() throws Exception {
        task("t1", "c1", "a1", at(0, 12), "Позвонить", "e1");
        TaskActivity form = start(TaskActivity.class, new Intent().putExtra("id_task", "t1"));
        assertEquals("Иванов", form.assignedUserView.getText().toString());
        form.assignedUserView.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(3100, pick.requestCode);

        EmployeesListActivity employees = start(EmployeesListActivity.class, pick.intent);
        ListView list = (ListView) ((ViewGroup) employees.findViewById(android.R.id.content)).getChildAt(0);
        clickRow(list, 1);                                             // Петров
        assertTrue(employees.isFinishing());
        shadowOf(form).receiveResult(pick.intent, shadowOf(employees).getResultCode(), shadowOf(employees).getResultIntent());
        assertEquals("Петров", form.assignedUserView.getText().toString());
        form.findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals("e2", one("SELECT id_employee FROM tasks WHERE id_task='t1'"));
    }

    // --- 4.4 missed tasks

    @Test
    public void missedTasksShowOnlyOverdueOpenTasks() throws Exception {
        task("t1", "c1", "a1", at(-1, 12), "Просрочено", null);
        task("t2", "c2", "a2", at(-1, 13), "Выполнено", null);
        sql("UPDATE tasks_data SET status=1 WHERE id_task='t2'");
        TasksActivity tasks = start(TasksActivity.class, new Intent());
        tasks.findViewById(R.id.btnTasksMissed).performClick();
        TasksMissedActivity missed = start(TasksMissedActivity.class, shadowOf(tasks).getNextStartedActivity());
        waitFor(missed.progressBar);
        assertTrue(texts(missed.taskList).contains("Выполнено"));

        missed.statusesButton.performClick();
        waitFor(missed.progressBar);
        assertEquals("Просроченные задачи", missed.statusLabel.getText().toString());
        List<String> shown = texts(missed.taskList);
        assertTrue(shown.contains("Просрочено"));
        assertFalse(shown.contains("Выполнено"));

        int row = missed.taskList.getAdapter().getCount() - 1;
        clickRow(missed.taskList, row);
        Intent open = shadowOf(missed).getNextStartedActivity();
        assertEquals("t1", open.getStringExtra("id_task"));
        assertEquals("true", one("SELECT CASE value WHEN 1 THEN 'true' ELSE value END FROM sys_params WHERE param='tsm_filterMissed'"));
    }

    @Test
    public void chosenStatusesReplaceTheMissedOnlyView() throws Exception {
        task("t1", "c1", "a1", at(-1, 12), "Просрочено", null);
        task("t2", "c2", "a2", at(-1, 13), "Выполнено", null);
        sql("UPDATE tasks_data SET status=1 WHERE id_task='t2'");
        TasksMissedActivity missed = start(TasksMissedActivity.class, new Intent());
        missed.statusesButton.performClick();                          // missed only
        waitFor(missed.progressBar);
        missed.findViewById(R.id.btnMissedStatuses).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (CheckBox box : checkBoxes(dialog.getWindow().getDecorView()))
            box.setChecked("Завершено".equals(box.getText().toString()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        waitFor(missed.progressBar);
        assertFalse(missed.statusesButton.isSelected());
        assertEquals("Статусы: Завершено", missed.statusLabel.getText().toString());
        List<String> shown = texts(missed.taskList);
        assertTrue(shown.contains("Выполнено"));
        assertFalse(shown.contains("Просрочено"));
    }

    // --- helpers

    private static String at(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return AppUtils.formatDateTime(c);
    }

    private static void task(String id, String customer, String address, String date, String subject, String employee) {
        DatabaseHelper.execSql(RuntimeEnvironment.getApplication(),
                "INSERT INTO tasks(id_task,id_customer,id_address,date,subject,id_employee) VALUES(?,?,?,?,?,?)",
                new Object[]{id, customer, address, date, subject, employee});
        DatabaseHelper.execSql(RuntimeEnvironment.getApplication(),
                "INSERT INTO tasks_data(id_task,status) VALUES(?,0)", new Object[]{id});
    }

    private static void action(VisitPlanActivity plan, int row, int action) throws Exception {
        clickRow(plan.listView, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        idle();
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

    private static View findEdit(View view) {
        if (view instanceof android.widget.EditText)
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private static List<CheckBox> checkBoxes(View view) {
        List<CheckBox> out = new ArrayList<>();
        if (view instanceof CheckBox)
            out.add((CheckBox) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(checkBoxes(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof ViewGroup && view instanceof ListView) {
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
