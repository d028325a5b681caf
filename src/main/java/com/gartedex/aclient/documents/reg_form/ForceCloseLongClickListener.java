/*
 * Long-press handler that sets a forceClose extra on the list activity's own intent and then runs
 * its back handling. Returning true consumes the press.
 */
package com.gartedex.aclient.documents.reg_form;

import android.view.View;

class ForceCloseLongClickListener implements View.OnLongClickListener
{
	final RegFromListActivity activity;
	
	ForceCloseLongClickListener(RegFromListActivity regFromListActivity)
	{
		activity = regFromListActivity;
		
	}
	
	public boolean onLongClick(View view)
	{
		activity.getIntent().putExtra("forceClose", true);
		activity.onBackPressed();
		return true;
	}
}
