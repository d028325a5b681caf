/*
 * Edits one groups_data document through temporary copies. onCreate either creates a new record or
 * reads the existing header and calls copyToTemp, which moves this document's rows from four child
 * tables into matching temp_ tables. Child screens opened by openGroupParams edit those temp
 * tables. saveTask writes the header fields, replaces the document's child rows with the temp rows
 * and empties the temp tables. saveDocument empties them without copying back and drops the header
 * row of a new document. The group list is rebuilt from the temp data whenever a child returns
 * RESULT_CHANGED, and that flag plus the comment and end date decide whether back asks before
 * leaving.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.GroupItem;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.documents.BaseDocumentActivity;

import com.gartedex.aclient.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reporting data of product groups
 */
public class GroupDataActivity extends BaseDocumentActivity {

	TextView endDateButton;
	ListView groupsList;
	EditText commentEdit;

	/**
	 * Current comment and end date, written to the header by saveTask.
	 */
	String comment;
	String endDate;
	/**
	 * Snapshots taken once at the end of onCreate; onBackPressed compares the current values with
	 * them.
	 */
	String loadedComment;
	String loadedEndDate;

	/**
	 * These are the table and column names of this document's own row. saveDocument deletes by
	 * them.
	 */
	@Override
	protected void setupContent() {
		tableName = "groups_data";
		idColumn = "id_record";
		dateColumn = "record_datetime";
	}

