/*
 * Click handler that makes a view on the product list screen act like the system back key.
 */
package com.gartedex.aclient.documents.reg_form;

import android.view.View;

class ListBackClickListener implements View.OnClickListener
{
	final RegFromListActivity activity;
	
	ListBackClickListener(RegFromListActivity regFromListActivity)
	{
		activity = regFromListActivity;
		
	}
	
	public void onClick(View view)
	{
		activity.onBackPressed();
		
	}
}
