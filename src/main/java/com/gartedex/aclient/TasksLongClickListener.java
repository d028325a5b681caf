/*
 * Long-press handler for the task list that acts only on items of view type 40, which it casts to
 * TaskListItem. Flagged items go to deleteOrHideCarrentTask and the others to confirmDeleteTask.
 * It returns true to consume these presses and false for other items, so their press passes on.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.classes.ListItem;

class TasksLongClickListener implements android.widget.AdapterView.OnItemLongClickListener{
    final TasksActivity activity;

    TasksLongClickListener(TasksActivity tasksActivity) {
        activity = tasksActivity;
    }

    public boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        ListItem listItem = (ListItem) adapterView.getItemAtPosition(i);
        if (listItem.getViewType() != 40) {
            return false;
        }
        TaskListItem taskListItem = (TaskListItem) listItem;
        if (taskListItem.flagged) {
            activity.deleteOrHideCarrentTask(taskListItem);
        } else {
            activity.confirmDeleteTask(taskListItem);
        }
        return true;
    }
}
