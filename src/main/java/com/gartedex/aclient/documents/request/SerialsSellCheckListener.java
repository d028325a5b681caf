/*
 * Select-all checkbox handler that sets hasRecord on every SerialItem in the activity's items to
 * the checkbox state, then makes the list adapter redraw.
 */
package com.gartedex.aclient.documents.request;

import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.gartedex.aclient.SerialItem;

import java.util.Iterator;

/** Select-all checkbox handler for serials **/
class SerialsSellCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SerialsSellActivity activity;

	SerialsSellCheckListener(SerialsSellActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// apply the checkbox state to every serial
		Iterator iter = activity.items.iterator();
		// The loop covers the whole list, including rows not currently on screen.
		while (iter.hasNext()) {
			((SerialItem) iter.next()).hasRecord = isChecked;
		}
		((BaseAdapter) activity.serialList.getAdapter()).notifyDataSetChanged();
	}
}
