/*
 * Saves the current search text to the history and returns the filter to the caller. The filter
 * moves to the front of the list, e.g. [a,b,c,d,e] plus f gives [f,a,b,c,d], and a repeat just
 * moves to the front.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;

class SearchSaveClickListener implements android.view.View.OnClickListener {
final SearchActivity activity;

SearchSaveClickListener(SearchActivity activity) {
    this.activity = activity;
}

@Override
public void onClick(View v) {
    // move the current filter to the top of the history, keeping at most 5 entries
    int idx = activity.historyItems.indexOf(activity.filterText);
    if (idx == -1) {
        activity.historyItems.add(0, activity.filterText);
        if (activity.historyItems.size() > 5)
            activity.historyItems = activity.historyItems.subList(0, 5);
    } else {
        activity.historyItems.remove(idx);
        activity.historyItems.add(0, activity.filterText);
    }
    // The whole history is saved under search_history, joined by AppUtils.listToString.
    DatabaseHelper.putParam(v.getContext(), "search_history", AppUtils.listToString(activity.historyItems), String.class);
    Intent returnIntent = new Intent();
    // The result carries the table, the fields and the filter text, passed twice, and goes back
    // with result code 105.
    returnIntent.putExtra("filter", new CommonClasses.FilterResult(activity.searchTable, activity.filterFields, activity.filterText, activity.filterText));
    activity.setResult(105, returnIntent);
    activity.finish();
}
}
