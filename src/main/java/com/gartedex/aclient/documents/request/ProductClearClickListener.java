/*
 * Removes every '|' character from the text of the selected cell, refreshes the list and hides the
 * keyboard.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

class ProductClearClickListener implements View.OnClickListener {
	
	final ProductChoiceActivity activity;
	
	ProductClearClickListener(ProductChoiceActivity act) {
		this.activity = act;
	}
	
	@Override
	public void onClick(View v) {
		TextView editing = activity.selectedCell;
		// With no selected cell, only the keyboard is hidden.
		if (editing != null) {
			String text = editing.getText().toString();
			text = text.replace("|", "");
			activity.selectedCell.setText(text);
			((BaseAdapter)activity.listView.getAdapter()).notifyDataSetChanged();
		}
		ProductChoiceActivity.hideKeyboard(activity);
	}
}
