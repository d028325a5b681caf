/*
 * Dialog button handler that forwards any click to the equipment data activity's onConfirm,
 * whatever button index was pressed.
 */
package com.gartedex.aclient.documents.equipment_data;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements android.content.DialogInterface.OnClickListener {
	
	final EquipmentDataActivity type;

    ConfirmDialogClickListener(EquipmentDataActivity equipmentdatactivity) {
        
        type = equipmentdatactivity;
    }

	public void onClick(DialogInterface dialoginterface, int i) {
		type.onConfirm();
	}
}
