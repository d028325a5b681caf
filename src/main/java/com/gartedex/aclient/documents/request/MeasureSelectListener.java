package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

import com.gartedex.aclient.CommonClasses.ProductItem;
import com.gartedex.aclient.MeasureUnit;

import java.util.List;

class MeasureSelectListener implements DialogInterface.OnClickListener {
	
	final ProductItemActivity activity;
	final List items;
	
	MeasureSelectListener(ProductItemActivity act, List items) {
		this.activity = act;
		this.items = items;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		MeasureUnit selectedMeasureUnit = (MeasureUnit)items.get(which);
		activity.productItem.put("id_measure", selectedMeasureUnit.getId());
		activity.productItem.put("weight", ((float)selectedMeasureUnit.weight));
		// The price is rescaled by the ratio of the new unit to the previous one, and the first
		// selection uses the raw ratio. For example, ratio 1 to 12 turns price 5 into 60. With a
		// 10 discount, price_discount becomes 54.
		double coef = 0;
		if (activity.selectedUnit != null)
			coef = selectedMeasureUnit.getRatio() / activity.selectedUnit.getRatio();
		else
			coef = selectedMeasureUnit.getRatio();
		ProductItem productItem = activity.productItem;
		coef = coef  * productItem.getFloat("price");
		productItem.put("price", (float)coef);
		productItem = activity.productItem;
		productItem.put("price_discount",
				(productItem.getFloat("price")
						* (100.f - activity.productItem.getFloat("discount"))) / 100);
		// This is updated last so the next change scales relative to this unit.
		activity.selectedUnit = selectedMeasureUnit;
		activity.refreshPrices();
	}
}
