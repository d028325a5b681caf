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
	 * Asks to delete the item (its product id and name). Returning true consumes the long press
	 * so no click follows.
	 */
	public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id)
	{
		RegFormEditItem item = (RegFormEditItem)activity.items.get(position);
		activity.confirmDeleteItem(item.name, item.text);
		return true;
	}
}
