/*
 * Opens a tapped task from the missed-tasks list through DocumentsActivity.openDocument.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.documents.DocumentsActivity;

class TaskItemClickListener3 implements AdapterView.OnItemClickListener {
    final TasksMissedActivity activity;
    TaskItemClickListener3(TasksMissedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ListItem item = (ListItem) parent.getItemAtPosition(position);
        // Only items of view type 40 are treated as tasks and others are ignored; the cast below
        // relies on type 40 items being TaskListItem.
        if(item.getViewType() != 40)
            return;
        TaskListItem taskItem = (TaskListItem) item;
        DocumentsActivity.openDocument(activity, taskItem);
    }
}
