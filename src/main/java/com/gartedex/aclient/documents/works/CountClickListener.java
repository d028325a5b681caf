/*
 * Handles a tap on a work row's quantity: the view's tag holds the row's index into the activity's
 * items, which is stored with the matching item before the quantity dialog opens, since that
 * dialog and its listener read selectedItem.
 */
package com.gartedex.aclient.documents.works;

import android.view.View;

import com.gartedex.aclient.WorksDataItem;
import com.gartedex.aclient.StringHelper;

class CountClickListener implements View.OnClickListener {
	final WorksActivity activity;
	
	CountClickListener(WorksActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		StringHelper.logValue("onCountClick ", index, "WorksActivity");

		activity.clickedIndex = index;
		activity.selectedItem = (WorksDataItem) activity.items.get(activity.clickedIndex);
		
		activity.showQuantityDialog();
	}
}
