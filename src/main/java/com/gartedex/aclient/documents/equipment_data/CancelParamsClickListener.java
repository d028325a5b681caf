/*
 * Closes the parameters screen when its cancel button is clicked, finishing the activity without
 * saving any parameter values.
 */
package com.gartedex.aclient.documents.equipment_data;

import android.view.View;

class CancelParamsClickListener implements android.view.View.OnClickListener {
	
	final EquipmentParamsActivity type;

    CancelParamsClickListener(EquipmentParamsActivity equipmentparamsactivity) {
        
        type = equipmentparamsactivity;
    }

	public void onClick(View view) {
		type.finish();
	}
}
