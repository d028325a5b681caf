/*
 * Toggles one sales report row open or closed when it is tapped, then rebuilds the shown list. The
 * row is taken from activity.filteredItems, which is what is displayed. Each row of activity.items
 * gets its visible flag set by comparing its title, label and id with the tapped row's, and
 * filteredItems is refilled from the rows that pass. The scroll position survives the new adapter.
 */
package com.gartedex.aclient.reports;

import android.view.View;

import com.gartedex.aclient.SalesReportItem;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ListItem;

final class ListItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	
	final SalesReportActivity activity;
	
	ListItemClickListener(SalesReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id)	{
		SalesReportItem item = (SalesReportItem) activity.filteredItems.get(position);
		// Only level 0 and level 2 rows toggle; a tap on any other level returns before anything
		// changes.
		if (item.level != 2 && item.level != 0) return;

		item.expanded = !item.expanded;

		int firstVisible = activity.itemsList.getFirstVisiblePosition();
		activity.filteredItems.clear();
		for (ListItem si : activity.items)
		{
			boolean isShow = true;
			SalesReportItem si_ = (SalesReportItem) si;
			// When the tapped row has a title, rows with another title (unless level 0) keep their
			// flags. They can stay listed only through tree visibility or by having no parent.
			if (item.title == null || item.title.equals(si_.title) || si_.level == 0)
			{
				if (si_.label != null && si_.label.equals(item.id))
				{
					si_.visible = item.expanded;
				}

				if ((item.label == null) && (item.level == 0) && (item.id.equals(si_.title)))
				{
					if ("00000000-0000-0000-0000-000000000000".equals(si_.label))
					{
						si_.visible = item.expanded;
					}
					else if ((si_.label != null) && (si_.label.equals("")))
					{
						si_.visible = item.expanded;
					}
				}

				if (item.label != null && item.label.equals(si_.label))
				{
					if (!item.id.equals(si_.id))
					{
						si_.visible = true;
					}					
				}
			}
			else { 
				isShow = false;
			}
			if ((si_.isVisibleInTree()) || (si_.parent == null) || ((item.id.equals(si_.id)) && (isShow)))
			{
				activity.filteredItems.add(si);
				si_.visible = true;
			}
		}

		int[] pos0 = new int[2];
		activity.itemsList.getLocationOnScreen(pos0);
		int[] pos1 = new int[2];
		view.getLocationOnScreen(pos1);
		// This gives the tapped row's offset from the list top; for example, a list at y 200 and a
		// row at y 450 give 250 px.
		pos1[1] -= pos0[1];

		ItemListAdapter newAdapter = new ItemListAdapter(activity, activity.filteredItems);
		activity.itemsList.setAdapter(newAdapter);
		activity.itemsList.setSelection(firstVisible);

		// With 100 px rows, only an expanded row more than 110 px down is scrolled.
		// SalesScrollRunnable is posted, so it runs after this handler returns.
		if (item.expanded && pos1[1] > view.getHeight() * 1.1f) {		
			activity.itemsList.post(new SalesScrollRunnable(activity, pos1[1]));
		}
	}
}