	/**
	 *  Open Filling Group Parameters
	 */
	void openGroupParams(GroupItem item) {
		// The child screen gets this document's id, the chosen group, customer, address and
		// readOnly flag.
		Intent intent = new Intent(this, GroupParamsActivity.class);
		intent.putExtra("id_record", documentId);
		intent.putExtra("id_group", item.id);
		intent.putExtra("id_customer", customerId);
		intent.putExtra("id_address", addressId);
		intent.putExtra("id_urlico", emptyDocumentId);
		intent.putExtra("readOnly", readOnly);
		// Request code 0; the outcome comes back through onActivityResult.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		StringHelper.logValue("requestCode ", requestCode, " resultCode ", resultCode, "GroupDataActivity");
		// RESULT_CHANGED means a child screen changed the temporary tables. The back key will then ask
		// before leaving, and the group list is rebuilt to show the new flags.
		if(resultCode == GroupParamsActivity.RESULT_CHANGED) {
			reloadPending = true;
			clearTaskUpdated();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// When nothing changed in the child screens, the comment or the end date, the document is
		// saved and closed without asking.
		if (!reloadPending && TextUtils.equals(comment, loadedComment)
				&& TextUtils.equals(endDate, loadedEndDate)) {
			saveAndFinish();
			return;
		}
		// Three buttons: positive and neutral each get a listener, and the negative one has none,
		// so it only closes the dialog and leaves the user on this screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Сохранить изменения в документе?");
		// Cancelable, so the back key closes the dialog just like the negative button.
		builder.setCancelable(true);
		builder.setPositiveButton("Да", new GroupDataCancelDialogListener(this));
		builder.setNeutralButton("Нет", new GroupDataConfirmDialogListener(this));
		builder.setNegativeButton("Отмена", null);
		builder.show();
	}

	/**
	 * Remove temporary data of the group
	 */
	final void clearTempData(String groupId) {
		// Deletes only this group's rows of this document from the four temp tables, in one
		// transaction; other groups keep their data.
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				// clear data
				db.database.delete("temp_groups_data_data",
						"id_record=? AND id_group=?",
						new String[]{documentId, groupId});
				db.database.delete("temp_group_competitors",
						"id_record=? AND id_group=?",
						new String[]{documentId, groupId});
				db.database.delete("temp_group_products",
						"id_record=? AND id_group=?",
						new String[]{documentId, groupId});
				db.database.delete("temp_group_products_count",
						"id_record=? AND id_group=?",
						new String[]{documentId, groupId});
				db.commitTransaction();
			} catch(Exception e)  {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Delete records with confirmation
	 */
	final void confirmDelete(final String groupId, String groupName) {
		// Only asks; this method deletes nothing itself. The group id is handed to the positive
		// button's listener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Удалить данные \n'"+groupName+"'?");
		builder.setCancelable(true);
		builder.setPositiveButton("Да", new GroupDataSaveDialogListener(this, groupId));
		builder.setNegativeButton("Отмена", null);
		builder.show();
	}

	/**
	 * Copy document data into temporary tables
	 */
	private void copyToTemp() {
		// Runs only for an existing document, after its header is read.
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				// clear data
				db.database.delete("temp_groups_data_data", null, null);
				db.database.delete("temp_group_competitors", null, null);
				db.database.delete("temp_group_products", null, null);
				db.database.delete("temp_group_products_count", null, null);

				// Each source table is copied row by row, taking only the named columns and
				// forcing id_record to documentId.
				Cursor srcCursor;
				ContentValues cv;
				// Copy data groups to temporary table
				srcCursor = db.database.query("groups_data_data", new String[]{"*"},
						"id_record=?", new String[]{documentId},
						null, null, null);
				while (srcCursor.moveToNext()) {
					cv = new ContentValues();
					cv.put("id_group", srcCursor.getString(srcCursor.getColumnIndex("id_group")));
					cv.put("count", srcCursor.getDouble(srcCursor.getColumnIndex("count")));
					cv.put("piece", srcCursor.getDouble(srcCursor.getColumnIndex("piece")));
					cv.put("comment", srcCursor.getString(srcCursor.getColumnIndex("comment")));
					cv.put("id_record", documentId);
					db.database.insertOrThrow("temp_groups_data_data", null, cv);
				}
				srcCursor.close();
				// Copy data competitors for groups to temporary table
				srcCursor = db.database.query("group_competitors", new String[]{"*"},
						"id_record=?", new String[]{documentId},
						null, null, null);
				while (srcCursor.moveToNext()) {
					cv = new ContentValues();
					cv.put("id_group", srcCursor.getString(srcCursor.getColumnIndex("id_group")));
					cv.put("id_customer", srcCursor.getString(srcCursor.getColumnIndex("id_customer")));
					cv.put("id_record", documentId);
					db.database.insertOrThrow("temp_group_competitors", null, cv);
				}
				srcCursor.close();
				// Copy group product data to temporary table
				srcCursor = db.database.query("group_products", new String[]{"*"},
						"id_record=?", new String[]{documentId},
						null, null, null);
				while (srcCursor.moveToNext()) {
					cv = new ContentValues();
					cv.put("id_group", srcCursor.getString(srcCursor.getColumnIndex("id_group")));
					cv.put("id_product", srcCursor.getString(srcCursor.getColumnIndex("id_product")));
					cv.put("id_record", documentId);
					db.database.insertOrThrow("temp_group_products", null, cv);
				}
				srcCursor.close();
				// Copy number of goods by group to temporary table
				srcCursor = db.database.query("group_products_count", new String[]{"*"},
						"id_record=?", new String[]{documentId},
						null, null, null);
				while (srcCursor.moveToNext()) {
					cv = new ContentValues();
					cv.put("id_group", srcCursor.getString(srcCursor.getColumnIndex("id_group")));
					cv.put("id_product", srcCursor.getString(srcCursor.getColumnIndex("id_product")));
					cv.put("count", srcCursor.getDouble(srcCursor.getColumnIndex("count")));
					cv.put("id_record", documentId);
					db.database.insertOrThrow("temp_group_products_count", null, cv);
				}
				srcCursor.close();
				db.commitTransaction();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Clear temporary data and data in document table
	 */
	@Override
	protected void saveDocument() {
		// Discards instead of saving: unusedFlag is set only for a record created in onCreate, so
		// the header row is deleted only for a new document, and the temp tables are always
		// emptied.
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				if (unusedFlag) {
					db.database.delete(tableName, idColumn + "=?", new String[]{documentId});
				}
				// clear data
				db.database.delete("temp_groups_data_data", null, null);
				db.database.delete("temp_group_competitors", null, null);
				db.database.delete("temp_group_products", null, null);
				db.database.delete("temp_group_products_count", null, null);
				db.commitTransaction();
				AppUtils.showMessage("Изменения отменены");
			} catch(Exception e)  {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Save the document
	 */
	@Override
	protected boolean saveTask() {
		// Deletes the document's child rows, then copies the temp rows back, so anything removed
		// in the temp tables disappears from the permanent tables too.
		super.saveTask();
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {

			try {
				db.openDefault();
				db.beginTransaction();
				// base data
				ContentValues dv = new ContentValues();
				dv.put("name", customerName);
				dv.put("address", addressName);
				dv.put("comment", comment);
				dv.put("end_date", endDate);
				String loc = ((AClientApp)getApplication()).getLocationId();
				// id_location is left out when null, so update keeps the column's stored value.
				if (loc != null) dv.put("id_location", loc);
				db.database.update(tableName, dv, idColumn+"=?", new String[]{documentId});

				Cursor srcCursor;
				ContentValues cv;
				// Deleting before inserting makes the copy a full replacement and avoids doubling
				// rows already present.
				db.database.delete("groups_data_data", "id_record=?", new String[]{documentId});
				db.database.delete("group_competitors", "id_record=?", new String[]{documentId});
				db.database.delete("group_products", "id_record=?", new String[]{documentId});
				db.database.delete("group_products_count", "id_record=?", new String[]{documentId});
				// Copy data groups from temporary
				srcCursor = db.database.query("temp_groups_data_data", new String[]{"*"},
						"id_record=?", new String[]{documentId},
						null, null, null);
				while (srcCursor.moveToNext()) {
					cv = new ContentValues();
					cv.put("id_group", srcCursor.getString(srcCursor.getColumnIndex("id_group")));
					cv.put("count", srcCursor.getDouble(srcCursor.getColumnIndex("count")));
					cv.put("piece", srcCursor.getDouble(srcCursor.getColumnIndex("piece")));
					cv.put("comment", srcCursor.getString(srcCursor.getColumnIndex("comment")));
					cv.put("id_record", documentId);
					db.database.insertOrThrow("groups_data_data", null, cv);
				}
				srcCursor.close();
				// Copy data competitors for groups from temporary data
				srcCursor = db.database.query("temp_group_competitors", new String[]{"*"},
						"id_record=?", new String[]{documentId},
						null, null, null);
				while (srcCursor.moveToNext()) {
					cv = new ContentValues();
					cv.put("id_group", srcCursor.getString(srcCursor.getColumnIndex("id_group")));
					cv.put("id_customer", srcCursor.getString(srcCursor.getColumnIndex("id_customer")));
					cv.put("id_record", documentId);
					db.database.insertOrThrow("group_competitors", null, cv);
				}
				srcCursor.close();
				// Copy group product data from temporary table
				srcCursor = db.database.query("temp_group_products", new String[]{"*"},
						"id_record=?", new String[]{documentId},
						null, null, null);
				while (srcCursor.moveToNext()) {
					cv = new ContentValues();
					cv.put("id_group", srcCursor.getString(srcCursor.getColumnIndex("id_group")));
					cv.put("id_product", srcCursor.getString(srcCursor.getColumnIndex("id_product")));
					cv.put("id_record", documentId);
					db.database.insertOrThrow("group_products", null, cv);
				}
				srcCursor.close();
				// Copy number of goods by group from temporary table
				srcCursor = db.database.query("temp_group_products_count", new String[]{"*"},
						"id_record=?", new String[]{documentId},
						null, null, null);
				while (srcCursor.moveToNext()) {
					cv = new ContentValues();
					cv.put("id_group", srcCursor.getString(srcCursor.getColumnIndex("id_group")));
					cv.put("id_product", srcCursor.getString(srcCursor.getColumnIndex("id_product")));
					cv.put("count", srcCursor.getDouble(srcCursor.getColumnIndex("count")));
					cv.put("id_record", documentId);
					db.database.insertOrThrow("group_products_count", null, cv);
				}
				srcCursor.close();
				db.database.delete("temp_groups_data_data", null, null);
				db.database.delete("temp_group_competitors", null, null);
				db.database.delete("temp_group_products", null, null);
				db.database.delete("temp_group_products_count", null, null);
				AppUtils.showMessage("Изменения сохранены");
				db.commitTransaction();
				// Returning from inside try still runs finally, so endTransaction and close
				// happen; any exception skips this and gives false.
				return true;
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_data_view);
		groupsList = (ListView) findViewById(R.id.lvGroups);
		commentEdit = (EditText) findViewById(R.id.edComment);
		endDateButton = (TextView) findViewById(R.id.btnEndDate);
		// if there is no key, create a temporary record
		if (documentId == null || "00000000-0000-0000-0000-000000000000".equals(documentId)) {
			unusedFlag = true;
			if (!createDocument()) {
				finish();
				return;
			}
		} else {
			BaseDatabase db = new DatabaseHelper(this);
			synchronized (DatabaseHelper.class) {
				try {
					db.openDefault();
					Cursor cursor = db.database.query(tableName, new String[]{"*"}, idColumn + "=?",
							new String[]{documentId}, null, null, null);
					// When no row is found, the fields keep the values they had.
					if (cursor.moveToFirst()) {
						customerId = cursor.getString(cursor.getColumnIndex("id_customer"));
						addressId = cursor.getString(cursor.getColumnIndex("id_address"));
						customerName = cursor.getString(cursor.getColumnIndex("name"));
						addressName = cursor.getString(cursor.getColumnIndex("address"));
						comment = cursor.getString(cursor.getColumnIndex("comment"));
						endDate = cursor.getString(cursor.getColumnIndex("end_date"));
						// read-only flag
						String idStatus = cursor.getString(cursor.getColumnIndex("status"));
						// readOnly ends false once status equals any suffix and true if none
						// match. Example: with two suffixes and status equal to the second, the
						// first pass sets true, the second sets false and breaks. With no suffixes
						// readOnly is not changed.
						for (String sStatus : DocumentLabels.statusSuffixes) {
							readOnly = !sStatus.equals(idStatus);
							if (!readOnly) break;
						}
					}
					cursor.close();
				} catch (Exception e) {
					Crashlytics.logException(e);
					e.printStackTrace();
				} finally {
					db.close();
				}
			}
			// Only existing documents are copied to temp; the new-record branch skips this.
			copyToTemp();
		}
		// Builds the list after the temp tables are filled, so flags reflect this document.
		clearTaskUpdated();

		StringHelper.appendAndLog(new StringBuilder().append(unusedFlag ? "Новая данные по группам: " : "Редактирование данных по группам: ")
				.append(documentId).append(" / ").append(customerName).append(" "), addressName);

		// Captured after loading, so an unchanged comment or date compares equal on back.
		loadedComment = comment;
		loadedEndDate = endDate;
		// A null comment shows as empty text, yet comment stays null until the user types.
		commentEdit.setText(comment == null ? "" : comment);
		endDateButton.setText(AppUtils.formatDate(endDate, "yyyy-MM-dd HH:mm", "dd.MM.yyyy"));

		groupsList.setOnItemClickListener(new GroupDataItemClickListener(this));
		// In read-only mode only plain item clicks are handled; the comment watcher, date picker
		// and long-click listeners are not attached.
		if (!readOnly) {
			// Added after setText, so the initial text does not fire it and does not change
			// comment.
			commentEdit.addTextChangedListener(new GroupDataCommentWatcher());
			endDateButton.setOnClickListener(new GroupDataDatePickerClickListener(this));
			groupsList.setOnItemLongClickListener(new GroupDataItemLongClickListener(this));
		}
		commentEdit.clearFocus();

		commentEdit.setEnabled(!readOnly);
		commentEdit.setFocusable(!readOnly);
		endDateButton.setEnabled(!readOnly);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu root) {
		// Each item is checked for null before it is hidden in read-only mode, so a missing item
		// is skipped.
		getMenuInflater().inflate(R.menu.remains_menu, root);
		MenuItem item;
		item = root.findItem(R.id.itSaveRequest);
		if (item != null) item.setVisible(!readOnly);
		item = root.findItem(R.id.itCancelRequest);
		if (item != null) item.setVisible(!readOnly);
		item = root.findItem(R.id.itRefreshLocation);
		if (item != null) item.setVisible(!readOnly);
		return super.onCreateOptionsMenu(root);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true to consume the event; any other id goes to the base class.
		switch (item.getItemId()) {
			case R.id.itRefreshLocation: {
				updateLocation();
				return true;
			}
			case R.id.itSaveRequest: {
				reloadDocument();
				return true;
			}
			case R.id.itCancelRequest: {
				saveAndFinish();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Load the list of product groups
	 */
	protected void clearTaskUpdated() {
		// A new list each call; on a database error the list shows whatever was read before the
		// failure.
		List groups = new ArrayList();
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				// The LEFT JOIN keeps every product group, sorted by name, with flag 1 when a
				// temp_groups_data_data row exists and 0 otherwise. The join has no id_record
				// condition, so every row in that temp table counts.
				Cursor cursor = db.database.rawQuery("SELECT product_groups._id AS id_group, product_groups.name AS name, "+
						"temp_groups_data_data.id_record_data IS NOT NULL AS flag "+
						"FROM product_groups "+
						"LEFT JOIN temp_groups_data_data ON temp_groups_data_data.id_group = product_groups._id "+
						"ORDER BY product_groups.name "
					, null);
				while (cursor.moveToNext()) {
					GroupItem item = new GroupItem(this);
					item.loadFromCursor(cursor);
					groups.add(item);
				}
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		ItemListAdapter adapter = new ItemListAdapter(GroupDataActivity.this, groups);
		groupsList.setAdapter(adapter);
	}

	/**
	 * Listener for comment entry
	 */
	class GroupDataCommentWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void afterTextChanged(Editable s) {
			// Stored untrimmed on every edit, so even a whitespace change makes onBackPressed ask
			// before leaving.
			comment = s.toString();
		}
	}

}
