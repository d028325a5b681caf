/*
 * Background search of the local database for the serial search screen. onPreExecute hides the
 * list and shows progress; doInBackground runs search, which collects the customer's unactivated
 * serials and the products whose names match the filter; onPostExecute hands the results to the
 * activity and builds the list adapter. The results list is filled on the worker thread and read
 * only after it completes.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.classes.ItemListAdapter;

import java.util.ArrayList;


class SerialSearchTask extends AsyncTask {
    final SearchSerialsActivity activity;
    ArrayList<SearchResultItem> results = new ArrayList();
    Context context;

    public SerialSearchTask(SearchSerialsActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    protected Boolean search() {
        this.results.clear();
        // Builds the LIKE pattern from the filter text: spaces become % wildcards so the words
        // match in order with anything between them, and single quotes are doubled to fit inside
        // the quoted SQL literal. For example, "ab cd" becomes "ab%cd", which matches "ab-12-cd".
        String filter = this.activity.filterText.trim().replace(' ', '%').replace("\'", "\'\'");
        BaseDatabase helper = new DatabaseHelper(this.context);
        // Locks on the DatabaseHelper class, so other code that synchronizes on it cannot use the
        // database at the same time.
        synchronized(DatabaseHelper.class) {
            try {
                helper.openDefault();
                // Only serials whose activate_date is NULL or empty are kept; the customer id is
                // passed as a bound argument.
                String sql = "SELECT products.id_product AS _id, serial_numbers.id_serial AS id_serial, products.name AS name FROM serial_numbers LEFT JOIN products ON products.id_product = serial_numbers.id_product WHERE serial_numbers.id_serial LIKE \'%" + filter + "%\' " + "AND serial_numbers.id_customer=?" + " AND (serial_numbers.activate_date ISNULL OR serial_numbers.activate_date='')";
                Cursor cursor = helper.database.rawQuery(sql, new String[]{this.activity.customerId});

                while(cursor.moveToNext()) {
                    SearchResultItem serialItem = new SearchResultItem();
                    serialItem.loadFromCursor(cursor);
                    this.results.add(serialItem);
                }

                cursor.close();
                // Products are matched on lowercased name_lower without any customer filter, so
                // the results mix serial rows and product rows.
                Cursor productCursor = helper.database.query("products", new String[]{"id_product AS _id", "name"}, "lower(name_lower) like \'%" + filter + "%\'", null, null, null, null);

                while(productCursor.moveToNext()) {
                    SearchResultItem productItem = new SearchResultItem();
                    productItem.loadFromCursor(productCursor);
                    this.results.add(productItem);
                }

                productCursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            finally {
                helper.close();
            }

        }

        return true;
    }

    protected Object doInBackground(Object[] params) {
        String[][] args = (String[][])params;
        return Boolean.valueOf(this.search());
    }

    protected void onPreExecute() {
        this.activity.resultsList.setVisibility(View.GONE);
        this.activity.progressBar.setVisibility(View.VISIBLE);
        this.activity.nothingFoundView.setVisibility(View.GONE);
        this.activity.resultsList.setAdapter(null);
    }

    protected void onPostExecute(Object result) {
        Boolean success = (Boolean)result;
        this.activity.resultItems = this.results;
        this.activity.progressBar.setVisibility(View.GONE);
        this.activity.resultsList.setVisibility(View.VISIBLE);
        // The accept button is enabled, and the empty view hidden, only when at least one row was
        // found.
        this.activity.acceptButton.setEnabled(this.activity.resultItems.size() > 0);
        this.activity.nothingFoundView.setVisibility(this.activity.resultItems.size() > 0?View.GONE:View.VISIBLE);
        ItemListAdapter adapter = new ItemListAdapter(this.context, this.activity.resultItems);
        this.activity.resultsList.setAdapter(adapter);
        Toast.makeText(this.context, StringHelper.builder("Найдено: ").append(this.activity.resultItems.size()).append(" позиций").toString(), Toast.LENGTH_SHORT).show();
    }
}
