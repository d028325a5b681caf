/*
 * Opens the document for a tapped task row through DocumentsActivity. The group and then the child
 * are looked up by position in the activity's groups, and a null at either level skips the open.
 * The method returns false in every case, so the click is never reported as consumed.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.ExpandableListView;

import com.gartedex.aclient.classes.ListGroup;
import com.gartedex.aclient.documents.DocumentsActivity;

class TaskChildClickListener implements ExpandableListView.OnChildClickListener {
	final TasksActivity activity;

	TaskChildClickListener(TasksActivity tasksActivity) {
		this.activity = tasksActivity;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		ListGroup group = (ListGroup) activity.groups.get(groupPosition);
		if (group == null)
			return false;

		TaskListItem item = (TaskListItem) group.getItem(childPosition);
		if (item == null)
			return false;

		DocumentsActivity.openDocument(activity, item);

		return false;
	}
}
