/*
 * On any checkbox change, rebuilds the label of unloadFullCheck from every checked and visible
 * checkbox in the activity's unloadCheckBoxes list.
 */
package com.gartedex.aclient;

import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;

class ProductCheckedListener implements CompoundButton.OnCheckedChangeListener {

	final ExchangeActivity activity;

	ProductCheckedListener(ExchangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ArrayList<String> toDownload = new ArrayList<String>();
		// Hidden checkboxes are skipped even when checked. The list's toString renders the texts
		// as, for example, [A, B] inside a grey HTML font tag.
		for (CompoundButton checkBox : (ArrayList<CompoundButton>) activity.unloadCheckBoxes) {
			if (checkBox.isChecked() && checkBox.getVisibility() == View.VISIBLE) {
				toDownload.add(checkBox.getText().toString());
			}
		}
		String s = "Выгрузка:<br><font size='12' color='grey'>"
				+ toDownload.toString() + "</font>";
		activity.unloadFullCheck.setText(Html.fromHtml(s));
	}
}
