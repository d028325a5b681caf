/*
 * Click handler on the form screen that hands control to the category tree picker for this record,
 * customer, address and urlico.
 */
package com.gartedex.aclient.documents.reg_form;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.CatergoryTreeActivity;

class OpenCategoryTreeListener implements View.OnClickListener
{
	final RegFormActivity activity;
	
	OpenCategoryTreeListener(RegFormActivity regFormActivity)
	{
		activity = regFormActivity;
		
	}
	
	/**
	 * Stores the pending quantities first, then opens the category tree in mode 7 with this record's ids.
	 */
	public void onClick(View view)
	{
		// The save runs before startActivityForResult, so the quantities entered so far are
		// written before the picker starts.
		activity.saveTempData();
		Intent intent = new Intent(activity, CatergoryTreeActivity.class);
		intent.putExtra("mode", 7);
		intent.putExtra("id_record", activity.documentId);
		intent.putExtra("id_customer", activity.customerId);
		intent.putExtra("id_address", activity.addressId);
		intent.putExtra("id_urlico", activity.urlicoId);
		activity.startActivityForResult(intent, 0);
		
	}
}
