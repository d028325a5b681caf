/*
 * Lets the user pick serial numbers to sell from one storage for the product passed in the intent,
 * storing the picks in temp_serial_sold_data under the request. The list mode lives in the button
 * state: allButton is enabled exactly while range mode is on, and loadSerials callers read it
 * through allButton.isEnabled(). items holds the loaded SerialItem objects shared by the adapter,
 * hasCheckedItems and saveChanges. saveChanges writes the saved serial count into the product's
 * temp_count, and the product goes back to the caller as a parcelable extra with result 1000.
 */
package com.gartedex.aclient.documents.request;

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
import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.ProductItem;
import com.gartedex.aclient.SerialItem;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ItemListAdapter;

public class SerialsSellActivity extends Activity {

	/**
	 * Supplies id_product to every query and receives temp_count from saveChanges before being
	 * returned to the caller.
	 */
	CommonClasses.ProductItem product;
	String storageId, requestId;
	boolean readOnly = false;
	/**
	 * Set by saveChanges; while false and with nothing changed, onBackPressed reports 1001.
	 */
	boolean saved = false;
	
	Button allButton, rangeButton;
	LinearLayout rangeParams;
	EditText rangeFirst, rangeLast;

	CheckBox selectAllBox;
	ListView serialList;

	ArrayList items = new ArrayList();

	//asks to save changed serials before switching the mode.
	static void confirmRangeModeToggle(SerialsSellActivity activity, boolean toggle) {
		// The dialog shows only when an item reports isChanged; otherwise toggleRangeMode runs at
		// once, and Отмена leaves everything as it is.
		if (activity.hasCheckedItems()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("Сохранить измененные номера?");
			builder.setCancelable(true);
			builder.setPositiveButton("Да", new SerialsSellReloadListener(activity, toggle));
			builder.setNeutralButton("Нет", new SerialsSellRefreshListener(activity, toggle));
			builder.setNegativeButton("Отмена", null);
			builder.create().show();
		} else {
			activity.toggleRangeMode(toggle);
		}
	}
	
	/**
	 * Saves the checked serials and hands the product back with result 1000; stay reloads the
	 * list, otherwise the screen closes.
	 */
	static void saveMyChanges(SerialsSellActivity activity, boolean stay) {
		// The product is put into the intent after saveChanges, so the extra carries the fresh
		// temp_count.
		activity.saveChanges();
		activity.getIntent().putExtra(CommonClasses.ProductItem.class.getCanonicalName(), activity.product);
		activity.setResult(1000, activity.getIntent());
		if (stay) {
			// allButton.isEnabled() is true in range mode, so the reload keeps the current mode.
			activity.loadSerials(activity.allButton.isEnabled());
		} else {
			activity.finish();
		}
	}

