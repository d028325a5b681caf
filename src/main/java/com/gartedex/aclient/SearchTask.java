/*
 * Runs a search off the main thread and shows the hits in the search activity. onPreExecute hides
 * the list and shows the progress bar; doInBackground calls search, which fills results from the
 * database; onPostExecute makes results the activity's recent items, shows them through a new
 * ItemListAdapter and toasts their count. The accept button is enabled only when something was
 * found. A query error is sent to Crashlytics, and results then holds the rows read before it.
 */
package com.gartedex.aclient;

import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.classes.ItemListAdapter;


import java.util.ArrayList;

class SearchTask extends AsyncTask {
    final SearchActivity searchActivity;
    /**
     * Cleared at the start of each search and handed to the activity as recentItems, so the
     * activity holds this same list.
     */
    ArrayList results = new ArrayList();

    SearchTask(SearchActivity s, SearchItemClickListener r) {
        searchActivity = s;
    }

    @Override
    protected void onPostExecute(Object aboolean) {
        Boolean flag = (Boolean)aboolean;
        searchActivity.recentItems = results;
        searchActivity.progressBar.setVisibility(android.view.View.GONE);
        searchActivity.resultsList.setVisibility(android.view.View.VISIBLE);
        // With zero hits the accept button is disabled and the nothing-found view is shown
        // instead.
        searchActivity.acceptButton.setEnabled(searchActivity.recentItems.size() > 0);
        searchActivity.nothingFoundView.setVisibility((searchActivity.recentItems.size() > 0) ? android.view.View.GONE :
            android.view.View.VISIBLE);
        ItemListAdapter itemListAdapter = new ItemListAdapter(searchActivity, searchActivity.recentItems);
        searchActivity.resultsList.setAdapter(itemListAdapter);
        Toast.makeText(searchActivity, StringHelper.builder("Найдено: ").append(searchActivity.recentItems.size())
                .append(" позиций").toString(), android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * Always returns true, even after a failed query; the outcome shows only in the size of
     * results.
     */
    protected Boolean search() {
        results.clear();
        // Spaces become % wildcards, e.g. "red o'k" becomes "red%o'k"; buildLikeClause doubles the
        // single quotes for the SQL literal.
        final String termQuoted = searchActivity.filterText.trim().replace(' ', '%');

        BaseDatabase db = new DatabaseHelper(searchActivity);
        // The lock on DatabaseHelper.class keeps this open, query and close from interleaving with
        // other code that locks the same class.
        synchronized(DatabaseHelper.class) {
            Cursor c;
            try {
                db.openDefault();
                final String where = CommonClasses.FilterResult.buildLikeClause(searchActivity.searchTable, searchActivity.filterFields, termQuoted);
                // With speech available a fixed products query is used, which keeps only products
                // whose series counts add up to more than zero; idField and resultField are not
                // used there.
                if(searchActivity.speechAvailable) {
                    String where2 = "select products.id_product as _id, products.name as name, (SELECT SUM(count) FROM series WHERE " +
                        "series.id_product=products.id_product) AS series_count " +
                        " from products where (" + where + ") and series_count > 0";
                    c = db.database.rawQuery(where2, null);
                } else {
                    // Both branches yield columns _id and name for
                    // SearchResultItem.loadFromCursor.
                    c = db.database.query(searchActivity.searchTable, new String[] {
                        (new StringBuilder()).append(searchActivity.idField).append(" AS _id").toString(),
                        (new StringBuilder()).append(searchActivity.resultField).append(" AS name").toString()
                    }, where, null, null, null, null);
                }
                if(c != null) {
                    while(c.moveToNext()) {
                        SearchResultItem item = new SearchResultItem();
                        item.loadFromCursor(c);
                        results.add(item);
                    }
                    c.close();
                }
            } catch(Exception exception) {
                Crashlytics.logException(exception);
                exception.printStackTrace();
            } finally {
                // Closing in finally runs whether or not the query threw.
                db.close();
            }
        }
        return true;
    }

    @Override
    protected Object doInBackground(Object[] aobj) {
        String[][] a = (String[][]) aobj;

        return search();
    }

    @Override
    protected void onPreExecute() {
        searchActivity.resultsList.setVisibility(android.view.View.GONE);
        searchActivity.progressBar.setVisibility(android.view.View.VISIBLE);
        searchActivity.nothingFoundView.setVisibility(android.view.View.GONE);
        searchActivity.resultsList.setAdapter(null);
    }
}
