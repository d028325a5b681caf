package com.gartedex.aclient;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.external.CustomClasses.DataLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Overdue and past tasks over a date range: a status filter or only the missed ones (planned or in
 * progress, not accepted, before today). The filter is kept in the tsm_ parameters.
 */
public class TasksMissedActivity extends AbstractActivity {

    TasksFilterState filter;
    ImageButton filterButton;
    ImageButton statusesButton;
    ProgressBar progressBar;
    ListView taskList;
    TextView beginView;
    TextView endView;
    TextView statusLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tasks_missed_view);

        filter = new TasksFilterState(this, this);
        filter.loadSettings();

        beginView = (TextView) findViewById(R.id.tvMissedBegin);
        beginView.setOnClickListener(new MissedTaskClickListener(this));
        endView = (TextView) findViewById(R.id.tvMissedEnd);
        endView.setOnClickListener(new TasksMissedClickListener(this));
        filterButton = (ImageButton) findViewById(R.id.btnMissedFilter);
        filterButton.setOnClickListener(new FilterToggleClickListener(this));
        statusesButton = (ImageButton) findViewById(R.id.btnMissedOnly);
        statusesButton.setOnClickListener(new ToggleMissedViewClickListener(this));
        findViewById(R.id.btnMissedStatuses).setOnClickListener(new TasksMissedRefreshListener(this));
        findViewById(R.id.btnMissedClose).setOnClickListener(new TasksMissedCloseListener(this));
        statusLabel = (TextView) findViewById(R.id.tvMissedStatuses);
        progressBar = (ProgressBar) findViewById(R.id.pbMissedTasks);
        taskList = (ListView) findViewById(R.id.lvMissedTasks);
        taskList.setOnItemClickListener(new TaskItemClickListener3(this));

        filterButton.setSelected(filter.filterActive);
        statusesButton.setSelected(filter.filterMissed);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateStatusLabel();
    }

    void pickDate(final TextView view) {
        final Calendar date = view == beginView ? filter.startDate : filter.endDate;
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                date.set(year, month, dayOfMonth);
                updateStatusLabel();
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * The statuses to show: every task status and "Принято" (accepted), whose value is one past
     * the last status.
     */
    void showFilterDialog() {
        List<String> names = new ArrayList<>(Arrays.asList(DocumentLabels.taskStatuses));
        names.add("Принято");
        List<String> shown = Arrays.asList(filter.showStatuses.split(","));
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout group = new LinearLayout(this);
        group.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < names.size(); i++) {
            CheckBox box = new CheckBox(this);
            box.setText(names.get(i));
            box.setTag(i);
            box.setChecked(shown.contains(String.valueOf(i)));
            group.addView(box);
        }
        CheckBox all = new CheckBox(this);
        all.setText("Выбрать все");
        all.setOnCheckedChangeListener(new SelectAllCheckListener(this, group));
        content.addView(all);
        content.addView(group);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AB_Dialog))
                .setTitle("Статусы задач")
                .setView(scroll)
                .setPositiveButton("Применить", new MissedTasksFilterListener(this, group))
                .setNegativeButton("Отмена", null)
                .show();
    }

    /**
     * Shows the period and the filter in force, stores the filter and reloads the list.
     */
    void updateStatusLabel() {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        beginView.setText(format.format(filter.startDate.getTime()));
        endView.setText(format.format(filter.endDate.getTime()));
        String label;
        if (filter.filterMissed) {
            label = "Просроченные задачи";
        } else if (filter.filterActive) {
            List<String> names = new ArrayList<>();
            for (String status : filter.showStatuses.split(",")) {
                if (TextUtils.isEmpty(status))
                    continue;
                int index = Integer.parseInt(status.trim());
                names.add(index < DocumentLabels.taskStatuses.length ? DocumentLabels.taskStatuses[index] : "Принято");
            }
            label = "Статусы: " + TextUtils.join(", ", names);
        } else {
            label = "Все задачи";
        }
        statusLabel.setText(label);
        filter.saveSettings();
        progressBar.setVisibility(View.VISIBLE);
        DataLoader.getInstance().loadInContext(this, new TasksMissedLoadTask(this));
    }
}
