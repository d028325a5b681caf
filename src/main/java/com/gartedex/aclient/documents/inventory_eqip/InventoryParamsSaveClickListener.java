/*
 * Save button handler that writes the parameters through saveParams, then always reports result
 * 101 and finishes, even when nothing changed.
 */
package com.gartedex.aclient.documents.inventory_eqip;

import android.view.View;

//Кнопка Сохранить в форме доп.параметров текущего документа
class InventoryParamsSaveClickListener implements View.OnClickListener {
	final InventoryParamsActivity activity;

	InventoryParamsSaveClickListener(InventoryParamsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.saveParams();
		activity.setResult(101);
		activity.finish();
	}
}
