/*
 * Long-click handler for the tasks expandable list. The packed position is split into group and
 * child indexes, the task is looked up in tasksActivity.groups, and a flagged task goes to
 * deleteOrHideCarrentTask while any other goes to confirmDeleteTask. It returns true only when a
 * task was found, so other long clicks stay unhandled.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.gartedex.aclient.classes.ListGroup;


class TaskItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final TasksActivity tasksActivity;

    TaskItemLongClickListener(TasksActivity tasksactivity) {
        this.tasksActivity = tasksactivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterview, View view, int i, long l) {
        // Only child rows (tasks) react to a long click
        if(ExpandableListView.getPackedPositionType(l) == 1) {
            int groupPosition = ExpandableListView.getPackedPositionGroup(l);
            int childPosition = ExpandableListView.getPackedPositionChild(l);
            StringHelper.logValue("groupPosition ", groupPosition, " childPosition ", childPosition, "TasksActivity");
            ListGroup listGroup = (ListGroup) tasksActivity.groups.get(groupPosition);
            // A null group or null child returns false, leaving the long click unhandled.
            if(listGroup == null) return false;
            TaskListItem taskListItem = (TaskListItem) listGroup.getItem(childPosition);
            if(taskListItem != null) {
                if(taskListItem.flagged) {
                    tasksActivity.deleteOrHideCarrentTask(taskListItem);
                } else {
                    tasksActivity.confirmDeleteTask(taskListItem);
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
