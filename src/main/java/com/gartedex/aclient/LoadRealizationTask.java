/*
 * Loads one saved record and its data rows from the local database in the background, then binds
 * them to the activity's list and header views. doInBackground clears the activity's loadCancelled
 * and loadFinished flags and calls loadData. loadData reads the header row into savedItem, builds
 * one RealizationDataItem per data row and publishes each row index as progress. onPostExecute
 * sets an ItemListAdapter over the collected items, hides the loading views, shows any stored
 * error in a toast and fills the header views from savedItem. The task reads and writes the
 * activity's fields directly from both the worker thread and the UI thread.
 */
package com.gartedex.aclient;

import com.crashlytics.android.Crashlytics;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.TableColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class LoadRealizationTask extends AsyncTask {


	final RealizationActivity activity;

	Context context;
	/**
	 * Stays null when no realization row matches recordId, and then onPostExecute leaves the
	 * header views untouched.
	 */
	RealizationItem savedItem = null;
	/**
	 * The error is stored here, not rethrown, so onPostExecute still installs the adapter over the
	 * rows read before the failure.
	 */
	Exception loadError = null;
	List items = new ArrayList<RealizationDataItem>();

	private void loadData() {
		BaseDatabase dbManager = new DatabaseHelper(context);
		// Database access is serialised on the DatabaseHelper class object. The finally block
		// closes the manager on success and on failure before the lock is released.
		synchronized (DatabaseHelper.class) {
			try {
				dbManager.openDefault();
				
				Cursor c = dbManager.database.query("realization", new String[] {"*"}, "_id=?", new String[] {activity.recordId}, null, null, null);
				if (c.moveToFirst()) {	
					savedItem = new RealizationItem(context,activity.decimalFormat);
					savedItem.fromCursor(c);
				}
				
				c.close();
				
				String sql = "SELECT * FROM realization_data WHERE id_record=? ";
				Cursor cursor = dbManager.database.rawQuery(sql,
						new String[] { activity.recordId });

				// columnCount receives the number of data rows, and onProgressUpdate divides by it
				// to get the percentage.
				activity.rowCount = 0;
				activity.columnCount = cursor.getCount();

				items.clear();
				int rowNumber = 0;
				// The loop stops early once the activity sets loadCancelled, and the rows added so
				// far stay in items.
				while (cursor.moveToNext() && !activity.loadCancelled) {
					RealizationDataItem item = new RealizationDataItem(context);
					cursor.getString(cursor.getColumnIndex("_id"));
					cursor.getString(cursor.getColumnIndex("id_product"));
					cursor.getString(cursor.getColumnIndex("name"));
					cursor.getString(cursor.getColumnIndex("place_measure"));
					cursor.getDouble(cursor.getColumnIndex("place_count"));
					cursor.getString(cursor.getColumnIndex("measure"));
					cursor.getDouble(cursor.getColumnIndex("count"));
					cursor.getDouble(cursor.getColumnIndex("price"));
					cursor.getDouble(cursor.getColumnIndex("discount"));
					cursor.getDouble(cursor.getColumnIndex("req_sum"));

					// loadTimeout is reset to 4500 for every row and pre-incremented for each
					// visible cell, so the cells of each row get viewIds 4501, 4502 and so on.
					RealizationActivity.loadTimeout = 4500;
					// адаптация к произвольной структуре таблицы
					for (TableColumn f : (List<TableColumn>) activity.columns) {
						// Hidden columns produce no cell, so item.cells holds only the visible
						// columns, in the order of activity.columns.
						if (!f.visible)
							continue;

						ReportCell cell = null;
						// поискать из выведенных полученных полей
						int index = cursor.getColumnIndex(f.field);
						// A column missing from the cursor yields an empty cell instead of
						// failing. The second ReportCell argument is 1 in every branch, while the
						// third is 5 for int and float values and 3 for the others.
						if (index == -1) {
							// нет такого поля
							cell = new ReportCell("", 1,
									3);
						} else if (f.dataType.equals("int")) {
							// целое
							cell = new ReportCell(String.valueOf(cursor
									.getInt(index)), 1,
									5);
						} else if (f.dataType.equals("float")) {
							// Floats are formatted with Locale.US and the activity's
							// decimalFormat, so the decimal separator is a point whatever the
							// device locale.
							cell = new ReportCell(String.format(
									Locale.US, activity.decimalFormat,
									cursor.getFloat(index)), 1,
									5);
						} else {
							// строка
							cell = new ReportCell(
									cursor.getString(index), 1,
									3);
						}
						cell.viewId = ++RealizationActivity.loadTimeout;
						cell.column = f;
						item.cells.add(cell);

					}

					// rowId counts the rows read in this load, starting from 0, and does not
					// depend on the database _id.
					item.rowId = rowNumber++;
					items.add(item);

					if (activity.loadCancelled) {
						break;
					}
					// The value is published before it is incremented, so the first row reports 0.
					// With 4 rows the progress text shows 0%, 25%, 50% and 75%.
					publishProgress(activity.rowCount++);
				}
				cursor.close();

			} catch (Exception e) {
				loadError = e;
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				dbManager.close();
			}
		}
		Log.v("RealizationActivity", "loadData finish");
		// loadFinished is set after an error or a cancellation too, so it marks that loading
		// ended, not that it succeeded.
		activity.loadFinished = true;
	}

	@Override
	protected void onPreExecute() {
		activity.pgLoading.setVisibility(View.VISIBLE);

		activity.tvLoading.setVisibility(View.VISIBLE);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Both flags are cleared before loading, so a cancellation left over from an earlier run
		// does not stop this one.
		activity.loadCancelled = false;
		activity.loadFinished = false;
		loadData();

		return true;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The adapter is installed even when loadError is set, so any rows read before the failure
		// are still shown.
		ItemListAdapter adapter = new ItemListAdapter(context, items);
		activity.lvSalesItems.setAdapter(adapter);
		activity.pgLoading.setVisibility(View.GONE);
		activity.tvLoading.setVisibility(View.GONE);

		if (loadError != null) {
			Toast.makeText(context, "Ошибка загрузки: " + loadError.getMessage(), Toast.LENGTH_LONG).show();
		}

		if (savedItem != null) {
			String dt = AppUtils.formatDate(savedItem.date, "yyyy-MM-dd HH:mm", "dd.MM.yyyy");

			activity.tvDate.setText(dt);

			activity.tvNumber.setText(savedItem.rowId);
			activity.tvClient.setText(savedItem.customerName);
			activity.tvAddress.setText(savedItem.address);
			activity.tvComent.setText(savedItem.comment);

			activity.tvSum.setText(String.format(Locale.US, activity.decimalFormat,
					savedItem.reqSum));

		}
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		// When there are no rows nothing is published, so this division never runs with
		// columnCount at 0.
		activity.tvLoading.setText(String.format(Locale.US,
				"%2.0f%%", ((Integer) values[0]) * 100d / activity.columnCount));
	}

	LoadRealizationTask(RealizationActivity realizationActivity, Context context) {
		this.activity = realizationActivity;
		this.context = context;
	}
}
