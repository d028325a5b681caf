/*
 * Handles a tap on a row in the equipment list by looking up the matching item, logging its id,
 * and asking the activity to open it.
 */
package com.gartedex.aclient.documents.equipment_data;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.EquipmentListItem;

import com.gartedex.aclient.StringHelper;

class EquipmentDataItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	
	final EquipmentDataActivity type;

    EquipmentDataItemClickListener(EquipmentDataActivity equipmentdatactivity) {
        
        type = equipmentdatactivity;
    }

	public void onItemClick(AdapterView adapterview, View view, int i, long l) {
		// The row position indexes equipmentItems directly, so that list must match the adapter's
		// rows.
		EquipmentListItem equipitem = type.equipmentItems.get(i);
		StringHelper.appendAndLog(StringHelper.builder("onItemClick "), equipitem.id, "EquipmentDataActivity");
		type.openItem(equipitem);
	}
}
