/*
 * Flips the missed-tasks filter and clears the active filter when missed is turned on. It then
 * mirrors both flags in the button states and refreshes the status label.
 */
package com.gartedex.aclient;

import android.view.View;

class ToggleMissedViewClickListener implements View.OnClickListener
{
final TasksMissedActivity activity;

ToggleMissedViewClickListener(TasksMissedActivity activity)
{
	this.activity = activity;
}

@Override
public void onClick(View v)
{
	activity.filter.filterMissed = !activity.filter.filterMissed;

	if(activity.filter.filterMissed)
	{
		// Turning missed off does not restore active, so both filters can end up off.
		activity.filter.filterActive = false;
	}
	
	activity.filterButton.setSelected(activity.filter.filterActive);
	activity.statusesButton.setSelected(activity.filter.filterMissed);

	activity.updateStatusLabel();
}
}
