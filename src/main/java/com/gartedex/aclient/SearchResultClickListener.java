/*
 * Item-click handler that returns the chosen search result to the caller. It builds a FilterResult
 * from the activity's search table, its id field, the row id lower-cased in the default locale,
 * and the filter text, then sets result code 105 and finishes the activity.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

class SearchResultClickListener implements AdapterView.OnItemClickListener {
    final SearchActivity activity;

    SearchResultClickListener(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // Any failure, such as a position outside recentItems or a null rowId, is only printed,
        // and the activity stays open.
        try {
            SearchResultItem item = (SearchResultItem) activity.recentItems.get(i);
            Log.v("SearchActivity", "getItem " + item.title);
            Intent intent = new Intent();
            intent.putExtra("filter", new CommonClasses.FilterResult(activity.searchTable, new String[]{activity.idField}, item.rowId.toLowerCase(Locale.getDefault()), activity.filterText));
            activity.setResult(105, intent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
