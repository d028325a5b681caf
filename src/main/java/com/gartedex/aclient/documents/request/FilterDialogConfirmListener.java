package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gartedex.aclient.ProductFilter;
import com.gartedex.aclient.ProductAttribute;

import java.util.List;

/**
 * Apply of the product list filter dialog: the flags, price bounds and checked attributes become
 * the filter, which is switched on, kept and applied.
 */
class FilterDialogConfirmListener implements DialogInterface.OnClickListener {
	final FilterDialogOpenListener owner;
	final CheckBox hideNullRemains;
	final CheckBox hideNullPrices;
	final CheckBox priceFrom;
	final CheckBox priceTo;
	final EditText priceToEdit;
	final EditText priceFromEdit;
	final ViewGroup attributesView;

	FilterDialogConfirmListener(FilterDialogOpenListener owner, CheckBox hideNullRemains, CheckBox hideNullPrices,
			CheckBox priceFrom, CheckBox priceTo, EditText priceToEdit, EditText priceFromEdit, ViewGroup attributesView) {
		this.owner = owner;
		this.hideNullRemains = hideNullRemains;
		this.hideNullPrices = hideNullPrices;
		this.priceFrom = priceFrom;
		this.priceTo = priceTo;
		this.priceToEdit = priceToEdit;
		this.priceFromEdit = priceFromEdit;
		this.attributesView = attributesView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ProductListActivity activity = owner.activity;
		ProductFilter filter = activity.listHelper;
		filter.hideNullRemains = hideNullRemains.isChecked();
		filter.hideNullPrices = hideNullPrices.isChecked();
		filter.priceFromChecked = priceFrom.isChecked();
		filter.priceToChecked = priceTo.isChecked();
		filter.priceFromValue = parse(priceFromEdit, filter.priceFromValue);
		filter.priceToValue = parse(priceToEdit, filter.priceToValue);
		for (ProductAttribute attribute : (List<ProductAttribute>) filter.attributes) {
			CheckBox attributeCheckBox = (CheckBox) attributesView.findViewWithTag(attribute.getId());
			if (attributeCheckBox != null && attributeCheckBox.isChecked()) {
				filter.addAttribute(attribute.getId());
			} else {
				filter.removeAttribute(attribute.getId());
			}
		}
		filter.filterActive = true;
		activity.useFilterButton.setSelected(true);
		filter.save(activity);
		activity.saveData();
		activity.reloadProducts();
	}

	/** A bound that is empty or not a whole number keeps its value. */
	private static int parse(EditText edit, int value) {
		String text = edit.getText().toString().trim();
		try {
			return TextUtils.isEmpty(text) ? value : Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return value;
		}
	}
}
