/*
 * Handles a long press on an equipment list row: it logs the item id and, for flagged items, opens
 * the activity's item dialog with that item's id and name.
 */
package com.gartedex.aclient.documents.equipment_data;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.EquipmentListItem;

import com.gartedex.aclient.StringHelper;

class EquipmentDataItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
	
	final EquipmentDataActivity type;

    EquipmentDataItemLongClickListener(EquipmentDataActivity equipmentdatactivity) {
        
        type = equipmentdatactivity;
    }

	/**
	 * Only flagged items open the item dialog, and then the long click is reported as consumed.
	 */
	public boolean onItemLongClick(AdapterView adapterview, View view, int i, long l) {
		EquipmentListItem equipitem = type.equipmentItems.get(i);
		StringHelper.appendAndLog(StringHelper.builder("onItemLongClick "), equipitem.id, "EquipmentDataActivity");
		if(equipitem.flag)
		{
			type.showItemDialog(equipitem.id, equipitem.name);
			return true;
		}
		// An unflagged item leaves the long press unconsumed for other handling.
		return false;
	}
}
