package com.gartedex.aclient.documents.u_vehicle;

import com.crashlytics.android.Crashlytics;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.VehicleRecordItem;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.documents.BaseDocumentActivity;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Vehicle order (u_vehicle). The header is a vehicles_req row; its lines are edited in
 * temp_vehicles_req_data by VehicleItemActivity and copied to vehicles_req_data on save.
 */
public class VehicleActivity extends BaseDocumentActivity {

	String recordId;
	/** Set when a line was added, changed or deleted since the document was opened. */
	boolean changed = false;
	ListView listView;
	final ArrayList<ListItem> items = new ArrayList<ListItem>();

	@Override
	protected void setupContent() {
		tableName = "vehicles_req";
		idColumn = "id_record";
		dateColumn = "record_datetime";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_req_view);

		listView = (ListView) findViewById(R.id.lvSelected);
		View addButton = findViewById(R.id.btnAddItem);

		if (documentId == null || emptyDocumentId.equals(documentId)) {
			unusedFlag = true;
			if (!createDocument()) {
				finish();
				return;
			}
		} else {
			loadHeader();
		}
		recordId = documentId;
		copyLines("vehicles_req_data", "temp_vehicles_req_data");

		if (readOnly) {
			addButton.setVisibility(View.GONE);
		} else {
			addButton.setOnClickListener(new VehicleAddItemClickListener(this));
			listView.setOnItemClickListener(new VehicleRecordItemClickListener(this));
			listView.setOnItemLongClickListener(new VehicleRecordItemLongClickListener(this));
		}
		loadItems();

		AppUtils.log((unusedFlag ? "Новая заявка на технику: " : "Редактирование заявки на технику: ") + customerName + " " + addressName);
	}

	/**
	 * Reads the customer, address and names of a stored document; it stays editable only while
	 * its status is one of DocumentLabels.statusSuffixes.
	 */
	private void loadHeader() {
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				Cursor c = db.database.query(tableName, new String[]{"*"}, idColumn + "=?", new String[]{documentId}, null, null, null);
				if (c.moveToFirst()) {
					customerId = c.getString(c.getColumnIndex("id_customer"));
					addressId = c.getString(c.getColumnIndex("id_address"));
					customerName = c.getString(c.getColumnIndex("name"));
					addressName = c.getString(c.getColumnIndex("address"));
					String currentStatus = c.getString(c.getColumnIndex("status"));
					for (String status : DocumentLabels.statusSuffixes) {
						readOnly = !status.equals(currentStatus);
						if (!readOnly)
							break;
					}
				}
				c.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}

	/**
	 * Replaces the document's lines in table "to" with those in table "from". The stored table
	 * keys its lines with a UUID, the temporary one numbers them itself.
	 */
	private boolean copyLines(String from, String to) {
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				db.database.delete(to, "id_record=?", new String[]{recordId});
				Cursor c = db.database.query(from, new String[]{"id_type", "id_view", "count", "time", "date", "comment"},
						"id_record=?", new String[]{recordId}, null, null, null);
				while (c.moveToNext()) {
					ContentValues cv = new ContentValues();
					cv.put("id_record", recordId);
					cv.put("id_type", c.getString(0));
					cv.put("id_view", c.getString(1));
					cv.put("count", c.getFloat(2));
					cv.put("time", c.getFloat(3));
					cv.put("date", c.getString(4));
					cv.put("comment", c.getString(5));
					if ("vehicles_req_data".equals(to)) {
						cv.put("id_record_data", UUID.randomUUID().toString());
					}
					db.database.insertOrThrow(to, null, cv);
				}
				c.close();
				db.commitTransaction();
				return true;
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				return false;
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/** Rebuilds the list from the temporary lines, with the type and view names. */
	final void loadItems() {
		items.clear();
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				Cursor c = db.database.rawQuery("SELECT t.id_record_data AS id_record_data, vehicle_types.name AS type_name, vehicle_views.name AS view_name, t.count AS count, t.time AS time, t.date AS date "
						+ "FROM temp_vehicles_req_data t LEFT JOIN vehicle_types ON vehicle_types.id_type=t.id_type "
						+ "LEFT JOIN vehicle_views ON vehicle_views.id_type=t.id_type AND vehicle_views.id_view=t.id_view "
						+ "WHERE t.id_record=? ORDER BY t.date", new String[]{recordId});
				while (c.moveToNext()) {
					VehicleRecordItem item = new VehicleRecordItem();
					item.load(c);
					items.add(item);
				}
				c.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		listView.setAdapter(new ItemListAdapter(this, items));
	}

	final void deleteItem(String recordDataId) {
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				db.database.delete("temp_vehicles_req_data", "id_record_data=?", new String[]{recordDataId});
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

	final void showDeleteDialog(String recordDataId, String label) {
		if (readOnly) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Удаление");
		builder.setMessage("Удалить строку '" + label + "'?");
		builder.setPositiveButton("Да", new ConfirmSaveDialogListener(this, recordDataId));
		builder.setNegativeButton("Нет", null);
		builder.show();
	}

	/** Yes in the back dialog: saves the lines and closes. */
	final void applyChanges() {
		reloadDocument();
	}

	/** No in the back dialog: drops the edited lines, the stored ones stay, and closes. */
	final void reload() {
		saveAndFinish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The line form answers 101 when it saved a line.
		if (requestCode == 0 && resultCode == 101) {
			changed = true;
			loadItems();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Discards: the temporary lines go, and a document made on this screen loses its header. */
	@Override
	protected void saveDocument() {
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				if (unusedFlag)
					db.database.delete(tableName, idColumn + "=?", new String[]{documentId});
				db.database.delete("temp_vehicles_req_data", "id_record=?", new String[]{recordId});
				db.commitTransaction();
				AppUtils.showMessage("Изменения отменены");
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	@Override
	protected boolean saveTask() {
		super.saveTask();
		ContentValues cv = new ContentValues();
		cv.put("name", customerName);
		cv.put("address", addressName);
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				db.database.update(tableName, cv, idColumn + "=?", new String[]{documentId});
				db.commitTransaction();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				return false;
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		if (!copyLines("temp_vehicles_req_data", "vehicles_req_data"))
			return false;
		AppUtils.showMessage("Изменения сохранены");
		return true;
	}

	@Override
	public void onBackPressed() {
		if (!changed) {
			saveAndFinish();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Сохранить изменения в документе?");
		builder.setCancelable(true);
		builder.setPositiveButton("Да", new ChangeDialogListener(this));
		builder.setNeutralButton("Нет", new ReloadDialogListener(this));
		builder.setNegativeButton("Отмена", null);
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.remains_menu, menu);
		MenuItem saveItem = menu.findItem(R.id.itSaveRequest);
		if (saveItem != null)
			saveItem.setVisible(!readOnly);
		MenuItem cancelItem = menu.findItem(R.id.itCancelRequest);
		if (cancelItem != null)
			cancelItem.setVisible(!readOnly);
		MenuItem refreshLocationItem = menu.findItem(R.id.itRefreshLocation);
		if (refreshLocationItem != null)
			refreshLocationItem.setVisible(!readOnly);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itSaveRequest: reloadDocument(); return true;
		case R.id.itCancelRequest: saveAndFinish(); return true;
		case R.id.itRefreshLocation: updateLocation(); return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
