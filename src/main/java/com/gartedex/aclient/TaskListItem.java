package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

/**
 * A task row of the task lists, shown with TaskViewHolder (task_item). loadFromCursor reads the
 * columns of the task queries; a column a query leaves out keeps its default. getId is the task
 * date in seconds, so the lists sort and group tasks by it.
 */
public class TaskListItem implements ListItem {
    final Context context;
    private TaskViewHolder holder;

    public String taskId;
    public String customerId;
    public String addressId;
    public String customerName;
    public String customerStatus;
    public String address;
    public String date;
    public String endDate;
    public String subject;
    public String comment;
    /** The document type the task asks for, and the ';'-list of types to choose from. */
    public String documentType;
    public String documentTypes;
    /** The document made for the task. */
    public String documentId;
    public String fileName;
    public String employeeId;
    public String employeeName;
    /** When the task was finished (fact_datetime). */
    public String extraText;
    public int taskStatus;
    public int taskType;
    public int color;
    public boolean flagged;
    public boolean accepted;
    public boolean toSend;
    public boolean isSent;
    /** The task's end (or its date when it has none) is past. */
    public boolean overdue;
    /** Set by the employee groups, whose header already names the employee. */
    public boolean hideEmployee = false;
    long timeMillis = 0;

    public TaskListItem(Context context) {
        this.context = context;
    }

    public void loadFromCursor(Cursor c) {
        taskId = getString(c, "id_task");
        customerId = getString(c, "id_customer");
        addressId = getString(c, "id_address");
        customerName = getString(c, "name");
        customerStatus = getString(c, "status");
        address = getString(c, "address");
        date = getString(c, "date");
        endDate = getString(c, "end_date");
        subject = getString(c, "subject");
        comment = getString(c, "comment");
        documentType = getString(c, "document_type");
        documentTypes = getString(c, "document_types");
        documentId = getString(c, "idDocument");
        fileName = getString(c, "filename");
        employeeId = getString(c, "id_employee");
        employeeName = getString(c, "employee_name");
        extraText = getString(c, "fact_datetime");
        taskStatus = getInt(c, "task_status");
        taskType = getInt(c, "task_type");
        color = AppUtils.parseColor(getString(c, "task_color"));
        flagged = getInt(c, "flag") == 1;
        accepted = getInt(c, "accept") == 1;
        toSend = getInt(c, "to_send") == 1;
        isSent = getInt(c, "is_send") == 1;

        if (!TextUtils.isEmpty(date))
            timeMillis = AppUtils.parseDateTime(date).getTimeInMillis() / 1000;
        String end = TextUtils.isEmpty(endDate) ? date : endDate;
        overdue = !TextUtils.isEmpty(end)
                && AppUtils.parseDateTime(end).getTimeInMillis() < System.currentTimeMillis();
    }

    private static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index > -1 ? c.getString(index) : null;
    }

    private static int getInt(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index > -1 && !c.isNull(index) ? c.getInt(index) : 0;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new TaskViewHolder(adapter);
    }

    @Override
    public void bindHolder(ListItemHolder listHolder) {
        holder = (TaskViewHolder) listHolder;

        holder.viewTypeView.setBackgroundColor(color != 0 ? (color >= 0 ? color ^ 0xFF000000 : color) : Color.TRANSPARENT);
        holder.taskType.setText(DocumentLabels.taskTypes[Math.min(Math.max(taskType, 0), DocumentLabels.taskTypes.length - 1)]);
        holder.date.setText(timeMillis != 0 ? AppUtils.formatDateTime(timeMillis) : "");
        holder.subject.setText(subject);
        holder.customer.setText(customerName);
        holder.customerStatus.setVisibility(TextUtils.isEmpty(customerStatus) ? View.GONE : View.VISIBLE);
        holder.customerStatus.setText(customerStatus);
        holder.address.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
        holder.address.setText(address);

        if (TextUtils.isEmpty(documentType)) {
            holder.documentIcon.setVisibility(View.GONE);
            holder.document.setVisibility(View.GONE);
        } else {
            holder.documentIcon.setVisibility(View.VISIBLE);
            holder.documentIcon.setImageResource(DocumentLabels.getDocumentIcon(documentType));
            holder.document.setVisibility(View.VISIBLE);
            holder.document.setText(DocumentLabels.getDocumentName(context, documentType, true));
        }

        holder.assignedUser.setVisibility(hideEmployee || TextUtils.isEmpty(employeeName) ? View.GONE : View.VISIBLE);
        holder.assignedUser.setText(employeeName);

        holder.status.setText(DocumentLabels.taskStatuses[Math.min(Math.max(taskStatus, 0), DocumentLabels.taskStatuses.length - 1)]);
        // The icon tells whether the task's result was sent, waits to be sent or is still open.
        holder.icon.setImageResource(isSent ? R.drawable.ic_ok : toSend ? R.drawable.ic_go_orange : R.drawable.ic_inwork);

        if (TextUtils.isEmpty(comment)) {
            holder.messagesButton.setVisibility(View.GONE);
            holder.messagesButton.setOnClickListener(null);
        } else {
            holder.messagesButton.setVisibility(View.VISIBLE);
            holder.messagesButton.setOnClickListener(new TaskItemClickListener(this));
        }
    }

    /**
     * Shows the row again after the task changed; needs a prior bindHolder.
     */
    @Override
    public void release() {
        if (holder != null)
            bindHolder(holder);
    }

    @Override
    public long getId() {
        return timeMillis;
    }

    /**
     * The task's row of tasks_data.
     */
    @Override
    public void fillValues(ContentValues values) {
        values.put("id_task", taskId);
        values.put("status", taskStatus);
        values.put("comment", comment);
        values.put("idDocument", documentId);
        values.put("fact_datetime", extraText);
    }

    @Override
    public int getLayoutId() {
        return R.layout.task_item;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getViewType() {
        return 40;
    }
}
