package com.gartedex.aclient.documents.reg_form;

import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.gartedex.aclient.SerialItem;

class SelectAllCheckedListener implements CompoundButton.OnCheckedChangeListener
{
	final SerialsActivateActivity activity;
	
	SelectAllCheckedListener(SerialsActivateActivity serialsActivateActivity)
	{
		activity = serialsActivateActivity;
	}
	
	/**
	 * Gives every listed serial the state of the box, then redraws the list once.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		for (Object item : activity.serials)
		{
			((SerialItem)item).hasRecord = isChecked;
		}
		((BaseAdapter)activity.serialsView.getAdapter()).notifyDataSetChanged();
	}
}
