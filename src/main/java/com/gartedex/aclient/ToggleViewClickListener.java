/*
 * Toggles grouping of tasks by client and turns off grouping by user when client grouping is
 * switched on. It then shows either the grouped list or the plain list and refreshes.
 */
package com.gartedex.aclient;

import android.view.View;

class ToggleViewClickListener implements View.OnClickListener
{

	final TasksActivity activity;

	ToggleViewClickListener(TasksActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.filter.groupMode = !activity.filter.groupMode;
		
		if(activity.filter.groupMode)
		{
			activity.filter.groupUserMode = false;
		}
		
		activity.clientGroupButton.setSelected(activity.filter.groupMode);
		activity.userGroupButton.setSelected(activity.filter.groupUserMode);
	
		// The plain list shows only when neither grouping is on. For example, with client grouping
		// off but user grouping still on, the group list stays visible.
		activity.taskList.setVisibility(activity.filter.groupMode || activity.filter.groupUserMode ? View.GONE : View.VISIBLE);
		activity.groupList.setVisibility(activity.filter.groupMode || activity.filter.groupUserMode ? View.VISIBLE : View.GONE);
		
		activity.refresh2(true);
	}

}
