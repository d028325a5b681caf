/*
 * Shows a single-choice dialog of the measurement units that belong to the tapped product row and
 * passes the chosen unit to UnitSelectDialogListener. The row index comes from the parent view's
 * tag. It is written to the activity's selectedPosition and currentRow before the dialog opens.
 */
package com.gartedex.aclient.documents.request;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.CommonClasses.ProductChoiceItem;
import com.gartedex.aclient.MeasureUnit;

import com.gartedex.aclient.StringHelper;

import java.util.ArrayList;
import java.util.List;

/** Handler for change unit **/
class MeasureUnitClickListener implements View.OnClickListener {
	final ProductChoiceActivity activity;

	MeasureUnitClickListener(ProductChoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ProductChoiceActivity.hideKeyboard(activity);
		// The row layout, not the clicked button, carries the row index as its Integer tag.
		int itemCol = (Integer) ((View) v.getParent()).getTag();

		StringHelper.logValue("onMeasureColClick ", itemCol, "ProductChoiceActivity");

		activity.selectedPosition = itemCol;
		activity.currentRow = (ProductRow) activity.rows.get(itemCol);

		// With no units loaded at all, the handler shows a toast and opens no dialog.
		if (activity.measureUnits.size() == 0) {
			Toast.makeText(activity, "Единицы измерения не заданы!",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// index is the position of the row's current unit within the filtered list, not the full
		// list. E.g. units [piece, box] for the product, with measureCode equal to box's id, give
		// index 1. No match leaves -1, so nothing is preselected.
		int i = 0, index = -1;
		List<String> units = new ArrayList<String>();
		List<MeasureUnit> measureUnits = new ArrayList<MeasureUnit>();
		for (MeasureUnit u : (List<MeasureUnit>) activity.measureUnits) {
			if (u.getProductId().equals(activity.currentRow.productId)) {
				units.add(u.toString());
				measureUnits.add(u);
				if (u.getId().equals(activity.currentRow.measureCode))
					index = i;

				i++;
			}
		}

		CharSequence[] items = units.toArray(new String[units.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Единицы измерения");
		// Labels and measureUnits are filled in the same order, so a clicked position maps
		// straight to its unit object.
		builder.setSingleChoiceItems(items, index, new UnitSelectDialogListener(this, measureUnits));

		builder.show();
	}
}
