/*
 * Select-all check box that copies its new checked state to every child of the group. Each child
 * must be a CompoundButton or the cast fails.
 */
package com.gartedex.aclient;

import android.view.ViewGroup;
import android.widget.CompoundButton;

class SelectAllCheckListener implements CompoundButton.OnCheckedChangeListener {
	final ViewGroup group;
	SelectAllCheckListener(TasksMissedActivity activity, ViewGroup group) {
		this.group = group;
	}
	
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		for (int i = 0; i < group.getChildCount(); i++)
			((CompoundButton)group.getChildAt(i)).setChecked(isChecked);
	}
}
