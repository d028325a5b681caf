package com.gartedex.aclient.documents.reg_form;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.RegFormEditItem;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final RegFormActivity activity;
	
	ItemLongClickListener(RegFormActivity regFormActivity)
	{
		activity = regFormActivity;
		
	}
	
	/**
	 * Shows the item's name and text in a dialog. Returning false leaves the long press
	 * unconsumed.
	 */
	public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id)
	{
		RegFormEditItem item = (RegFormEditItem)activity.items.get(position);
		activity.showItemDialog(item.name, item.text);
		return false;
	}
}
