/*
 * Expands or collapses one motivation report row on tap and rebuilds the shown list. The tapped
 * item comes from activity.columns, which holds the displayed rows, while activity.rows is the
 * full set. Each row's visible flag is set by comparing its note, code and rowId with the tapped
 * item's, then columns is refilled and a new adapter installed at the old scroll position.
 */
package com.gartedex.aclient.reports;

import android.view.View;

import com.gartedex.aclient.MotivationReportItem;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ListItem;

final class MotivationItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	
	final MotivationReportActivity activity;
	
	MotivationItemClickListener(MotivationReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
		MotivationReportItem item = (MotivationReportItem) activity.columns.get(position);
		// Only kinds 0 and 2 expand; other taps return with nothing changed.
		if (item.kind != 2 && item.kind != 0) return;

		item.expanded = !item.expanded;

		int firstVisible = activity.itemsList.getFirstVisiblePosition();
		activity.columns.clear();
		for (ListItem si : activity.rows) {
			MotivationReportItem si_ = (MotivationReportItem) si;
			boolean show = true;
			if (item.note == null || item.note.equals(si_.note) || si_.kind == 0) {
				// Rows whose code equals the tapped rowId follow its new expanded state, so
				// collapsing hides them.
				if (si_.code != null && si_.code.equals(item.rowId)) {
					si_.visible = item.expanded;
				}
				// For a kind 0 row without a code, rows whose note equals its rowId and whose code
				// is either fixed value tested below follow it too.
				if (item.code == null && item.kind == 0 && item.rowId.equals(si_.note)) {
					if ("00000000-0000-0000-0000-000000000000".equals(si_.code)) {
						si_.visible = item.expanded;
					} else if (si_.code != null && si_.code.equals("")) {
						si_.visible = item.expanded;
					}
				}
				// Siblings that share the tapped row's code are made visible, but not the tapped
				// row itself.
				if (item.code != null && item.code.equals(si_.code)) {
					if (!item.rowId.equals(si_.rowId)) {
						si_.visible = true;
					}					
				}
			} else { 
				show = false;
			}
			// Every kept row is forced visible, including roots kept only because they have no
			// parent.
			if (si_.isVisibleWithParents() || si_.parent == null || (item.rowId.equals(si_.rowId) && show)) {
				activity.columns.add(si);
				si_.visible = true;
			}
		}

		int[] pos0 = new int[2];
		activity.itemsList.getLocationOnScreen(pos0);
		int[] pos1 = new int[2];
		view.getLocationOnScreen(pos1);
		// This is the row's vertical offset inside the list view, measured before the adapter
		// swap.
		pos1[1] -= pos0[1];

		ItemListAdapter newAdapter = new ItemListAdapter(activity, activity.columns);
		activity.itemsList.setAdapter(newAdapter);
		activity.itemsList.setSelection(firstVisible);

		// For example, with 100 px rows an expanded row more than 110 px below the list top is
		// scrolled; nearer rows stay put.
		if (item.expanded && pos1[1] > view.getHeight() * 1.1f) {
			activity.itemsList.post(new MotivationScrollRunnable(activity, pos1[1]));
		}
	}
}
