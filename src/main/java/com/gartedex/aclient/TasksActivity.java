package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.classes.GroupedListAdapter;
import com.gartedex.aclient.classes.ItemListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Tab "Задачи": the tasks of one day, as a list or grouped by customer or by responsible employee,
 * with jumps to the previous and next day that has tasks, a status filter, the missed tasks and a
 * new task. The list refreshes itself every minute.
 */
public class TasksActivity extends Activity implements DateScrollLayout.OnDayChangedListener {

    static final String TASKS_QUERY = "SELECT tasks.id_task AS id_task, tasks.id_customer AS id_customer, tasks.id_address AS id_address, tasks.date AS date, "
            + "tasks.subject AS subject, tasks.document_type AS document_type, tasks.accept AS accept, tasks.comment AS comment, tasks.flag AS flag, "
            + "tasks.task_type AS task_type, tasks.name AS customerName, tasks.address AS addressName, tasks.end_date as end_date, tasks.updated as updated, "
            + "tasks.id_employee as id_employee, tasks.color AS task_color, tasks_data.idDocument AS idDocument, tasks_data.to_send AS to_send, "
            + "tasks_data.is_send AS is_send, tasks_data.status AS task_status, customers.name AS name, customers.status AS status, customers.color AS color, "
            + "address.address AS address, employees.label AS employee_name FROM tasks "
            + "LEFT JOIN tasks_data ON tasks_data.id_task = tasks.id_task "
            + "LEFT JOIN customers ON customers.id_customer = tasks.id_customer "
            + "LEFT JOIN address ON address.id_address = tasks.id_address AND address.id_customer = tasks.id_customer "
            + "LEFT JOIN employees ON employees._id = tasks.id_employee ";

    private static final String TASKS_FROM = " FROM tasks LEFT JOIN tasks_data ON tasks_data.id_task = tasks.id_task ";

    TasksFilter filter = new TasksFilter();
    DateScrollLayout.Day currentDay = new DateScrollLayout.Day(Calendar.getInstance());
    long[] periodBounds = new long[2];
    ArrayList groups = new ArrayList();

