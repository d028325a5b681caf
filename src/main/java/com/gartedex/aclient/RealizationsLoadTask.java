/*
 * Loads realization records for the realizations screen in the background and hands the list back
 * on the UI thread. onPreExecute shows the progress bar and label. doInBackground resets the
 * activity's cancelled and loadFinished flags, queries the "realization" table with optional
 * filters and publishes a progress count per row. onPostExecute replaces activity.allItems,
 * reapplies the screen filter and hides the progress views.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.classes.ListItem;

class RealizationsLoadTask extends AsyncTask<Boolean, Integer, Boolean> {

	final RealizationsActivity activity;
	/**
	 * Filled only in the background thread and read only after it finishes in onPostExecute.
	 */
	List<ListItem> items = new ArrayList<ListItem>();
	Context context;


	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Boolean result) {
		// The whole list is swapped in at once, including any rows loaded before a cancellation or
		// an exception.
		activity.allItems = items;
		activity.updateFilter();
		activity.progressBar.setVisibility(View.GONE);
		activity.loadingInfo.setVisibility(View.GONE);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// The percentage is row index over total rows. With 4 rows, the published values 0, 1, 2
		// and 3 show " 0%", "25%", "50%" and "75%". Progress is only published inside the row
		// loop, so pageIndex is at least 1 here.
		activity.loadingInfo.setText( String.format(Locale.US, "%2.0f%%", 100. * (values[0]) / activity.pageIndex ) );
	}

	@Override
	protected Boolean doInBackground(Boolean... params) {
		// Flags are reset before loading so a cancel from an earlier run does not stop this one.
		activity.cancelled = false;
		activity.loadFinished = false;
		loadData();
		return true;
	}

	@Override
	protected void onPreExecute() {
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.loadingInfo.setVisibility(View.VISIBLE);
	}

	RealizationsLoadTask(RealizationsActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	private void loadData() {
		items.clear();
		BaseDatabase db = new DatabaseHelper(context);
		// Database work is serialized on DatabaseHelper.class, the same lock the request items
		// use, so only one of these blocks uses the database at a time.
		synchronized (DatabaseHelper.class) {
			Cursor cursor = null;
			try {
				db.openDefault();
				List<String> filterElements = new ArrayList<String>();
				List<String> values = new ArrayList<String>();
				
				// An empty customer or address id, or the all-zero id, adds no condition for that
				// column.
				if (!TextUtils.isEmpty(activity.customerId) &&
					!"00000000-0000-0000-0000-000000000000".equals(activity.customerId)) {
					filterElements.add("id_customer=?");
					values.add(activity.customerId);
				}
				if (!TextUtils.isEmpty(activity.addressId) &&
					!"00000000-0000-0000-0000-000000000000".equals(activity.addressId)) {
					filterElements.add("id_address=?");
					values.add(activity.addressId);
				}
				// The date range is applied only when periodActive is false. Dates are compared as
				// stored strings with BETWEEN, both ends inclusive.
				if (!activity.periodActive) {
					filterElements.add("date BETWEEN ? AND ?");
					values.add(activity.beginDate);
					values.add(activity.endDate);
				}
				// With no conditions, null filter and arguments make the query return every row,
				// newest date first.
				String filter = filterElements.size() > 0
					? AppUtils.join(filterElements, " AND ")
					: null;
				String[] filterValues = values.size() > 0
					? values.toArray(new String[values.size()])
					: null;

				cursor = db.database.query("realization", new String[] { "*" }, filter, filterValues, null, null, "date DESC");
				activity.itemCount = 0;
				// The total row count is stored before iterating so the percentage in
				// onProgressUpdate has its denominator.
				activity.pageIndex = cursor.getCount();
				while (cursor.moveToNext()) {
					// The cancel flag is checked both before and after building an item, so a
					// cancel during fromCursor stops before progress is published.
					if (activity.cancelled)
						break;
					RealizationItem item = new RealizationItem(context, activity.decimalFormat);
					item.fromCursor(cursor);
					items.add(item);
					if (activity.cancelled)
						break;
					publishProgress(activity.itemCount++);
				}
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				// Closes the cursor only if the loop's own close was skipped by an exception; the
				// database is closed in every case.
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				db.close();
			}
		}
		Log.v("RealizationsActivity", "loadData finish");
		// Set outside the lock and also after a failed query, so it means the attempt ended, not
		// that rows were loaded.
		activity.loadFinished = true;
	}
}
