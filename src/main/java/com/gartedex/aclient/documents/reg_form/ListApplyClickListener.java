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
	 * Advances the sort rule, then reloads the current category and keeps the search filter when one
	 * is set.
	 */
	public void onClick(View view)
	{
		activity.setSortMode(activity.sortOrder.nextRule());
		activity.loadProducts(activity.categoryId, activity.filter != null, activity.filter);
		
	}
}
