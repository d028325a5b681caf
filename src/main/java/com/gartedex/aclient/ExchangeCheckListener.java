package com.gartedex.aclient;

import android.widget.CompoundButton;

class ExchangeCheckListener implements CompoundButton.OnCheckedChangeListener {
		final ExchangeActivity activity;

		ExchangeCheckListener(ExchangeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking does nothing; states are recomputed only when a box becomes checked.
			if (!isChecked) return;
			activity.firstAllCheck.setEnabled(isChecked && !activity.locked);
			activity.secondAllCheck.setEnabled(isChecked && !activity.locked);
			// A single box is enabled only while its "all" box is unchecked and the screen is not
			// locked.
			for (CompoundButton checkBox:activity.firstChecks) {
				checkBox.setEnabled(!activity.firstAllCheck.isChecked() && !activity.locked);
			}
			for (CompoundButton checkBox:activity.secondChecks) {
				checkBox.setEnabled(!activity.secondAllCheck.isChecked() && !activity.locked);
			}
		}
	}
