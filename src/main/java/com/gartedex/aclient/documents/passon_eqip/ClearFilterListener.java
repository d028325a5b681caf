/*
 * Clears the equipment filter when its button is pressed. It empties the input, drops the stored
 * filter text, refills the activity's filteredItems from the full items list and attaches a new
 * adapter to equipmentList. It reads and writes those activity fields directly, so it relies on
 * onCreate having bound the views first.
 */
package com.gartedex.aclient.documents.passon_eqip;

import android.view.View;

import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.PassOnChoiceItem;

import java.util.Locale;

class ClearFilterListener implements View.OnClickListener {
	final PassOnEqipActivity activity;

	ClearFilterListener(PassOnEqipActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// With no active filter there is nothing to clear, so the list shown is left as it is.
		if (activity.filterText == null || activity.filterText.equals(""))
			return;

		activity.filterInput.setText("");
		activity.filterText = null;

		activity.filteredItems.clear();

		if (activity.filterText == null || activity.filterText.equals(""))
			activity.filteredItems.addAll(activity.items);
		else {
			String filter = activity.filterText.trim().replace("(", "").replace(")", "").replace("{", "").replace("}", "").replace("[", "").replace("]", "").replace("\\", "").replace("+", "");
			String query = new StringBuilder("(.*)").append(filter.replaceAll(" ", "(.*)")).append("(.*)").toString();

			for (ListItem i : activity.items) {
				PassOnChoiceItem poci = (PassOnChoiceItem) i;
				try {
					if (poci.name.toLowerCase(Locale.getDefault()).matches(query))
						activity.filteredItems.add(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		ItemListAdapter ila = new ItemListAdapter(activity, activity.filteredItems);
		activity.equipmentList.setAdapter(ila);
	}
}
