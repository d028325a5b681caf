package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.SerialItem;

class SerialsSellItemClickListener implements AdapterView.OnItemClickListener {
	final SerialsSellActivity activity;

	SerialsSellItemClickListener(SerialsSellActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes activity.items directly, so that list must match the adapter's
		// order.
		SerialItem item = (SerialItem) activity.items.get(position);
		// Each tap toggles hasRecord, then calls release on the item.
		item.hasRecord = !item.hasRecord;
		item.release();
	}
}
