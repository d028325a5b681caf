/*
 * One employee's group in the tasks list: loadFromCursor reads the employee id and name,
 * bindHolder shows the name in a customer row with status and address hidden, and loadChildren
 * fills children with that employee's tasks. loadFromCursor must run before loadChildren, because
 * employeeId is the query parameter. The children query joins each task to its task data,
 * customer, address and employee rows, applies the activity's current filter and lists the newest
 * date first.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.classes.ListGroup;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.ArrayList;

class TasksCustomerGroup extends ListGroup {
    /**
     * Both employee fields come from loadFromCursor, from columns name and id_employee.
     */
    String employeeName;
    String employeeId;
    final TasksActivity tasksActivity;
    /**
     * The holder last passed to bindHolder.
     */
    TaskCustomerViewHolder holder;

    TasksCustomerGroup(TasksActivity tasksActivity, Context context) {
        super(context);
        this.tasksActivity = tasksActivity;
    }

    public void loadFromCursor(Cursor cursor) {
        // The cursor must be on a row and include columns id_employee and name.
        employeeId = cursor.getString(cursor.getColumnIndex("id_employee"));
        employeeName = cursor.getString(cursor.getColumnIndex("name"));
    }

    @Override
    public void bindHolder(ListItemHolder view) {
        // The holder must be a TaskCustomerViewHolder, as createHolder makes; any other type
        // throws ClassCastException.
        holder = (TaskCustomerViewHolder) view;
        holder.customerName.setText(employeeName);
        holder.customerStatus.setVisibility(View.GONE);
        holder.addressName.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.task_customer_item;
    }

    @Override
    public ListItemHolder createHolder() {
        return new TaskCustomerViewHolder(tasksActivity, null);
    }

    @Override
    public void loadChildren() {
        // Rows are appended to any existing children; nothing here clears the list first.
        if(children == null) children = new ArrayList<>();
        String filterStr = tasksActivity.filter.getSelection();
        // The filter is inserted as SQL text ahead of the bound employee condition; e.g. a filter
        // of flag=1 gives WHERE flag=1 AND tasks.id_employee=?, and no filter gives just the
        // employee condition. GROUP BY tasks.id_task keeps one row per task when a join matches
        // more than one row.
        String where = 
           "SELECT tasks.id_task AS id_task, tasks.id_customer AS id_customer, tasks.id_address AS id_address, tasks.date AS date, " +
                "tasks.subject AS subject, tasks.document_type AS document_type, tasks.accept AS accept, " +
            "tasks.comment AS comment, tasks.flag AS flag, tasks.task_type AS task_type, tasks.end_date as end_date, " +
                "tasks.updated as updated, tasks.id_employee as id_employee, " +
                "tasks.color AS task_color, tasks_data.idDocument AS idDocument, tasks_data.to_send AS to_send, tasks_data.is_send AS is_send, " +
                "tasks_data.status AS task_status, " +
                "customers.name AS name, customers.status AS status, customers.color AS color, " +
                "address.address AS address, employees.label AS employee_name " +
                "FROM tasks " +
                "LEFT JOIN tasks_data ON tasks_data.id_task = tasks.id_task " +
                "LEFT JOIN customers ON customers.id_customer = tasks.id_customer " +
                "LEFT JOIN address ON address.id_address = tasks.id_address AND address.id_customer = tasks.id_customer " +
                "LEFT JOIN employees ON employees._id = tasks.id_employee " +
                ((filterStr == null) ? "WHERE " : "WHERE " + filterStr + " AND ");
        where = where + " tasks.id_employee=? ";
        where += "GROUP BY tasks.id_task ORDER BY tasks.date DESC";
        // The lock on DatabaseHelper.class keeps this open, query and close from interleaving with
        // other code locked on that class.
        BaseDatabase db = new DatabaseHelper(context);
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                Cursor c = db.database.rawQuery(where, new String[] {employeeId});
                while (c.moveToNext()) {
                    TaskListItem taskListItem = new TaskListItem(context);
                    // Each child is marked hideEmployee before loading, as the group row already
                    // names the employee.
                    taskListItem.hideEmployee = true;
                    taskListItem.loadFromCursor(c);
                    children.add(taskListItem);
                }
                c.close();
            } catch (Exception e1) {
                Crashlytics.logException(e1);
                e1.printStackTrace();
            } finally {
                db.close();
            }
        }
    }
}
