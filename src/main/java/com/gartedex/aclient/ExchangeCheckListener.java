/*
 * Updates which exchange check boxes are enabled when a box becomes checked.
 */
package com.gartedex.aclient;

import android.widget.CompoundButton;

import java.util.ArrayList;

class ExchangeCheckListener implements CompoundButton.OnCheckedChangeListener {
		final ExchangeActivity activity;

		ExchangeCheckListener(ExchangeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only checking a box reacts, so the two setEnabled calls below always receive true.
			if (!isChecked) return;
			activity.unloadFullCheck.setEnabled(isChecked);
			activity.downloadFullCheck.setEnabled(isChecked);
			// A single box is enabled only while its "all" box is unchecked.
			for (CompoundButton checkBox:(ArrayList<CompoundButton>)activity.unloadCheckBoxes) {
				// With "full" checked, the individual boxes are greyed out; otherwise each stays
				// selectable.
				checkBox.setEnabled(!activity.unloadFullCheck.isChecked());
			}
			for (CompoundButton checkBox:(ArrayList<CompoundButton>)activity.downloadCheckBoxes) {
				checkBox.setEnabled(!activity.downloadFullCheck.isChecked());
			}
		}
	}
