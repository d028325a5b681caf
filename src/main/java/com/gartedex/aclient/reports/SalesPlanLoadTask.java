/*
 * Loads the sales plan table in the background and shows it in the list of
 * SalesPlanReportActivity. onPreExecute shows the loading views on the UI thread. doInBackground
 * clears the activity's cancelled and taskFinished flags and runs loadRows, which builds one
 * SalesPlanItem per database row with a ReportCell for each visible column. onPostExecute then
 * hands those rows to a new ItemListAdapter and hides the loading views. The activity's cancelled
 * flag, checked inside the loop, stops loading early, and taskFinished is set once loading ends,
 * also after a caught error.
 */
package com.gartedex.aclient.reports;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.ReportCell;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.SalesPlanItem;
import com.gartedex.aclient.classes.TableColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class SalesPlanLoadTask extends AsyncTask
{
	Context context;
	SalesPlanReportActivity activity;
/**
 * Filled on the worker thread and read only in onPostExecute, which AsyncTask runs after
 * doInBackground returns.
 */
private	List rows = new ArrayList();

    SalesPlanLoadTask(SalesPlanReportActivity activity, Context context)
    {
    	this.activity = activity;
    	this.context = context;
    }

    @Override	protected void onPreExecute()
    {
    	activity.loadingBar.setVisibility(View.VISIBLE);
    	activity.loadingInfo.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    private void loadRows()
    {
		BaseDatabase database = new DatabaseHelper(context);
			// The lock on DatabaseHelper.class keeps this open-query sequence from overlapping
			// other code that locks the same class. The database is closed in finally, even when
			// the query throws.
			synchronized(DatabaseHelper.class)
			{
				try
				{
			database.openDefault();
			String query = "SELECT sales_plan.*, categories.name AS category_name FROM sales_plan LEFT JOIN categories ON categories.id_category=sales_plan.id_category ";
			Cursor cursor = database.database.rawQuery(query, null);

			activity.rowCount = 0;
			// columnCount holds the number of result rows, not columns; onProgressUpdate divides
			// by it to get the percentage.
			activity.columnCount = cursor.getCount();
			rows.clear();

			int rowId = 0;
			while (cursor.moveToNext())
			{
				// Cancellation is checked before a row is built and again after it is added, so a
				// cancel can leave the last built row in the list without a progress update.
				if (activity.cancelled)
				{
					break;
				}//if
				SalesPlanItem row = new SalesPlanItem(context);

				String title = cursor.getString(cursor.getColumnIndex("title"));
				row.title = title;
				String categoryId = cursor.getString(cursor.getColumnIndex("id_category"));
				// subtitle holds the category id. When it is empty the title cell shows the item
				// title, otherwise it shows the joined category name.
				row.subtitle = categoryId;
				String plan = cursor.getString(cursor.getColumnIndex("plan"));
				String planTags = cursor.getString(cursor.getColumnIndex("plan_day"));
				String factTags = cursor.getString(cursor.getColumnIndex("fact_day"));
				String fact = cursor.getString(cursor.getColumnIndex("fact"));
				String failure = cursor.getString(cursor.getColumnIndex("failure"));
				String forecast = cursor.getString(cursor.getColumnIndex("forecast"));

			    // Reset for every row, so all rows reuse the same cell view ids: with three
			    // visible columns, every row gets 4501, 4502 and 4503.
			    SalesPlanReportActivity.maxRows = 4500;
			    java.util.Iterator<TableColumn> itr = activity.columns.iterator();
			    while (itr.hasNext()){
			    	TableColumn col = itr.next();
			    	// Hidden columns get no cell, so a row's fields follow the order of the
			    	// visible columns in activity.columns.
			    	if (!col.visible) continue;
					ReportCell cellItem;
					int colIndex = cursor.getColumnIndex(col.field);
					// The title column is decided first and never uses its own colIndex.
					if (col.field.equals("title"))
					{
						if (TextUtils.isEmpty(row.subtitle))  cellItem = new ReportCell(row.title, 1 ,3);
						else  cellItem = new ReportCell(cursor.getString(cursor.getColumnIndex("category_name")), 1 ,3);
					}
					else  if (colIndex == -1)
					{
						// A column with no matching cursor field gets an empty cell instead of a
						// failed lookup.
						cellItem = new ReportCell("", 1 ,3);
					}
					else  if (col.dataType.equals("int"))
					{
						cellItem = new ReportCell(String.valueOf(cursor.getInt(colIndex)),1 , 5);
					}
					else if (col.dataType.equals("float"))
					{
						// Float values use the activity's numberFormat under Locale.US.
						cellItem = new ReportCell(String.format(Locale.US, activity.numberFormat, cursor.getFloat(colIndex)), 1 , 5);
					}
					else
					{
						cellItem = new ReportCell(cursor.getString(colIndex), 1, 3);
					}   
					cellItem.viewId = ++SalesPlanReportActivity.maxRows;
					cellItem.column = col;
					row.fields.add(cellItem);
				}//for cols
				row.rowId = rowId;
				rows.add(row);

				rowId++;

				if (activity.cancelled)
				{
					break;
				}//if
				// Publishes rowCount before incrementing it, so the first row reports 0; with 4
				// rows the text goes 0%, 25%, 50%, 75%.
				publishProgress(new Integer[]{activity.rowCount++});
			}
			cursor.close();
				}catch ( Exception e) {Crashlytics.logException(e);e.printStackTrace();}finally{database.close();}
			}
		Log.v("SalesPlanReportActivity","Sales Plan Report loadData finish");
		// Set after the lock is released, including after a caught exception.
		activity.taskFinished = true;
                
    }

    protected Object doInBackground(Object[] params) {
      Boolean[] args = (Boolean[])params;
      // Both flags are reset on the worker thread before loading begins.
      activity.cancelled = false;
      activity.taskFinished = false;
      loadRows();
      return Boolean.valueOf(true);
    }

    @Override protected void onPostExecute(Object result)
    {// this code run in ui thread
    	Boolean res = (Boolean)result;
    	// A new adapter is built on each run over this task's own rows list.
    	ItemListAdapter adapter = new ItemListAdapter(context, rows);
    	activity.itemsList.setAdapter(adapter);
    	activity.loadingBar.setVisibility(View.GONE);
        activity.loadingInfo.setVisibility(View.GONE);
        super.onPostExecute(result);
    }

    @Override protected void onProgressUpdate(Object[] progress)
    {
      Integer[] args;
      args = (Integer[])progress;
      // %2.0f rounds the percentage to a whole number, padded to at least two characters.
      activity.loadingInfo.setText(String.format(Locale.US, "%2.0f%%", args[0] * 100.0 / activity.columnCount));
    }

}
