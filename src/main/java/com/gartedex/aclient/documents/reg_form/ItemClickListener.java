/*
 * Opens the serial activation screen when a form row with productType 1 is tapped. The product,
 * customer and document ids and the read-only flag go with it; rows of other types only become the
 * selection.
 */
package com.gartedex.aclient.documents.reg_form;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.RegFormEditItem;

class ItemClickListener implements AdapterView.OnItemClickListener
{
	final RegFormActivity activity;
	
	ItemClickListener(RegFormActivity regFormActivity)
	{
		activity = regFormActivity;
		
	}
	
	public void onItemClick(AdapterView adapterView, View view, int position, long id)
	{
		// The index is stored before the type check, so a tap on any row updates the selection.
		activity.selectedIndex = position;
		RegFormEditItem item = (RegFormEditItem)activity.items.get(activity.selectedIndex);
		if (item.productType == 1)
		{
			Log.v("RegFormActivity", "onItemClick type 1 " + item.text);
			Intent intent = new Intent(activity, SerialsActivateActivity.class);
			// SerialsActivateActivity reads these exact keys in onCreate, so renaming one here
			// silently gives it a null or false value there.
			intent.putExtra("id_product", item.name);
			intent.putExtra("id_customer", activity.customerId);
			intent.putExtra("id_request", activity.documentId);
			intent.putExtra("readOnly", activity.readOnly);
			activity.startActivityForResult(intent, 0);
			return;
		}
	}
}
