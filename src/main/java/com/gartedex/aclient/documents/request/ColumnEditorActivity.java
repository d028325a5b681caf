/*
 * Lets the user reorder table columns by dragging rows in a TouchListView and stores that order in
 * the "columns" table. onCreate wires the drop listener and buttons, then loadColumns reads the
 * rows sorted by col_order into the shared columns list and its adapter. On back press,
 * saveColumnOrder writes each list position back as that column's order before the activity
 * finishes with result code 106. clearSortOrder resets sort_flag on every row. Each database
 * method opens and closes its own connection inside a lock on DatabaseHelper.class, so these calls
 * run one at a time.
 */
package com.gartedex.aclient.documents.request;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.commonsware.cwac.tlv.TouchListView;
import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.TableColumn;

import java.util.ArrayList;
import java.util.List;

public class ColumnEditorActivity extends Activity {
	// Custom list view
	TouchListView listView;
	/**
	 * TableColumn objects in display order; loadColumns replaces the whole list and
	 * saveColumnOrder reads positions from it.
	 */
	List columns = new ArrayList();

	/**
	 * Clears the sort flag of every column in one transaction; commitTransaction is reached only
	 * if the update does not throw, while endTransaction and close in finally run on both paths.
	 */
	final void clearSortOrder() {
		BaseDatabase database = new DatabaseHelper(this);
		synchronized(DatabaseHelper.class) {
			try {
				database.openDefault();
				database.beginTransaction();
				ContentValues contentvalues = new ContentValues();
				contentvalues.put("sort_flag", Integer.valueOf(0));
				// The null where clause makes the update hit every row of "columns".
				database.database.update("columns", contentvalues, null, null);
				database.commitTransaction();
			} catch(Exception exception) {
				Crashlytics.logException(exception);
				exception.printStackTrace();
			} finally {
				database.endTransaction();
				database.close();
			}
		}
		return;
	}

	/**
	 * Builds the list into a local first and assigns it to columns afterwards, so a failed query
	 * still leaves the adapter with whatever rows were read (possibly none).
	 */
	final void loadColumns() {
		java.util.List list = new ArrayList();
		BaseDatabase database = new DatabaseHelper(this);
		synchronized(DatabaseHelper.class) {
			try {
				database.openDefault();
				Cursor cursor = database.database.query("columns", new String[] {"*"}, null, null, null, null, "col_order");
				// Each cursor row becomes one TableColumn; the loop ends when moveToNext returns
				// false.
				for(; cursor.moveToNext(); list.add(new TableColumn(this, cursor)));
				cursor.close();
			} catch(Exception exception) {
				Crashlytics.logException(exception);
				exception.printStackTrace();
			} finally {
				database.close();
			}
		}
		// Runs after the lock is released, so on an exception the adapter is still created, over a
		// partial or empty list.
		columns = list;
		ColumnAdapter columnAdapter = new ColumnAdapter(this, this,R.layout.column_row,  R.id.tvLabel, columns);
		listView.setAdapter(columnAdapter);
	}

	private void saveColumnOrder() {
		BaseDatabase database = new DatabaseHelper(this);
		synchronized(DatabaseHelper.class) {
			try {
				database.openDefault();
				database.beginTransaction();
				ContentValues contentvalues = new ContentValues();
				// Updates rows by id_column one at a time inside a single transaction; columns
				// missing from the table match no row and are left alone.
				for(int i = 0; i < columns.size(); i++ )
				{
					// The same ContentValues is reused, so clearing it keeps the previous column's
					// values out of this update.
					contentvalues.clear();
					TableColumn tablecolumn = (TableColumn)columns.get(i);
					// The list position becomes the stored order, so a row dragged to the top gets
					// order 0. Set it before fillValues, which writes it out.
					tablecolumn.order = i;
					tablecolumn.fillValues(contentvalues);
					database.database.update("columns", contentvalues, "id_column=?", new String[]{
							String.valueOf(tablecolumn.id)
					});
				}

				database.commitTransaction();
			} catch(Exception exception) {
				Crashlytics.logException(exception);
				exception.printStackTrace();
			} finally {
				database.endTransaction();
				database.close();
			}
		}
		return;
	}

	@Override
	public void onBackPressed() {
		// The order is saved before finish so the caller sees the new col_order values when it
		// handles result 106.
		saveColumnOrder();
		setResult(106);
		finish();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.column_order);
		listView = (TouchListView)findViewById(R.id.lvObjects);
		View view = findViewById(R.id.btnBack);
		View view1 = findViewById(R.id.btnClearSort);
		listView.setDropListener(new ColumnRowMoveListener(this));
		view.setOnClickListener(new ColumnEditorBackListener(this));
		view1.setOnClickListener(new ColumnEditorApplyListener(this));
		loadColumns();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(getActionBar() != null)
			getActionBar().setTitle(
					"\u0420\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 \u043a\u043e\u043b\u043e\u043d\u043e\u043a");
		return super.onCreateOptionsMenu(menu);
	}
}
