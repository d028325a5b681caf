/*
 * Closes the serial search screen with result code 105 and a filter result on the products
 * name_lower column. The activity's filter text is passed in both text arguments.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;

class SearchSerialsClickListener2 implements View.OnClickListener {
	final SearchSerialsActivity activity;
	SearchSerialsClickListener2(SearchSerialsActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		Intent result = new Intent();
		result.putExtra("filter", new CommonClasses.FilterResult("products",
				new String[] {"name_lower" },
				activity.filterText,
				activity.filterText));
		activity.setResult(105, result);
		activity.finish();
	}
}
