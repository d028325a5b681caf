/*
 * Opens the generic search screen over the products table. Input is matched against name_lower and
 * barcode, the name column is shown, and id_product is returned; the result arrives with request
 * code 0.
 */
package com.gartedex.aclient.documents.reg_form;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.SearchActivity;

class SearchClickListener implements View.OnClickListener
{
	final RegFromListActivity activity;
	
	SearchClickListener(RegFromListActivity regFromListActivity)
	{
		activity = regFromListActivity;
		
	}
	
	public void onClick(View view)
	{
		Intent intent = new Intent(activity, SearchActivity.class);
		intent.putExtra("search_table", "products");
		intent.putExtra("filter_field", new String[] { "name_lower", "barcode" });
		intent.putExtra("result_field", "name");
		intent.putExtra("id_field", "id_product");
		activity.startActivityForResult(intent, 0);
		
	}
}
