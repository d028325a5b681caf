/*
 * Lets the user mark serial numbers of one product for a supply record, list them in one of three
 * modes, add and delete manually entered serials, and save the marks. onCreate reads the product,
 * customer and request ids from the intent, binds listener classes to the buttons and list, and
 * loads mode 1. loadSerials queries the database into the shared serials list and rebuilds the
 * adapter each time. Listeners call back into applyMode, addSerial, confirmDelete and saveChanges,
 * and saveChanges stores the count that onBackPressed returns. The scanner handler is registered
 * only between onResume and onPause.
 */
package com.gartedex.aclient.documents.supply;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.R;
import com.gartedex.aclient.SerialItem;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ListItem;

import java.util.ArrayList;

public class SerialsSupplyActivity extends Activity {
	/**
	 * Receives bluetooth scanner events; it is attached in onResume and detached in onPause.
	 */
	final Handler handler = new ScannerHandler(this);
	String productId, customerId, requestId;
	View btnAll, btnRange, btnRemains;
	LinearLayout llRangeParams;
	EditText etRangeFirst, etRangeLast;
	ListView lvSerials;
	CheckBox cbSelectAll;
	EditText etManualInput;
	/**
	 * readOnly hides the mode and save buttons and makes loadSerials list only the rows already
	 * saved for this record.
	 */
	boolean readOnly = false;
	/**
	 * Number of saved serials for this product and record, set by saveChanges; -1 means none.
	 */
	float count = 0;
	/**
	 * Current list mode: 1 lists all available serials of the product, 2 those in the entered
	 * range, 3 serials of all products.
	 */
	int mode = 1;
	boolean saved = false;
	/**
	 * Rebuilt by every loadSerials call and extended by addSerial; hasChanges and saveChanges walk
	 * it.
	 */
	ArrayList<SerialItem> serials = new ArrayList<SerialItem>();

	@Override
	public void onBackPressed() {
		// Code 1000 with the current count is set first. The branch without changes replaces it
		// with code 1001 and no data whenever the saved flag is false.
		getIntent().putExtra("count", count);
		setResult(1000, getIntent());

		if (hasChanges()) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage("Сохранить изменения?");
			dialogBuilder.setCancelable(true);
			dialogBuilder.setPositiveButton("Да", new SerialsSaveDialogListener(this));
			dialogBuilder.setNeutralButton("Нет", new SerialsCancelDialogListener(this));
			dialogBuilder.setNegativeButton("Отмена", null);
			AlertDialog dialog = dialogBuilder.create();
			dialog.show();
		} else {
			if (!saved)
				setResult(1001);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serials_activate);

		productId = getIntent().getStringExtra("id_product");
		customerId = getIntent().getStringExtra("id_customer");
		requestId = getIntent().getStringExtra("id_request");
		readOnly = getIntent().getBooleanExtra("readOnly", false);

		btnAll = findViewById(R.id.btnAll);
		btnRange = findViewById(R.id.btnRange);
		btnRemains = findViewById(R.id.btnRemains);
		llRangeParams = (LinearLayout) findViewById(R.id.llRangeParams);
		etRangeFirst = (EditText) findViewById(R.id.etRangeFirst);
		etRangeLast = (EditText) findViewById(R.id.etRangeLast);
		View btnApply = findViewById(R.id.btnApply);
		cbSelectAll = (CheckBox) findViewById(R.id.cbSelectAll);
		lvSerials = (ListView) findViewById(R.id.lvSerials);
		View btnClose = findViewById(R.id.btnClose);
		View btnSave = findViewById(R.id.btnSave);
		View btnSaveAndExit = findViewById(R.id.btnSaveAndExit);

		View btnNew = findViewById(R.id.btnNewSerial);

		llRangeParams.setVisibility(View.GONE);
		btnAll.setEnabled(false);
		btnAll.setSelected(true);

		Boolean allowAddSerials = DatabaseHelper.getParam(
				this, "prefAllowAddSerials", false, Boolean.class);
		// The add-serial button appears only when the prefAllowAddSerials setting is on and the
		// screen is editable.
		btnNew.setVisibility((allowAddSerials && !readOnly) ? View.VISIBLE
				: View.GONE);

