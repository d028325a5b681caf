package com.gartedex.aclient.documents.reg_form;

import android.database.DataSetObserver;

class DataChangeObserver extends DataSetObserver
{
	final RegFormActivity activity;
	
	DataChangeObserver(RegFormActivity regFormActivity)
	{
		activity = regFormActivity;
		
	}
	
	/**
	 * Recomputes the total whenever the observed data changes.
	 */
	public void onChanged()
	{
		activity.updateTotal();
	}
}
