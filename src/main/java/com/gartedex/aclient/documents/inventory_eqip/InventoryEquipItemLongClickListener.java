package com.gartedex.aclient.documents.inventory_eqip;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.EquipmentListItem;
import com.gartedex.aclient.StringHelper;

/*Долгое нажатие на элемент списка*/
class InventoryEquipItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final InventoryEquipActivity activity;

	InventoryEquipItemLongClickListener(InventoryEquipActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
		EquipmentListItem equipItem = activity.alEquipFiltered.get(i);
		StringHelper.appendAndLog(StringHelper.builder("onItemLongClick "), equipItem.id, "InventoryEquipActivity");
		// Only items inventoried in this record (flag) offer actions, and only they consume the
		// long press.
		if (equipItem.flag) InventoryEquipActivity.confirmDeleteEquipment(activity, equipItem.id, equipItem.name);
		return equipItem.flag;
	}
}
