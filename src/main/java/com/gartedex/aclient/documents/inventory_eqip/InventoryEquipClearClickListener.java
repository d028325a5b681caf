/*
 * Clears the search filter when clicked: the filter box is emptied, the stored filter text reset
 * to null and the filtered list rebuilt; a filter that is already null or empty is left alone.
 */
package com.gartedex.aclient.documents.inventory_eqip;

import android.view.View;

//Очищаем форму поиска
class InventoryEquipClearClickListener implements View.OnClickListener {
	final InventoryEquipActivity activity;

	InventoryEquipClearClickListener(InventoryEquipActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		//Если фильтр не пустой
		if (activity.filterText != null && !activity.filterText.equals("")) {
			//Сброс фильтра
			activity.etFindFilter.setText("");
			activity.filterText = null;
			activity.refreshFilteredList();
		}
	}
}
