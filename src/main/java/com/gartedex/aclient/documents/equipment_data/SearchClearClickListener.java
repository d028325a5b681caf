/*
 * Clears the search box and resets the filter, refreshing the list only when a non-empty search is
 * active, so clearing an empty search does nothing.
 */
package com.gartedex.aclient.documents.equipment_data;

import android.view.View;

class SearchClearClickListener implements android.view.View.OnClickListener {
	
	final EquipmentDataActivity type;

    SearchClearClickListener(EquipmentDataActivity equipmentdatactivity) {
        
        type = equipmentdatactivity;
    }

	public void onClick(View view) {
		if(type.searchText != null && !type.searchText.equals(""))
		{
			type.searchField.setText("");
			type.searchText = null;
			type.refreshList();
		}
	}
}
