package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

/**
 * One finished task of the customer card's "Задачи" tab: its date, type, subject and the icon of
 * the document it made. A tap opens that document or the task.
 */
public class TaskHistoryItem implements ListItem {
    String taskId;
    String date;
    String subject;
    String documentType;
    String documentId;
    int taskType;

    public TaskHistoryItem(Context context) {
    }

    public void readCursor(Cursor cursor) {
        taskId = cursor.getString(cursor.getColumnIndex("id_task"));
        date = cursor.getString(cursor.getColumnIndex("date"));
        subject = cursor.getString(cursor.getColumnIndex("subject"));
        documentType = cursor.getString(cursor.getColumnIndex("document_type"));
        taskType = cursor.getInt(cursor.getColumnIndex("task_type"));
        documentId = cursor.getString(cursor.getColumnIndex("idDocument"));
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new TaskHistoryViewHolder(adapter);
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        TaskHistoryViewHolder h = (TaskHistoryViewHolder) holder;
        int icon = TextUtils.isEmpty(documentType) ? 0 : DocumentLabels.getDocumentIcon(documentType);
        h.icon.setImageResource(icon != 0 ? icon : R.drawable.ic_task);
        h.dateText.setText(TextUtils.isEmpty(date) ? "" : AppUtils.formatCalendar(AppUtils.parseDate(date), "dd.MM.yyyy HH:mm"));
        h.subjectText.setText(subject);
        h.typeText.setText(taskType >= 0 && taskType < DocumentLabels.taskTypes.length ? DocumentLabels.taskTypes[taskType] : "");
    }

    @Override
    public void release() {
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public void fillValues(ContentValues values) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.task_history_item;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getViewType() {
        return 91;
    }
}