		// In read-only mode the mode and save buttons disappear, and the select-all checkbox stays
		// visible but disabled.
		if (readOnly) {
			btnAll.setVisibility(View.GONE);
			btnRange.setVisibility(View.GONE);
			btnRemains.setVisibility(View.GONE);
			btnSaveAndExit.setVisibility(View.GONE);
			btnSave.setVisibility(View.GONE);
			cbSelectAll.setEnabled(false);
		}
		
		btnAll.setOnClickListener(new SerialsModeOneClickListener(this));
		btnRange.setOnClickListener(new SerialsModeTwoClickListener(this));
		btnRemains.setOnClickListener(new SerialsModeThreeClickListener(this));
		lvSerials.setOnItemClickListener(new SerialsItemClickListener(this));
		lvSerials.setOnItemLongClickListener(new SerialsItemLongClickListener(this));
		cbSelectAll.setOnCheckedChangeListener(new SerialsSelectAllListener(this));
		btnApply.setOnClickListener(new SerialsRefreshListener(this));
		btnClose.setOnClickListener(new SerialsDoneListener(this));
		btnSave.setOnClickListener(new SerialsReloadListener(this));
		btnSaveAndExit.setOnClickListener(new SerialsBackClickListener(this));
		btnNew.setOnClickListener(new SerialsActionClickListener(this));

