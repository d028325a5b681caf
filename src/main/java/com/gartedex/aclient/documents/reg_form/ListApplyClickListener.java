package com.gartedex.aclient.documents.reg_form;

import android.view.View;

class ListApplyClickListener implements View.OnClickListener
{
	final RegFromListActivity activity;
	
	ListApplyClickListener(RegFromListActivity regFromListActivity)
	{
		activity = regFromListActivity;
		
	}
	
	/**
	 * Applies the selection, then reloads the current group and keeps the search text when one is
	 * set.
	 */
	public void onClick(View view)
	{
		RegFromListActivity.applySelection(activity, activity.settings.getSelection());
		activity.loadItems(activity.groupId, activity.searchText != null, activity.searchText);
		
	}
}
