package com.gartedex.aclient.documents.equipment_data;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.EquipmentListItem;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.documents.BaseDocumentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Equipment data at a customer's address: the equipment list (that of the address first), a tap
 * opens the parameters of one piece (EquipmentParamsActivity). Values are edited in
 * temp_equipment_data_data and copied to equipment_data_data on save.
 */
public class EquipmentDataActivity extends BaseDocumentActivity {

	ListView listView;
	EditText searchField;
	String searchText;
	boolean dataChanged = false;

	final ArrayList<EquipmentListItem> allItems = new ArrayList<EquipmentListItem>();
	final ArrayList<EquipmentListItem> equipmentItems = new ArrayList<EquipmentListItem>();

	@Override
	protected void setupContent() {
		tableName = "equipment_data";
		idColumn = "id_record";
		dateColumn = "record_datetime";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equipment_data_view);
		listView = (ListView) findViewById(R.id.lvEqipSelected);
		searchField = (EditText) findViewById(R.id.etFindFilter);
		View clearButton = findViewById(R.id.buttClearFilter);
		View saveButton = findViewById(R.id.btnSaveEquipmentData);

		// A missing or all-zero id opens a new document; an existing one is edited in the temp table.
		if (documentId == null || emptyDocumentId.equals(documentId)) {
			unusedFlag = true;
			if (!createDocument()) {
				finish();
				return;
			}
		} else {
			loadHeader();
			copyToTemp();
		}

		updateData();
		refreshList();

