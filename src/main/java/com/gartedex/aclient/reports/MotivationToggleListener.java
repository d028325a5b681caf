/*
 * Flips activity.loaded to expand or collapse every motivation report row at once and swaps the
 * button icon to match. It then refills activity.columns from activity.rows and installs a new
 * adapter.
 */
package com.gartedex.aclient.reports;

import android.view.View;

import com.gartedex.aclient.R;
import com.gartedex.aclient.MotivationReportItem;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ListItem;

final class MotivationToggleListener implements View.OnClickListener {
	
	final MotivationReportActivity activity;

	MotivationToggleListener(MotivationReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loaded = !activity.loaded;

		activity.expandButton.setImageResource(activity.loaded ? R.drawable.ic_nav_white1 : R.drawable.ic_nav_white2);
		activity.columns.clear();
		for (ListItem si : activity.rows) {
			MotivationReportItem si_ = (MotivationReportItem) si;
			si_.visible = si_.expanded = activity.loaded;
			// Rows without a parent are always listed, so a full collapse still shows every
			// top-level row.
			if (si_.isVisibleWithParents() || si_.parent == null) {
				activity.columns.add(si);
			}
		}

		ItemListAdapter newAdapter = new ItemListAdapter(activity, activity.columns);
		activity.itemsList.setAdapter(newAdapter);
	}
}