	//true - RANGE, false - ALL.
	final void loadSerials(boolean isRange) {
		items.clear();
		DatabaseHelper mHelper = new DatabaseHelper(this);
		mHelper.openDefault();
		try {
			//digits.
			String f = rangeFirst.getText().toString().trim();
			String l = rangeLast.getText().toString().trim();
			// Zero-padding both bounds to the longer length lets the string BETWEEN act on equal
			// widths: 7 and 25 become 07 and 25.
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
				// Lists unsold serials of this product in this storage, hiding any already in
				// serial_sold_data for a different request; the LEFT JOIN adds the temp row _id,
				// null when the serial has none.
				sql = "SELECT serial_numbers.*, temp_serial_sold_data._id " +
					"FROM serial_numbers LEFT JOIN temp_serial_sold_data ON temp_serial_sold_data.id_serial=serial_numbers.id_serial " +
					"WHERE serial_numbers.id_product=? AND serial_numbers.id_storage=? "+
					"AND (serial_numbers.sold_date ISNULL OR serial_numbers.sold_date='') AND serial_numbers.id_serial NOT IN" +
					"(SELECT a.id_serial FROM serial_sold_data a " +
					"WHERE a.id_request!=?)";
				if (isRange) {
					// A negative start makes substr take the last maxDigits characters, so with
					// bounds 07 and 25 a serial ending in 19 matches and one ending in 30 does
					// not.
					sql += " AND substr(serial_numbers.id_serial, " + (-maxDigits) + ") BETWEEN ? AND ?";
				}
				sql += " ORDER BY serial_numbers.id_serial";
				Log.v("SerialsSellActivity", "ID_PRODUCT " + product.getString("id_product") + " idStorage " + storageId);
				if (isRange) {
					params = new String[] {product.getString("id_product"), storageId, requestId, f, l};
				} else {
					params = new String[] {product.getString("id_product"), storageId, requestId};
				}
			} else {
				// Read-only mode lists only the picks already saved for this product and request.
				sql = "SELECT * FROM temp_serial_sold_data WHERE " +
					"id_product=? AND id_request=?";
				params = new String[] {product.getString("id_product"), requestId};
			}
			Cursor _c = mHelper.database.rawQuery(sql, params);
			while (_c.moveToNext()) {
				SerialItem _i = new SerialItem();
				_i.readCursor(_c);
				_i.readOnly = readOnly;
				// A ticked select-all marks every loaded item with hasRecord, which saveChanges
				// treats as an insert.
				if (selectAllBox.isChecked()) {
					_i.hasRecord = true;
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
		ItemListAdapter adapter = new ItemListAdapter(this, items);
		serialList.setAdapter(adapter);
	}
	
	/**
	 * True once any item reports isChanged; an empty list gives false.
	 */
	final boolean hasCheckedItems() {
		boolean ok = false;
		for (Object obj : items) {
			SerialItem _i = (SerialItem)obj;
			if (_i.isChanged()) {
				ok = true;
				break;
			}
		}
		return ok;
	}

	//toggle = false to just reload serials.
	final void toggleRangeMode(boolean toggle) {
		if (toggle) {
			// allButton enabled means range mode was on, and the buttons and range panel flip to
			// the other mode. Entering range mode with a blank bound returns before loading, so
			// the list stays as it was.
			boolean wasRangeMode = allButton.isEnabled();
			allButton.setEnabled(!wasRangeMode);
			allButton.setSelected(wasRangeMode);
			rangeButton.setEnabled(wasRangeMode);
			rangeButton.setSelected(!wasRangeMode);
			rangeParams.setVisibility(wasRangeMode ? View.GONE : View.VISIBLE);
			if (!wasRangeMode && (rangeFirst.length() == 0 || rangeLast.length() == 0)) {
				return;
			}
		}
		// Reloads in whatever mode the buttons now show.
		loadSerials(allButton.isEnabled());
	}

	//false - no updates.
	final boolean saveChanges() {
		// Changed items are inserted when hasRecord is set and deleted for this request otherwise,
		// all in one transaction; an exception skips setTransactionSuccessful, so endTransaction
		// rolls every change back.
		boolean hasUpdates = false;
		DatabaseHelper mHelper = new DatabaseHelper(this);
		mHelper.openDefault();
		mHelper.database.beginTransaction();
		int vc = 0;
		try {
			for (Object obj : items) {
				SerialItem _i = (SerialItem)obj;
				if (_i.isChanged()) {
					hasUpdates = true;
					if (_i.hasRecord) {
						//insert.
						ContentValues cv = new ContentValues();
						cv.put("id_serial", _i.serialId);
						cv.put("id_product", product.getString("id_product"));
						cv.put("id_request", requestId);
						mHelper.database.insert("temp_serial_sold_data",
							null, cv);
						hasUpdates = true;
					} else {
						//delete.
						mHelper.database.delete("temp_serial_sold_data",
							"id_serial=? AND id_request=?", new String[] {_i.serialId, requestId});
						hasUpdates = true;
					}
				}
			}
			//count saved serials.
			Cursor _c = mHelper.database.query("temp_serial_sold_data", new String[] {"COUNT(*)"},
				"id_request=? AND id_product=?", new String[] {requestId, product.getString("id_product")}, null, null, null);
			// The count covers all stored rows for the request and product: with 4 stored earlier
			// and 2 deleted now, it is 2.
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
		//store count in product.
		product.put("temp_count", (vc == 0) ? -1 : vc);
		// temp_count above is -1 rather than 0 when no rows are stored; saved lets onBackPressed
		// keep result 1000.
		saved = true;
		return hasUpdates;
	}

	@Override public void onBackPressed() {

		// Product and result 1000 are set before branching so they are in place whichever way the
		// screen closes.
		getIntent().putExtra(CommonClasses.ProductItem.class.getCanonicalName(), product);
		setResult(1000, getIntent());

		if (!hasCheckedItems()) {
			// With nothing checked and nothing saved the result is 1001, and setResult(int) drops
			// the intent data set above.
			if (!saved) {
				setResult(1001);
			}
			finish();
		} else {
			// With changed items the user decides; Да and Нет go to their listeners, and Отмена
			// keeps the screen open.
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage("Сохранить изменения?");
			b.setCancelable(true);
			b.setPositiveButton("Да", new SerialsSellConfirmListener(SerialsSellActivity.this));
			b.setNeutralButton("Нет", new SerialsSellConfirmListener2(SerialsSellActivity.this));
			b.setNegativeButton("Отмена", null);
			AlertDialog _d = b.create();
			_d.show();
		}

	}


	/**
	 * Takes product, storage, request and the read-only flag from the launch intent, starts in all
	 * mode with allButton disabled, hides mode and save controls when read-only, wires the
	 * listeners and loads the full list.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.setContentView(R.layout.serials_sold);
		
		product = getIntent().getParcelableExtra(CommonClasses.ProductItem.class.getCanonicalName());
		storageId = getIntent().getStringExtra("id_storage");
		requestId = getIntent().getStringExtra("id_request");
		readOnly = getIntent().getBooleanExtra("readOnly", false);

		allButton = (Button)this.findViewById(R.id.btnAll);
		rangeButton = (Button)this.findViewById(R.id.btnRange);
		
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
			btnSaveAndExit.setVisibility(View.GONE);
			btnSave.setVisibility(View.GONE);
			selectAllBox.setEnabled(false);
		}

		allButton.setOnClickListener(new SerialsSellAltClickListener(this));	
		rangeButton.setOnClickListener(new SerialsSellClickListener2(this));
		serialList.setOnItemClickListener(new SerialsSellItemClickListener(this));
		selectAllBox.setOnCheckedChangeListener(new SerialsSellCheckListener(this));
		applyButton.setOnClickListener(new SellApplyListener(this));	
		btnClose.setOnClickListener(new SerialsSellBackListener(this));	
		btnSave.setOnClickListener(new SerialsSellClickListener(this));
		btnSaveAndExit.setOnClickListener(new SaveSerialsClickListener(this));

		loadSerials(false);

	}

}