    ListView taskList;
    ExpandableListView groupList;
    DateScrollLayout dateScrollLayout;
    LinearLayout dateBarLayout;
    ImageButton customBarButton;
    ImageButton clientGroupButton;
    ImageButton userGroupButton;
    ImageButton filterButton;
    TasksTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tasks_view);

        taskList = (ListView) findViewById(R.id.lvTasks);
        taskList.setOnItemClickListener(new TaskItemClickListener2(this));
        taskList.setOnItemLongClickListener(new TasksLongClickListener(this));
        groupList = (ExpandableListView) findViewById(R.id.elvTasks);
        groupList.setOnChildClickListener(new TaskChildClickListener(this));
        groupList.setOnItemLongClickListener(new TaskItemLongClickListener(this));

        dateBarLayout = (LinearLayout) findViewById(R.id.llTasksDateBar);
        customBarButton = (ImageButton) findViewById(R.id.btnTasksDateBar);
        customBarButton.setOnClickListener(new ToggleVisibilityClickListener(this));

        dateScrollLayout = (DateScrollLayout) findViewById(R.id.dslTasksDay);
        dateScrollLayout.setListener(this);
        findViewById(R.id.btnTasksEarlier).setOnClickListener(new TimeNavClickListener(this));
        findViewById(R.id.btnTasksLater).setOnClickListener(new TaskTimeClickListener(this));
        View today = findViewById(R.id.btnTasksToday);
        today.setOnLongClickListener(new TodayLongClickListener2(this));
        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateScrollLayout.setTime(System.currentTimeMillis());
                dateScrollLayout.notifyListener();
            }
        });

        filterButton = (ImageButton) findViewById(R.id.btnTasksFilter);
        filterButton.setOnClickListener(new TasksClickListener(this));
        filterButton.setOnLongClickListener(new FilterLongClickListener2(this));
        clientGroupButton = (ImageButton) findViewById(R.id.btnTasksGroupClient);
        clientGroupButton.setOnClickListener(new ToggleViewClickListener(this));
        clientGroupButton.setOnLongClickListener(new CustomerGroupLongClickListener(this));
        userGroupButton = (ImageButton) findViewById(R.id.btnTasksGroupUser);
        userGroupButton.setOnClickListener(new TasksToggleListener(this));
        userGroupButton.setOnLongClickListener(new GroupingLongClickListener(this));
        View missed = findViewById(R.id.btnTasksMissed);
        missed.setOnClickListener(new OpenMissedTasksClickListener(this));
        missed.setOnLongClickListener(new OverdueTasksLongClickListener(this));
        View newTask = findViewById(R.id.btnNewTask);
        newTask.setOnClickListener(new TaskOpenListener2(this));
        newTask.setOnLongClickListener(new NewTaskLongClickListener(this));

        timer = new TasksTimer(this, 60000L, 60000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh2(true);
    }

    @Override
    protected void onPause() {
        timer.cancel();
        super.onPause();
    }

    @Override
    public void onDayChanged(DateScrollLayout.Day day) {
        currentDay = day;
        refresh2(true);
    }

    /**
     * Reloads the day's tasks into the flat or the grouped list; restartTimer starts the minute
     * countdown to the next refresh again.
     */
    void refresh2(boolean restartTimer) {
        filter.day = currentDay.calendar;
        boolean grouped = filter.groupMode || filter.groupUserMode;
        taskList.setVisibility(grouped ? View.GONE : View.VISIBLE);
        groupList.setVisibility(grouped ? View.VISIBLE : View.GONE);
        ArrayList items = new ArrayList();
        groups.clear();
        String selection = filter.getSelection();
        BaseDatabase db = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                loadPeriodBounds(db);
                Cursor c;
                if (filter.groupMode) {
                    c = db.database.rawQuery("SELECT IFNULL(tasks.id_customer,'') AS id_customer, IFNULL(tasks.id_address,'') AS id_address, "
                            + "IFNULL(customers.name,tasks.name) AS name, customers.status AS status, IFNULL(address.address,tasks.address) AS address"
                            + TASKS_FROM + "LEFT JOIN customers ON customers.id_customer = tasks.id_customer "
                            + "LEFT JOIN address ON address.id_address = tasks.id_address AND address.id_customer = tasks.id_customer "
                            + "WHERE " + selection + " GROUP BY tasks.id_customer, tasks.id_address ORDER BY name", null);
                    while (c.moveToNext()) {
                        TasksClientGroup group = new TasksClientGroup(this, this);
                        group.loadFromCursor(c);
                        groups.add(group);
                    }
                } else if (filter.groupUserMode) {
                    c = db.database.rawQuery("SELECT tasks.id_employee AS id_employee, employees.label AS name" + TASKS_FROM
                            + "LEFT JOIN employees ON employees._id = tasks.id_employee WHERE " + selection
                            + " AND tasks.id_employee IS NOT NULL AND tasks.id_employee<>'' GROUP BY tasks.id_employee ORDER BY name", null);
                    while (c.moveToNext()) {
                        TasksCustomerGroup group = new TasksCustomerGroup(this, this);
                        group.loadFromCursor(c);
                        groups.add(group);
                    }
                } else {
                    c = db.database.rawQuery(TASKS_QUERY + "WHERE " + selection + " GROUP BY tasks.id_task ORDER BY tasks.date", null);
                    while (c.moveToNext()) {
                        TaskListItem item = new TaskListItem(this);
                        item.loadFromCursor(c);
                        if (TextUtils.isEmpty(item.customerName))
                            item.customerName = c.getString(c.getColumnIndex("customerName"));
                        if (TextUtils.isEmpty(item.address))
                            item.address = c.getString(c.getColumnIndex("addressName"));
                        items.add(item);
                    }
                }
                c.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                AppUtils.logError("TasksActivity.refresh2: " + e.getMessage());
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
        if (grouped)
            groupList.setAdapter(new GroupedListAdapter(this, groups, true));
        else
            taskList.setAdapter(new ItemListAdapter(this, items));
        if (restartTimer) {
            timer.cancel();
            timer.start();
        }
    }

    /**
     * The last task date before the current day and the first after it, in milliseconds; 0 where
     * there is none.
     */
    private void loadPeriodBounds(BaseDatabase db) {
        Calendar from = VisitPlanFilterState.dayStart(currentDay.calendar);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DATE, 1);
        periodBounds[0] = readBound(db, "SELECT MAX(date) FROM tasks WHERE date<?", AppUtils.formatDateTime(from));
        periodBounds[1] = readBound(db, "SELECT MIN(date) FROM tasks WHERE date>=?", AppUtils.formatDateTime(to));
    }

    private static long readBound(BaseDatabase db, String sql, String date) {
        long result = 0L;
        Cursor c = db.database.rawQuery(sql, new String[]{date});
        if (c.moveToFirst() && !c.isNull(0))
            result = AppUtils.parseDateTime(c.getString(0)).getTimeInMillis();
        c.close();
        return result;
    }

    /**
     * Chooses the task statuses shown; with none or all of them chosen the filter is off.
     */
    void showFilterDialog() {
        final String[] names = DocumentLabels.taskStatuses;
        final boolean[] checked = new boolean[names.length];
        List<String> current = TextUtils.isEmpty(filter.statuses) ? null : java.util.Arrays.asList(filter.statuses.split(","));
        for (int i = 0; i < names.length; i++)
            checked[i] = current == null || current.contains(String.valueOf(i));
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AB_Dialog))
                .setTitle("Фильтр задач")
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton("Применить", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> ids = new ArrayList<>();
                        for (int i = 0; i < checked.length; i++)
                            if (checked[i])
                                ids.add(String.valueOf(i));
                        filter.statuses = ids.isEmpty() || ids.size() == checked.length ? "" : TextUtils.join(",", ids);
                        filterButton.setSelected(!TextUtils.isEmpty(filter.statuses));
                        refresh2(true);
                    }
                })
                .setNegativeButton("Отмена", null)
                .show();
    }

    void confirmDeleteTask(TaskListItem task) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AB_Dialog))
                .setTitle("Удаление")
                .setMessage("Удалить задачу?")
                .setPositiveButton("Да", new TaskDeleteListener(this, task))
                .setNegativeButton("Нет", null)
                .show();
    }

    /**
     * A task made on this device is removed only after the password.
     */
    void deleteOrHideCarrentTask(TaskListItem task) {
        AppUtils.showPasswordDialog(this, "Пароль", new ConfirmDeleteListener(this, task));
    }

    void updateQuantityItemStates(String taskId) {
        deleteTask(taskId);
    }

    void deleteTask(String taskId) {
        BaseDatabase db = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                db.beginTransaction();
                String[] args = new String[]{taskId};
                db.database.delete("tasks_params_data", "id_task=?", args);
                db.database.delete("tasks_data", "id_task=?", args);
                db.database.delete("tasks", "id_task=?", args);
                db.commitTransaction();
            } catch (Exception e) {
                Crashlytics.logException(e);
                AppUtils.logError("TasksActivity.deleteTask: " + e.getMessage());
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }
}
