/*
 * Opens the serial activation screen when a product of type 1 is tapped in the product list,
 * passing its product, customer and record ids. Other products only become the selection.
 */
package com.gartedex.aclient.documents.reg_form;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.RegFormEditItem;

class ListItemClickListener implements AdapterView.OnItemClickListener
{
	final RegFromListActivity activity;
	
	ListItemClickListener(RegFromListActivity regFromListActivity)
	{
		activity = regFromListActivity;
		
	}
	
	public void onItemClick(AdapterView adapterView, View view, int position, long id)
	{
		activity.selectedIndex = position;
		RegFormEditItem item = (RegFormEditItem)activity.products.get(activity.selectedIndex);
		if (item.productType == 1)
		{
			Log.v("RegFromListActivity", "onItemClick type 1 " + item.text);
			// No readOnly extra is sent, so the serials screen falls back to its default of false
			// and allows editing.
			Intent intent = new Intent(activity, SerialsActivateActivity.class);
			intent.putExtra("id_product", item.name);
			intent.putExtra("id_customer", activity.customerId);
			// The record id travels under the id_request key, which the serials screen reads as
			// its request id.
			intent.putExtra("id_request", activity.recordId);
			activity.startActivityForResult(intent, 0);
			return;
		}
	}
}
