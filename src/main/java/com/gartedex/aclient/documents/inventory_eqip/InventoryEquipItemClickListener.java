/*
 * Opens the tapped equipment for editing. The tap position indexes alEquipFiltered, so that list
 * must match the rows the adapter shows; the item's id is logged and then passed to editEquipment.
 */
package com.gartedex.aclient.documents.inventory_eqip;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.EquipmentListItem;
import com.gartedex.aclient.StringHelper;

/*Нажатие на элемент списка*/
class InventoryEquipItemClickListener implements AdapterView.OnItemClickListener {
	final InventoryEquipActivity activity;

	InventoryEquipItemClickListener(InventoryEquipActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		EquipmentListItem equipItem = activity.alEquipFiltered.get(i);
		StringHelper.appendAndLog(StringHelper.builder("onItemClick "), equipItem.id, "InventoryEquipActivity");
		InventoryEquipActivity.editEquipment(activity, equipItem.id);
	}
}
