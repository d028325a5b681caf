/*
 * Routes the save button of the equipment data screen to the activity's onSaveClick, whatever view
 * was clicked.
 */
package com.gartedex.aclient.documents.equipment_data;

import android.view.View;

class EquipmentDataSaveClickListener implements android.view.View.OnClickListener {
	
	final EquipmentDataActivity type;

    EquipmentDataSaveClickListener(EquipmentDataActivity equipmentdatactivity) {
        
        type = equipmentdatactivity;
    }

	public void onClick(View view) {
		type.onSaveClick();
	}
}
