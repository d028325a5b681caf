/*
 * Save button handler for the parameters screen: it writes the entered values, always returns
 * result code 101, and closes the screen.
 */
package com.gartedex.aclient.documents.equipment_data;

import android.view.View;

class SaveParamsClickListener implements android.view.View.OnClickListener {
	
	final EquipmentParamsActivity type;

    SaveParamsClickListener(EquipmentParamsActivity equipmentparamsactivity) {
        
        type = equipmentparamsactivity;
    }

	public void onClick(View view) {
		type.saveParams();
		type.setResult(101);
		type.finish();
	}
}
