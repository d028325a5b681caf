/*
 * Opens a document when a list row of view type 40 is tapped; other types are ignored.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.documents.DocumentsActivity;

class TaskItemClickListener2 implements AdapterView.OnItemClickListener {
final TasksActivity activity;

TaskItemClickListener2(TasksActivity activity) {
    this.activity = activity;
}

@Override
public void onItemClick(AdapterView adapter, View view, int position, long id) {
    final ListItem listItem = (ListItem) adapter.getItemAtPosition(position);
    switch(listItem.getViewType()) {
    case 40:


        // Items of type 40 are assumed to be TaskListItem instances.
        DocumentsActivity.openDocument(activity, (TaskListItem) listItem);
        break;
    default:
        break;
    }
}
}
