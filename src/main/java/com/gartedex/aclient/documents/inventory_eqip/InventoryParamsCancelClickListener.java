/*
 * Close button handler that finishes the parameters screen without saving or setting a result.
 */
package com.gartedex.aclient.documents.inventory_eqip;

import android.view.View;

//Кнопка закрыть
class InventoryParamsCancelClickListener implements View.OnClickListener {
	final InventoryParamsActivity activity;

	InventoryParamsCancelClickListener(InventoryParamsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