		listView.setOnItemClickListener(new EquipmentDataItemClickListener(this));
		if (!readOnly) {
			listView.setOnItemLongClickListener(new EquipmentDataItemLongClickListener(this));
		}
		searchField.addTextChangedListener(new SearchTextWatcher(this));
		clearButton.setOnClickListener(new SearchClearClickListener(this));
		saveButton.setOnClickListener(new EquipmentDataSaveClickListener(this));
		saveButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
	}

	/** Reads customer, address, names and status; a status outside statusSuffixes is read-only. */
	private void loadHeader() {
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				Cursor c = db.database.query("equipment_data", new String[] {"*"}, "id_record=?", new String[] {documentId}, null, null, null);
				if (c.moveToFirst()) {
					customerId = c.getString(c.getColumnIndex("id_customer"));
					addressId = c.getString(c.getColumnIndex("id_address"));
					customerName = c.getString(c.getColumnIndex("name"));
					addressName = c.getString(c.getColumnIndex("address"));
					String status = c.getString(c.getColumnIndex("status"));
					readOnly = true;
					for (String s : DocumentLabels.statusSuffixes) {
						if (s.equals(status)) {
							readOnly = false;
							break;
						}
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

	/** The saved values of this document go to the temp table, which holds one document at a time. */
	private void copyToTemp() {
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				db.database.delete("temp_equipment_data_data", null, null);
				Cursor c = db.database.query("equipment_data_data", new String[] {"id_equipment", "id_param", "value"}, "id_record=?", new String[] {documentId}, null, null, null);
				while (c.moveToNext()) {
					ContentValues cv = new ContentValues();
					cv.put("id_record", documentId);
					cv.put("id_equipment", c.getString(0));
					cv.put("id_param", c.getString(1));
					cv.put("value", c.getString(2));
					db.database.insert("temp_equipment_data_data", null, cv);
				}
				c.close();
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

	/** Loads the equipment: flag = values entered in this document, available = at this address. */
	final void updateData() {
		allItems.clear();
		String sql = "SELECT equipment.id_equipment AS id_equipment, equipment.name AS name, "
				+ "EXISTS(SELECT 1 FROM temp_equipment_data_data t WHERE t.id_record=? AND t.id_equipment=equipment.id_equipment) AS flag, "
				+ "EXISTS(SELECT 1 FROM customers_equipment ce WHERE ce.id_customer=? AND ce.id_address=? AND ce.id_equipment=equipment.id_equipment) AS available "
				+ "FROM equipment ";
		if (readOnly) {
			sql += "WHERE flag=1 ";
		}
		sql += "ORDER BY flag DESC, available DESC, equipment.name";
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				Cursor c = db.database.rawQuery(sql, new String[] {documentId, String.valueOf(customerId), String.valueOf(addressId)});
				while (c.moveToNext()) {
					EquipmentListItem item = new EquipmentListItem(this);
					item.loadFromCursor(c);
					allItems.add(item);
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

	/** Shows the equipment whose name holds the search words in order. */
	final void refreshList() {
		equipmentItems.clear();
		String filter = searchText == null ? "" : searchText.trim().toLowerCase(Locale.getDefault());
		for (EquipmentListItem item : allItems) {
			if (filter.length() == 0 || matches(item.name, filter)) {
				equipmentItems.add(item);
			}
		}
		listView.setAdapter(new ItemListAdapter(this, equipmentItems));
	}

	private static boolean matches(String name, String filter) {
		if (name == null) return false;
		String text = name.toLowerCase(Locale.getDefault());
		int from = 0;
		for (String word : filter.split(" +")) {
			int at = text.indexOf(word, from);
			if (at < 0) return false;
			from = at + word.length();
		}
		return true;
	}

	/** Opens the parameters of one piece of equipment. */
	final void openItem(EquipmentListItem item) {
		Intent intent = new Intent(this, EquipmentParamsActivity.class);
		intent.putExtra("id_record", documentId);
		intent.putExtra("id_equipment", item.id);
		intent.putExtra("readOnly", readOnly);
		intent.putExtra("flag", item.flag);
		startActivityForResult(intent, 0);
	}

	/** Asks whether to delete the values entered for this equipment. */
	final void showItemDialog(String equipmentId, String name) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Удалить данные оборудования \n'" + name + "'?");
		builder.setCancelable(true);
		builder.setPositiveButton("Да", new ItemSelectDialogListener(this, equipmentId));
		builder.setNegativeButton("Отмена", null);
		builder.create().show();
	}

	/** Deletes the temp values of one piece of equipment. */
	final void applyItem(String equipmentId) {
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				db.database.delete("temp_equipment_data_data", "id_record=? AND id_equipment=?", new String[] {documentId, equipmentId});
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

	final void onSaveClick() {
		reloadDocument();
	}

	/** "Да" of the save question on Back. */
	final void onDialogSave() {
		reloadDocument();
	}

	/** "Нет" of the save question on Back: leaves without saving. */
	final void onConfirm() {
		saveAndFinish();
	}

	/** Leaving without saving: a new document is deleted and the temp values dropped. */
	@Override
	protected void saveDocument() {
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				if (unusedFlag) {
					db.database.delete("equipment_data", "id_record=?", new String[] {documentId});
				}
				db.database.delete("temp_equipment_data_data", null, null);
				db.commitTransaction();
				AppUtils.logEvent("Изменения отменены");
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/** Runs in the background from reloadDocument: the task link, the header, then the values. */
	@Override
	protected boolean saveTask() {
		super.saveTask();
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				ContentValues cv = new ContentValues();
				cv.put("name", customerName);
				cv.put("address", addressName);
				db.database.update("equipment_data", cv, "id_record=?", new String[] {documentId});
				db.database.delete("equipment_data_data", "id_record=?", new String[] {documentId});
				Cursor c = db.database.query("temp_equipment_data_data", new String[] {"id_equipment", "id_param", "value"}, "id_record=?", new String[] {documentId}, null, null, null);
				while (c.moveToNext()) {
					ContentValues row = new ContentValues();
					row.put("id_record", documentId);
					row.put("id_equipment", c.getString(0));
					row.put("id_param", c.getString(1));
					row.put("value", c.getString(2));
					db.database.insertOrThrow("equipment_data_data", null, row);
				}
				c.close();
				db.database.delete("temp_equipment_data_data", null, null);
				db.commitTransaction();
				AppUtils.logEvent("Изменения сохранены");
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
	protected void onCustomerChanged() {
		super.onCustomerChanged();
		updateData();
		refreshList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 101: the parameters screen saved values.
		if (resultCode == 101) {
			dataChanged = true;
			updateData();
			refreshList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (readOnly || !dataChanged) {
			saveAndFinish();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Сохранить изменения в документе?");
		builder.setCancelable(true);
		builder.setPositiveButton("Да", new DialogSaveClickListener(this));
		builder.setNeutralButton("Нет", new ConfirmDialogClickListener(this));
		builder.setNegativeButton("Отмена", null);
		builder.create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.remains_menu, menu);
		MenuItem item = menu.findItem(R.id.itSaveRequest);
		if (item != null) item.setVisible(!readOnly);
		item = menu.findItem(R.id.itCancelRequest);
		if (item != null) item.setVisible(!readOnly);
		item = menu.findItem(R.id.itRefreshLocation);
		if (item != null) item.setVisible(!readOnly);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itSaveRequest:
			reloadDocument();
			return true;
		case R.id.itCancelRequest:
			saveAndFinish();
			return true;
		case R.id.itRefreshLocation:
			updateLocation();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
