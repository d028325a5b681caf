/*
 * Dialog button handler that forwards a click to the equipment data activity's onDialogSave,
 * whatever button index the dialog reports.
 */
package com.gartedex.aclient.documents.equipment_data;

import android.content.DialogInterface;

class DialogSaveClickListener implements android.content.DialogInterface.OnClickListener {
	
	final EquipmentDataActivity type;

    DialogSaveClickListener(EquipmentDataActivity equipmentdatactivity) {
        
        type = equipmentdatactivity;
    }

	public void onClick(DialogInterface dialoginterface, int i) {
		type.onDialogSave();
	}
}
