/*
 * Expands or collapses every sales report row at once when the expand button is clicked. It flips
 * activity.itemsLoaded, shows the matching icon, refills activity.filteredItems from the full
 * activity.items list, and installs a fresh adapter so the list view redraws.
 */
package com.gartedex.aclient.reports;

import android.view.View;

import com.gartedex.aclient.R;
import com.gartedex.aclient.SalesReportItem;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ListItem;

final class ExpandClickListener implements View.OnClickListener {
	
	final SalesReportActivity activity;
	
	ExpandClickListener(SalesReportActivity activity) {		
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.itemsLoaded = !activity.itemsLoaded;

		activity.expandButton.setImageResource(activity.itemsLoaded ? R.drawable.ic_nav_white1 : R.drawable.ic_nav_white2);
		activity.filteredItems.clear();
		for (ListItem si : activity.items)
		{
			SalesReportItem si_ = (SalesReportItem) si;
			si_.visible = si_.expanded = activity.itemsLoaded;
			// Rows without a parent are kept whatever isVisibleInTree says, so a full collapse
			// still lists every root row.
			if ((si_.isVisibleInTree()) || (si_.parent == null)) {
				activity.filteredItems.add(si);
			}
		}

		ItemListAdapter newAdapter = new ItemListAdapter(activity, activity.filteredItems);
		activity.itemsList.setAdapter(newAdapter);
	}

}
