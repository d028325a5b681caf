/*
 * Filters the sales report list as a name is typed. On each change the lowercased text is stored
 * in activity.viewName and the list is forced into the expanded state. activity.filteredItems is
 * then refilled from activity.items, with the rows whose names contain the typed words in order,
 * or with every row when the text is empty, and the current adapter is notified.
 */
package com.gartedex.aclient.reports;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.BaseAdapter;

import com.gartedex.aclient.R;
import com.gartedex.aclient.SalesReportItem;
import com.gartedex.aclient.classes.ListItem;

import java.util.Locale;
import java.util.regex.Pattern;

final class NameTextWatcher implements TextWatcher {
	final SalesReportActivity activity;
	
	NameTextWatcher(SalesReportActivity activity) {
		this.activity = activity;
	}	
	
	@Override
	public void afterTextChanged(Editable s)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int count, int after)
	{
		activity.viewName = text.toString().toLowerCase(Locale.getDefault());
		activity.itemsLoaded = true;
		activity.expandButton.setImageResource(R.drawable.ic_nav_white1);
		activity.filteredItems.clear();

		String regexp = null;
		if (!TextUtils.isEmpty(activity.viewName))
		{
			// Brackets, backslashes and plus signs are dropped before quoting, so "(ab) cd" is
			// searched as "ab cd".
			String clearName = activity.viewName.trim().replace("(", "").replace(")", "").replace("{", "").replace("}", "").replace("[", "").replace("]", "").replace("\\", "").replace("+", "");
			// The words are quoted and each space becomes (.*), so "ab cd" turns into
			// "(.*)\Qab\E(.*)\Qcd\E(.*)" and matches names with "ab" followed later by "cd".
			regexp = new StringBuilder("(.*)").append(Pattern.quote(clearName).replace(" ", "\\E(.*)\\Q")).append("(.*)").toString();
			for (ListItem si : activity.items) {
				SalesReportItem si_ = (SalesReportItem) si;
				si_.visible = si_.expanded = activity.itemsLoaded;
				
				try {
					// Level 2 rows are never matched. matches tests the whole lowercased name,
					// which the outer (.*) groups allow.
					if ((si_.level != 2) && (si_.name.toLowerCase(Locale.getDefault()).matches(regexp))) {
						activity.filteredItems.add(si);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else {
			// Empty text lists every row, leaving their visible and expanded flags as they were.
			activity.filteredItems.addAll(activity.items);
		}

		((BaseAdapter)activity.itemsList.getAdapter()).notifyDataSetChanged();
	}
}
