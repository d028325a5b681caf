package com.gartedex.aclient.documents.reg_form;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.SerialItem;

class SerialItemClickListener implements AdapterView.OnItemClickListener
{
	SerialItemClickListener(SerialsActivateActivity serialsActivateActivity) {}
	
	/**
	 * Each tap selects or deselects the serial of the row.
	 */
	public void onItemClick(AdapterView adapterView, View view, int position, long id)
	{
		SerialItem item = (SerialItem)adapterView.getItemAtPosition(position);
		item.hasRecord = !item.hasRecord;
		item.release();
	}
}
