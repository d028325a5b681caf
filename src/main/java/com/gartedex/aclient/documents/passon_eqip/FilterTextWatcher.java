package com.gartedex.aclient.documents.passon_eqip;

import android.text.Editable;
import android.text.TextWatcher;

import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.PassOnChoiceItem;

import java.util.Locale;

/**
 * Filters the equipment list as the text is typed: every word must occur in the name, in order,
 * case-insensitively. An empty text shows the whole list.
 */
class FilterTextWatcher implements TextWatcher {
	final PassOnEqipActivity activity;

	FilterTextWatcher(PassOnEqipActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.filterText = s.toString().toLowerCase(Locale.getDefault());
		activity.filteredItems.clear();

		if (activity.filterText.trim().equals(""))
			activity.filteredItems.addAll(activity.items);
		else {
			String filter = activity.filterText.trim().replace("(", "").replace(")", "").replace("{", "").replace("}", "").replace("[", "").replace("]", "").replace("\\", "").replace("+", "");
			String query = new StringBuilder("(.*)").append(java.util.regex.Pattern.quote(filter).replace(" ", "\\E(.*)\\Q")).append("(.*)").toString();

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
