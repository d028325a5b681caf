/*
 * Lets the user pick serial numbers to activate for one product, customer and record, and stores
 * the picks in temp_serial_active_data. loadSerials queries serial_numbers in one of three modes:
 * all, a numeric range, or the customer's remaining serials across every product. It fills items,
 * the list shared by the adapter, hasCheckedItems and saveChanges. Mode buttons go through
 * confirmModeChange, which offers to save when an item reports isChecked before setMode reloads.
 * saveChanges writes changed items in one transaction and turns the stored row count into
 * resultCount, which onBackPressed returns to the caller with result 1000.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class SerialsActivateActivity extends Activity {

	String productId, customerId, requestId;
	boolean readOnly = false;
	/**
	 * Holds the saved serial count for this product and record after saveChanges, or -1 when there
	 * are none; it is returned as the float extra count.
	 */
	float resultCount = 0;
	int mode = 1;//1 - все, 2 - диапазон, 3 - остатки.
	/**
	 * While false and with nothing checked, onBackPressed reports result 1001 instead of 1000.
	 */
	boolean saved = false;
	
	Button allButton, rangeButton, remainsButton;
	LinearLayout rangeParams;
	EditText rangeFirst, rangeLast;

	CheckBox selectAllBox;
	ListView serialList;

	/**
	 * SerialItem objects from the last loadSerials call; clearing it on reload drops picks that
	 * were not saved.
	 */
	ArrayList items = new ArrayList();
	
	/**
	 * Uses only _mode to choose the query and its parameters, not the mode field, then sets a
	 * fresh adapter over items.
	 */
	final void loadSerials(int _mode) {
		items.clear();
		DatabaseHelper mHelper = new DatabaseHelper(this);
		mHelper.open();
		try {
			//digits.
			String f = rangeFirst.getText().toString().trim();
			String l = rangeLast.getText().toString().trim();
			// Both bounds are left-padded with zeros to the longer length so they compare as
			// equal-width strings: for 5 and 120, maxDigits is 3 and the bounds become 005 and
			// 120.
			int maxDigits = Math.max(f.length(), l.length());
			if (f.length() < maxDigits) {
				for (int c = 0, sc = maxDigits - f.length(); c < sc; c++) {
					f = ("0" + f);
				}
			}
			if (l.length() < maxDigits) {
				for (int c = 0, sc = maxDigits - l.length(); c < sc; c++) {
					l = ("0" + l);
				}
			}
			//select.
			String sql;
			String[] params;
			if (!readOnly) {
				sql = "SELECT serial_numbers.*, temp_serial_active_data._id " +
						"FROM serial_numbers LEFT JOIN temp_serial_active_data ON temp_serial_active_data.id_serial=serial_numbers.id_serial ";
				// Mode 3 drops the product filter, so every unactivated serial of the customer is
				// listed.
				if (_mode == 3) {
					sql += "WHERE ";
				} else {
					sql += "WHERE serial_numbers.id_product=? AND ";
				}
				// The NOT IN subquery hides serials already in serial_active_data under another
				// record, while those tied to requestId stay listed.
				sql += "serial_numbers.id_customer=? AND (serial_numbers.activate_date ISNULL OR serial_numbers.activate_date='') " +
						"AND serial_numbers.id_serial NOT IN(" +
						"SELECT a.id_serial FROM serial_active_data a " +
						"WHERE a.id_record!=?)";
				if (_mode == 2) {
					// A negative start makes substr take the last maxDigits characters, so with
					// bounds 005 and 120 a serial ending in 042 matches.
					sql += " AND substr(serial_numbers.id_serial, " + (-maxDigits) + ") BETWEEN ? AND ?";
				}
				sql += " ORDER BY serial_numbers.id_serial";
				Log.v("SerialsActivateActivity", "ID_PRODUCT " + productId + " idCustomer " + customerId);
				// Parameter order must follow the placeholders: product unless mode 3, customer,
				// record, then both bounds in mode 2.
				if (_mode == 3) {
					params = new String[] {customerId, requestId};
				} else {
					if (_mode == 2) {
						params = new String[] {productId, customerId, requestId, f, l};
					} else {
						params = new String[] {productId, customerId, requestId};
					}
				}
			} else {
				// Read-only mode lists just the picks already saved for this product and record.
				sql = "SELECT * FROM temp_serial_active_data WHERE " +
					"id_product=? AND id_record=?";
				params = new String[] {productId, requestId};
			}
			Cursor _c = mHelper.database.rawQuery(sql, params);
			while (_c.moveToNext()) {
				SerialItem _i = new SerialItem();
				_i.loadFromCursor(_c);
				_i.readOnly = readOnly;
				if (selectAllBox.isChecked()) {
					_i.checked = true;
				}
				items.add(_i);
			}
			_c.close();
		} catch(Exception e) {
			// Errors are only printed; the adapter is still set with whatever rows were read.
			e.printStackTrace();
		} finally {
			mHelper.close();
		}
		//adapter.
		RemainsAdapter adapter = new RemainsAdapter(this, items);
		serialList.setAdapter(adapter);
	}
	
	/**
	 * With _load true it stores the mode, disables and selects the active button, and shows the
	 * range fields only in mode 2, returning without a load there if either bound is empty; with
	 * _load false it only reloads with _mode.
	 */
	final void setMode(int _mode, boolean _load) {
		if (_load) {
		mode = _mode;
		rangeParams.setVisibility(View.GONE);
		if (mode == 1) {
			allButton.setEnabled(false);
			allButton.setSelected(true);
			rangeButton.setEnabled(true);
			rangeButton.setSelected(false);
			remainsButton.setEnabled(true);
			remainsButton.setSelected(false);
		} else if (mode == 2) {
			allButton.setEnabled(true);
			allButton.setSelected(false);
			rangeButton.setEnabled(false);
			rangeButton.setSelected(true);
			remainsButton.setEnabled(true);
			remainsButton.setSelected(false);
			rangeParams.setVisibility(View.VISIBLE);
			if (rangeFirst.length() == 0 || rangeLast.length() == 0) {
				return;
			}
		} else {
			allButton.setEnabled(true);
			allButton.setSelected(false);
			rangeButton.setEnabled(true);
			rangeButton.setSelected(false);
			remainsButton.setEnabled(false);
			remainsButton.setSelected(true);
		}
		}//load.
		loadSerials(_mode);
	}

	//asks to save changed serials before switching the mode.
	static void confirmModeChange(SerialsActivateActivity activity, int _mode, boolean _load) {
		// The dialog appears only when an item reports isChecked; Отмена closes it and keeps the
		// current mode.
		if (activity.hasCheckedItems()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("Сохранить измененные номера?");
			builder.setCancelable(true);
			builder.setPositiveButton("Да", new ActivateModeSaveListener(activity, _mode, _load));
			builder.setNeutralButton("Нет", new ActivateModeDiscardListener(activity, _mode, _load));
			builder.setNegativeButton("Отмена", null);
			builder.create().show();
		} else {
			activity.setMode(_mode, _load);
		}
	}

	final boolean hasCheckedItems() {
		boolean ok = false;
		for (Object obj : items) {
			SerialItem _i = (SerialItem)obj;
			if (_i.isChecked()) {
				ok = true;
				break;
			}
		}
		return ok;
	}

	//false - no updates.
	final boolean saveChanges() {
		boolean hasUpdates = false;
		DatabaseHelper mHelper = new DatabaseHelper(this);
		mHelper.open();
		mHelper.database.beginTransaction();
		int vc = 0;
		try {
			for (Object obj : items) {
				SerialItem _i = (SerialItem)obj;
				if (_i.isChecked()) {
					hasUpdates = true;
					if (_i.checked) {
						//insert.
						ContentValues cv = new ContentValues();
						cv.put("id_serial", _i.serialId);
						cv.put("id_product", productId);
						cv.put("id_record", requestId);
						mHelper.database.insert("temp_serial_active_data",
							null, cv);
						hasUpdates = true;
					} else {
						//delete.
						mHelper.database.delete("temp_serial_active_data",
							"id_serial=? AND id_record=?", new String[] {_i.serialId, requestId});
						hasUpdates = true;
					}
				}
			}
			//count saved serials.
			Cursor _c = mHelper.database.query("temp_serial_active_data", new String[] {"COUNT(*)"},
				"id_record=? AND id_product=?", new String[] {requestId, productId}, null, null, null);
			// The count covers all stored rows for this record and product: with 2 stored earlier
			// and 1 inserted now, vc is 3.
			if (_c.moveToFirst()) {
				vc = _c.getInt(0);
			} else {
				vc = 0;
			}
			_c.close();
			mHelper.database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mHelper.database.endTransaction();
			mHelper.close();
		}
		resultCount = (vc == 0) ? -1 : vc;
		return hasUpdates;
	}

	@Override public void onBackPressed() {

		// The count and result 1000 are set up front so they are already in place whichever branch
		// closes the screen.
		getIntent().putExtra("count", resultCount);
		setResult(1000, getIntent());

		if (!hasCheckedItems()) {
			if (!saved) {
				// setResult(int) replaces the result with 1001 and clears the data intent set
				// above.
				setResult(1001);
			}
			finish();
		} else {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage("Сохранить изменения?");
			b.setCancelable(true);
			b.setPositiveButton("Да", new ActivateBackSaveListener(
				SerialsActivateActivity.this));
			b.setNeutralButton("Нет", new ActivateBackDiscardListener(
				SerialsActivateActivity.this));
			b.setNegativeButton("Отмена", null);
			AlertDialog _d = b.create();
			_d.show();
		}

	}

	/**
	 * Reads product, customer, record and the read-only flag from the launch intent, starts in
	 * mode 1, hides mode and save controls when read-only, wires the listeners and loads the first
	 * list.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.setContentView(R.layout.serials_activate);
		
		productId = getIntent().getStringExtra("id_product");
		customerId = getIntent().getStringExtra("id_customer");
		requestId = getIntent().getStringExtra("id_request");
		readOnly = getIntent().getBooleanExtra("readOnly", false);

		allButton = (Button)this.findViewById(R.id.btnAll);
		rangeButton = (Button)this.findViewById(R.id.btnRange);
		remainsButton = (Button)this.findViewById(R.id.btnRemains);
		
		rangeParams = (LinearLayout)this.findViewById(R.id.llRangeParams);
		rangeFirst = (EditText)this.findViewById(R.id.etRangeFirst);
		rangeLast = (EditText)this.findViewById(R.id.etRangeLast);
		Button applyButton = (Button)this.findViewById(R.id.btnApply);
					
		selectAllBox = (CheckBox)this.findViewById(R.id.cbSelectAll);
		serialList = (ListView)this.findViewById(R.id.lvSerials);
		Button btnClose = (Button)this.findViewById(R.id.btnClose);
		Button btnSave = (Button)this.findViewById(R.id.btnSave);
		Button btnSaveAndExit = (Button)this.findViewById(R.id.btnSaveAndExit);
		
		rangeParams.setVisibility(View.GONE);
		allButton.setEnabled(false);
		allButton.setSelected(true);
		
		if (readOnly) {
			allButton.setVisibility(View.GONE);
			rangeButton.setVisibility(View.GONE);
			remainsButton.setVisibility(View.GONE);
			btnSaveAndExit.setVisibility(View.GONE);
			btnSave.setVisibility(View.GONE);
			selectAllBox.setEnabled(false);
			btnClose.setText("Закрыть");
		}

		allButton.setOnClickListener(new ActivateAllClickListener(this));	
		rangeButton.setOnClickListener(new ActivateRangeClickListener(this));
		remainsButton.setOnClickListener(new ActivateRemainsClickListener(this));	
		serialList.setOnItemClickListener(new ActivateItemClickListener(this));
		selectAllBox.setOnCheckedChangeListener(new ActivateSelectAllListener(this));
		applyButton.setOnClickListener(new ActivateApplyListener(this));	
		btnClose.setOnClickListener(new ActivateCloseListener(this));	
		btnSave.setOnClickListener(new ActivateSaveListener(this));
		btnSaveAndExit.setOnClickListener(new ActivateSaveExitListener(this));

		loadSerials(mode);

	}

}
