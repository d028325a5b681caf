/*
 * Loads tasks for the missed-tasks screen in a background LoadTask. load queries tasks joined with
 * their data, customer, address and employee rows, filtered by the activity's where clause. It
 * then adds one DateGroupItem per distinct day and sorts everything with ItemComparator. onError
 * hides the progress bar and shows whatever was collected.
 */
package com.gartedex.aclient;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.LoadTask;
import com.gartedex.aclient.classes.ItemComparator;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class TasksMissedLoadTask extends LoadTask
{
final TasksMissedActivity activity;
/**
 * Filled by load and read by onError, so rows read before a failure still appear.
 */
List items = new ArrayList();

TasksMissedLoadTask(TasksMissedActivity activity)
{
	super();
	this.activity = activity;
}


@Override
public void onError(Exception e)
{
	this.activity.progressBar.setVisibility(View.GONE);
	this.activity.taskList.setAdapter(new ItemListAdapter(getContext(), items));
}

@Override
public void load()
{
	Cursor cursor = null;

	BaseDatabase db = new DatabaseHelper(getContext());
	try {
		db.openDefault();

		// The filter's clause is appended as raw SQL after WHERE, so it must be a complete
		// condition.
		String query = new StringBuilder("SELECT tasks.id_task AS id_task, tasks.id_customer AS id_customer, tasks.id_address AS id_address, tasks.date AS date, tasks.subject AS subject, tasks.document_type AS document_type, tasks.accept AS accept, tasks.comment AS comment, tasks.flag AS flag, tasks.task_type AS task_type, tasks.name AS customerName, tasks.address AS addressName, tasks.end_date as end_date, tasks.updated as updated, tasks.id_employee as id_employee, tasks.color AS task_color, tasks_data.idDocument AS idDocument, tasks_data.to_send AS to_send, tasks_data.is_send AS is_send, tasks_data.status AS task_status, customers.name AS name, customers.status AS status, customers.color AS color, address.address AS address, employees.label AS employee_name FROM tasks LEFT JOIN tasks_data ON tasks_data.id_task = tasks.id_task LEFT JOIN customers ON customers.id_customer = tasks.id_customer LEFT JOIN address ON address.id_address = tasks.id_address AND address.id_customer = tasks.id_customer LEFT JOIN employees ON employees._id = tasks.id_employee WHERE ").append(activity.filter.buildWhereClause()).toString();

		cursor = db.database.rawQuery(query, null);

		while (cursor.moveToNext())
		{
			// Checked on every row, so a task that became inactive stops mid-scan instead of
			// reading all rows.
			interruptIfInactive();
			TaskListItem item = new TaskListItem(getContext());
			item.loadFromCursor(cursor);

			// When loadFromCursor leaves these empty, the name and address stored on the task row
			// itself are used instead.
			if(TextUtils.isEmpty(item.customerName))
				item.customerName = cursor.getString(cursor.getColumnIndex("customerName"));

			if(TextUtils.isEmpty(item.address))
				item.address = cursor.getString(cursor.getColumnIndex("addressName"));

			items.add(item);
		}
		cursor.close();
	}
	catch(Exception e) 
	{
		// The error is reported and the method continues, so the grouping below still runs over
		// the rows already read.
		Crashlytics.logException(e);
		e.printStackTrace();
		AppUtils.showMessage(getClass().getName() + " refresh(): " + e.getMessage());
	}
	finally 
	{
		// This closes a cursor left open by an exception; the database is closed in every case.
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		db.close();
	}

	List timestamps = new ArrayList();

	for (ListItem item : (List<ListItem>)items) {
		// item time in seconds, converted to milliseconds
		Date date = new Date(item.getId() * 1000L);
		// converted to a Calendar object
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Each item moves to 23:59:59 of its own day in the default time zone. Tasks at 09:00 and
		// 17:30 on the same day give the same timestamp and so share one header.
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		// and get that as a Unix timestamp
		long timestamp = cal.getTimeInMillis() / 1000L;
		// contains compares boxed Long values with equals, so each day is added only once.
		if (!timestamps.contains(timestamp))
			timestamps.add(timestamp);
	}

	for(long timestamp : (List<Long>)timestamps)
	{
		DateGroupItem dateItem = new DateGroupItem();
		dateItem.timestamp = timestamp;
		// A header has no database row, so null is passed as the cursor.
		dateItem.formatDate((Cursor) null);
		items.add(dateItem);
	}

	// Headers were appended after all the tasks, so their place among the tasks depends entirely
	// on ItemComparator.
	Collections.sort(items, new ItemComparator());
}
}
