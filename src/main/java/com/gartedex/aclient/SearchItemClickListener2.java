/*
 * When a search result is tapped, it sends a product filter back to the calling screen and closes
 * the search activity.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

class SearchItemClickListener2 implements AdapterView.OnItemClickListener {

    final SearchSerialsActivity activity;

    SearchItemClickListener2(SearchSerialsActivity searchSerialsActivity) {
        activity = searchSerialsActivity;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        try {
            // The tapped position indexes resultItems, so that list must match the adapter's
            // order.
            SearchResultItem searchResultItem = (SearchResultItem) activity.resultItems.get(i);
            StringBuilder sb = new StringBuilder();
            sb.append("getItem ");
            sb.append(searchResultItem.hasSerial ? searchResultItem.subtitle : searchResultItem.title);
            Log.v("SearchActivity", sb.toString());
            Intent intent = new Intent();
            // The filter targets the id_product column of products. The row id is lower-cased with
            // the device locale, and the current search text is passed along.
            CommonClasses.FilterResult mainclassFilterResult = new CommonClasses.FilterResult("products", new String[]{"id_product"}, searchResultItem.rowId.toLowerCase(Locale.getDefault()), activity.filterText);
            intent.putExtra("filter", mainclassFilterResult);
            // The caller must match result code 105. Any exception is only printed, and the
            // activity then stays open.
            activity.setResult(105, intent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