		loadSerials(mode);
	}

	@Override
	protected void onPause() {
		((AClientApp) getApplication()).bluetoothScanner.removeListener(handler);
		super.onPause();
	}

	@Override
	protected void onResume() {
		((AClientApp) getApplication()).bluetoothScanner.addListener(handler);
		super.onResume();
	}

	/**
	 * @param mode
	 *            3 - serials of all products, 2 - serials within the entered
	 *            range, 1 - all available serials of the product
	 */
	private void loadSerials(int mode) {
		// The list is cleared before querying, so after a database error it ends up empty or
		// partial rather than stale.
		serials.clear();

		final BaseDatabase db = new DatabaseHelper(this);
		Cursor cr = null;

		// All database work here is serialized on DatabaseHelper.class.
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();

				final String rangeLower = etRangeFirst.getText().toString()
						.trim();
				final String rangeUpper = etRangeLast.getText().toString()
						.trim();

				// left-pad both range bounds with zeros to the same length
				int len = Math.max(rangeLower.length(), rangeUpper.length());
				// Example: first 5 and last 120 give len 3, rangeFirst 005 and rangeLast 120.
				// Equal-length digit strings then compare in numeric order.
				String rangeFirst = rangeLower, rangeLast = rangeUpper;
				if (rangeLower.length() < len) {
					int diff = len - rangeLower.length();
					for (int a = 0; a < diff; a++) {
						rangeFirst = "0" + rangeFirst;
					}
				}
				if (rangeUpper.length() < len) {
					int diff = len - rangeUpper.length();
					for (int a = 0; a < diff; a++) {
						rangeLast = "0" + rangeLast;
					}
				}

				String query;
				final String[] args;

				// Editable mode lists serials that are unactivated, belong to this customer or to
				// none, and are not used by another record in serial_active_data. The join to
				// temp_serial_supply_data gives already marked serials an _id. Mode 3 drops the
				// product filter.
				if (!readOnly) {
					String q = (mode == 3) ? "SELECT serial_numbers.id_serial AS id_serial, temp_serial_supply_data._id AS _id, 0 AS flag FROM serial_numbers LEFT JOIN temp_serial_supply_data ON temp_serial_supply_data.id_serial=serial_numbers.id_serial WHERE "
							: "SELECT serial_numbers.id_serial AS id_serial, temp_serial_supply_data._id AS _id, 0 AS flag FROM serial_numbers LEFT JOIN temp_serial_supply_data ON temp_serial_supply_data.id_serial=serial_numbers.id_serial WHERE serial_numbers.id_product=? AND ";

					q = q
							+ "(serial_numbers.id_customer=? OR serial_numbers.id_customer ISNULL OR serial_numbers.id_customer='')"
							+ " AND (serial_numbers.activate_date ISNULL OR serial_numbers.activate_date='')"
							+

							" AND " + "serial_numbers.id_serial NOT IN("
							+ "SELECT a.id_serial FROM serial_active_data a"
							+ " WHERE a.id_record!=?" + ")";

					if (mode == 2) {
						// Mode 2 compares the last len characters of each serial with the padded
						// bounds, e.g. substr(id_serial, -3) BETWEEN '005' AND '120'.
						q += " AND substr(serial_numbers.id_serial, " + -(len)
								+ ") BETWEEN ? AND ?";
					}
					// Manually added serials from serial_new_data for the product are appended
					// with flag 1, against flag 0 for the serial_numbers rows.
					q += " UNION SELECT serial_new_data.id_serial AS id_serial, temp_serial_supply_data._id AS _id, 1 AS flag FROM serial_new_data LEFT JOIN temp_serial_supply_data ON temp_serial_supply_data.id_serial=serial_new_data.id_serial WHERE serial_new_data.id_product=?";
					query = q;

					query += " ORDER BY serial_numbers.id_serial";

					Log.v("SerialsSupplyActivity", "ID_PRODUCT " + productId + " idCustomer " + customerId);

					// Each argument array follows its query's placeholder order: mode 3 has no
					// leading product id, and mode 2 puts the two range bounds before the final
					// product id.
					if (mode == 3)
						args = new String[] { customerId, requestId, productId };
					else if (mode == 2)
						args = new String[] { productId, customerId,
								requestId, rangeFirst, rangeLast, productId };
					else
						args = new String[] { productId, customerId,
								requestId, productId };
				} else {
					// Read-only mode shows only the rows saved for this product and record.
					query = "SELECT * FROM temp_serial_supply_data WHERE id_product=? AND id_record=?";
					args = new String[] { productId, requestId };
				}

				cr = db.database.rawQuery(query, args);

				while (cr.moveToNext()) {
					SerialItem si = new SerialItem();
					si.readCursor(cr);
					si.readOnly = readOnly;
					// When select-all is checked, every loaded row starts marked.
					if (cbSelectAll.isChecked()) {
						si.hasRecord = true;
					}
					serials.add(si);
				}
				cr.close();
			} catch (Exception e) {
				// Errors are logged and swallowed; the adapter is still rebuilt from whatever rows
				// were read.
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}

		ItemListAdapter adapter = new ItemListAdapter(this, serials);
		lvSerials.setAdapter(adapter);
	}

	/** Asks whether to save changed serials before switching the mode **/
	static void confirmModeChange(SerialsSupplyActivity activity, int newMode, boolean needCheck) {
		// With unsaved marks, Yes goes to ItemSelectDialogListener and No to RetryDialogListener,
		// both with the requested mode, while Cancel only dismisses. Without changes the mode is
		// applied at once.
		if (activity.hasChanges()) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
			dialogBuilder.setMessage("Сохранить измененные номера?");
			dialogBuilder.setCancelable(true);
			dialogBuilder.setPositiveButton("Да", new ItemSelectDialogListener(activity, newMode, needCheck));
			dialogBuilder.setNeutralButton("Нет", new RetryDialogListener(activity, newMode, needCheck));
			dialogBuilder.setNegativeButton("Отмена", null);
			dialogBuilder.create().show();
		} else {
			activity.applyMode(newMode, needCheck);
		}
	}

	final void applyMode(final int newMode, final boolean needCheck) {
		// setup view for current mode
		if (needCheck) {
			// Only with needCheck are the mode field and button states updated. Otherwise the list
			// is reloaded with newMode and mode keeps its old value.
			mode = newMode;

			llRangeParams.setVisibility(View.GONE);
			if (mode == 1) {
				btnAll.setEnabled(false);
				btnAll.setSelected(true);
				btnRange.setEnabled(true);
				btnRange.setSelected(false);
				btnRemains.setEnabled(true);
				btnRemains.setSelected(false);
			} else if (mode == 2) {
				btnAll.setEnabled(true);
				btnAll.setSelected(false);
				btnRange.setEnabled(false);
				btnRange.setSelected(true);
				btnRemains.setEnabled(true);
				btnRemains.setSelected(false);

				llRangeParams.setVisibility(View.VISIBLE);
				// In range mode with an empty bound, the range fields are shown but the list is
				// not reloaded until both bounds are filled.
				if (etRangeFirst.length() == 0 || etRangeLast.length() == 0) {
					return;
				}
			} else {
				btnAll.setEnabled(true);
				btnAll.setSelected(false);
				btnRange.setEnabled(true);
				btnRange.setSelected(false);
				btnRemains.setEnabled(false);
				btnRemains.setSelected(true);
			}
		}

		loadSerials(newMode);
	}

	static void reloadSerials(SerialsSupplyActivity activity, int mode) {
		activity.loadSerials(mode);
	}

	private void deleteSerial(String serial) {
		BaseDatabase db = new DatabaseHelper(this);

		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				// Only manually added serials in serial_new_data are deleted here; the list is
				// then reloaded in the current mode.
				db.database.delete("serial_new_data", "id_serial=? AND id_product=?", new String[] {serial, productId});
				db.commitTransaction();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		
		loadSerials(mode);
	}
	
	final boolean hasChanges() {
		// Returns true at the first row that reports isChanged; an empty list gives false.
		for (ListItem item : serials) {
			if (((SerialItem) item).isChanged())
				return true;
		}
		return false;
	}

	final void showNewSerialDialog() {
		etManualInput = new EditText(this);
		etManualInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Новый серийный номер");
		dialogBuilder.setMessage("Введите номер:");
		dialogBuilder.setView(etManualInput);
		dialogBuilder.setPositiveButton("Добавить", new ManualSerialDialogListener(this));
		dialogBuilder.setNegativeButton("Отмена", null);
		AlertDialog dialog = dialogBuilder.create();
		
		dialog.show();
	}
	
	final void confirmDelete(String id) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage("Удалить серийный номер?");
		// The id travels with SerialDialogListener, which handles Yes; Cancel only dismisses.
		dialogBuilder.setPositiveButton("Да", new SerialDialogListener(this, id));
		dialogBuilder.setNegativeButton("Отмена", null);
		dialogBuilder.show();
	}

	static void removeSerial(SerialsSupplyActivity activity, String serial) {
		activity.deleteSerial(serial);
	}

	final void addSerial(String id) {
		BaseDatabase db = new DatabaseHelper(this);

		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				ContentValues cv = new ContentValues();
				cv.put("id_serial", id);
				cv.put("id_product", productId);
				cv.put("id_record", requestId);
				// The serial goes into serial_new_data for this product and record, which
				// loadSerials reads back with flag 1.
				db.database.insert("serial_new_data", null, cv);
				
				db.commitTransaction();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		
		// The list is not requeried; a flagged item with hasRecord true and originalHasRecord
		// false is appended and the adapter rebuilt. This happens even if the insert above failed.
		SerialItem si = new SerialItem();
		si.serialId = id;
		si.readOnly = readOnly;
		si.hasRecord = true;
		si.originalHasRecord = false;
		si.flagged = true;
		serials.add(si);
		ItemListAdapter adapter = new ItemListAdapter(this, serials);
		lvSerials.setAdapter(adapter);
	}
	
	/**
	 * Writes changed selections to temp_serial_supply_data and stores the
	 * resulting count (-1 if there is none).
	 *
	 * @return true if any serial was changed
	 */
	final boolean saveChanges() {
		BaseDatabase db = new DatabaseHelper(this);
		int newCount = 0;
		// This local flag is separate from the saved field and becomes true when at least one row
		// is changed.
		boolean saved = false;

		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				SerialItem si;

				for (ListItem item : serials) {
					si = (SerialItem) item;
					if (si.isChanged()) {
						saved = true;
						// A changed row that is marked inserts a temp_serial_supply_data row; a
						// changed row that is unmarked deletes its row by serial and record id.
						if (si.hasRecord) {
							ContentValues cv = new ContentValues();
							cv.put("id_serial", si.serialId);
							cv.put("id_product", productId);
							cv.put("id_record", requestId);
							db.database.insert("temp_serial_supply_data",
									null, cv);
						} else {
							db.database
									.delete("temp_serial_supply_data",
											"id_serial=? AND id_record=?",
											new String[] { si.serialId,
													requestId });
						}
					}
				}

				// The count is read inside the same transaction, after the writes, so it includes
				// them.
				Cursor cr = db.database.query("temp_serial_supply_data",
						new String[] { "COUNT(*)" },
						"id_record=? AND id_product=?", new String[] {
								requestId, productId }, null, null, null);
				if (cr.moveToFirst()) {
					newCount = cr.getInt(0);
				}
				cr.close();

				db.commitTransaction();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}

		// Zero becomes -1, e.g. after unmarking the last serial. An exception before the count
		// also leaves 0, and so gives -1.
		if (newCount == 0)
			newCount = -1;

		count = newCount;
		return saved;
	}
}
