/*
 * Dialog choice handler that marks the equipment data as changed, applies the item key it was
 * built with, updates the data, refreshes the list, then closes the dialog.
 */
package com.gartedex.aclient.documents.equipment_data;

import android.content.DialogInterface;

class ItemSelectDialogListener implements android.content.DialogInterface.OnClickListener {
	
	final EquipmentDataActivity type;
	final String itemKey;

    ItemSelectDialogListener(EquipmentDataActivity equipmentdatactivity, String s) {
        
        type = equipmentdatactivity;
        itemKey = s;
    }

	public void onClick(DialogInterface dialoginterface, int i) {
		type.dataChanged = true;
		type.applyItem(itemKey);
		type.updateData();
		type.refreshList();
		dialoginterface.dismiss();
	}
}
