package com.gartedex.aclient.documents.inventory_eqip;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.EquipmentListItem;
import b.a.a.a.a_2;

/*Нажатие на элемент списка*/
class InventoryEquipItemClickListener implements AdapterView.OnItemClickListener {
	final InventoryEquipActivity activity;

	InventoryEquipItemClickListener(InventoryEquipActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The position indexes activity.items, so that list must be in the same order as the
		// adapter's rows.
		EquipmentListItem equipItem = (EquipmentListItem) activity.alEquipFiltered.get(i);
		a_2.b(a_2.a("onItemClick "), equipItem.id, "InventoryEquipActivity");
		InventoryEquipActivity.editEquipment(activity, equipItem.id);
	}
}
