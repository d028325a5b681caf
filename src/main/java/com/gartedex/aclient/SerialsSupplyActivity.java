/*
 * Lists serial numbers of a product for a customer and lets the user tick which ones belong to a
 * supply record, kept as rows in temp_serial_supply_data keyed by idRequest. onCreate reads the
 * ids from the intent, wires the buttons to listener objects and loads the list in mode 1; setMode
 * switches between the product's serials (1), a numeric range of them (2) and the customer's
 * serials of any product (3), reloading the list each time. In read-only mode only rows already
 * stored for the record are shown. Ticks live on the SerialItem objects in items until saveChanges
 * writes them in one transaction, and confirmSetMode and onBackPressed ask before unsaved ticks
 * are dropped.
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

public class SerialsSupplyActivity extends Activity {

	/**
	 * Taken from the intent extras in onCreate and bound as query arguments in loadSerials and
	 * saveChanges.
	 */
	String idProduct, idCustomer, idRequest;
	Button btnAll, btnRange, btnRemains;
	LinearLayout llRangeParams;
	EditText etRangeFirst, etRangeLast;
	ListView lvSerials;
	CheckBox cbSelectAll;
	boolean readOnly = false;
	/**
	 * Set by saveChanges to the number of stored rows for this record and product, or -1 when
	 * there are none, and returned to the caller as the "count" extra.
	 */
	float count = 0;
	
	/**
	 * Current filter: 1 all of the product's serials, 2 a range, 3 the customer's serials of any
	 * product; only setMode changes it.
	 */
	int mode = 1;
	/**
	 * Read by onBackPressed: while false and nothing is ticked, the result becomes 1001 instead of
	 * 1000.
	 */
	boolean saved = false;
	
	/**
	 * Rebuilt by every loadSerials call and backing the list adapter; every entry added here is a
	 * SerialItem, which hasChanges and saveChanges rely on when casting.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();

	
	/**
	 * Fills items from the database for the given mode and shows them in lvSerials; the range
	 * bounds are always read and padded, but they are only bound in mode 2.
	 */
	final void loadSerials(int paramMode) {
		items.clear();
		String query="";

		DatabaseHelper dh = new DatabaseHelper(SerialsSupplyActivity.this);
		dh.open();

		try {
			String strFirst = etRangeFirst.getText().toString().trim();
			String strLast = etRangeLast.getText().toString().trim();
			
			int rangeLength, l;
			
			l = strFirst.length();
			rangeLength = strLast.length();
			
			// rangeLength becomes the longer of the two bounds, e.g. "5" and "120" give 3, so "5"
			// is padded to "005" below.
			if (l  > rangeLength)
				rangeLength = l;

			// pad both range bounds with leading zeros to the same length
			if (strFirst.length() < rangeLength) {
				l = rangeLength - strFirst.length();
				for (int i = 0; i < l; i++)
					strFirst = "0" + strFirst;
			}
			
			if (strLast.length() < rangeLength) {
				l = rangeLength - strLast.length();
				for (int i = 0; i < l; i++)
					strLast = "0" + strLast;
			}
			
			// Editable view: the customer's serials that are not yet activated and not used by
			// another record in serial_active_data; the LEFT JOIN adds the supply row's _id, which
			// is null for serials not stored yet.
			if (readOnly == false) {
				query = "SELECT serial_numbers.*, temp_serial_supply_data._id" +
						" FROM serial_numbers" +
						" LEFT JOIN temp_serial_supply_data" +
							" ON temp_serial_supply_data.id_serial" +
							"=serial_numbers.id_serial ";
						
				if (paramMode == 3) {
					query = query +
						"WHERE ";	
				}
				else {
					query = query +
						"WHERE serial_numbers.id_product" +
							"=? AND ";					
				}
				
				query = query + "serial_numbers.id_customer" +
						"=? AND (serial_numbers.activate_date ISNULL OR " +
						"serial_numbers.activate_date='') " +
						"AND serial_numbers.id_serial" +
							" NOT IN(SELECT a.id_serial" +
							" FROM serial_active_data a WHERE a.id_record!=?)";
				
				// Compares the last rangeLength characters of each serial as text, so the padded
				// bounds from above make the order match the numbers, e.g. a serial ending in
				// "042" falls between "005" and "120".
				if (paramMode == 2)
					query = query + " AND substr(serial_numbers.id_serial" +
							", " + (-rangeLength) + ") BETWEEN ? AND ?";
							
				query = query + " ORDER BY serial_numbers.id_serial";
				
				Log.v("SerialsSupplyActivity", "ID_PRODUCT " + idProduct + " idCustomer " + idCustomer);
				
				String[] args = null;
				
				// The arguments must follow the placeholders in order: mode 3 has no id_product
				// filter and mode 2 adds the two bounds at the end.
				if (paramMode == 3)
					args = new String[] { idCustomer, idRequest };
				else if (paramMode == 2)
					args = new String[] { idProduct, idCustomer, idRequest, strFirst, strLast };
				else
					args = new String[] { idProduct, idCustomer, idRequest };
				
				Cursor c = dh.db.rawQuery(query, args);
				while (c.moveToNext()) {
					SerialItem s = new SerialItem();
					s.load(c);
					s.readOnly = readOnly;
					// With "select all" ticked, every freshly loaded item starts ticked too.
					if (cbSelectAll.isChecked())
						s.checked = true;
					items.add(s);					
				}
				
				c.close();
				
			}
			else {
				// Read-only view: only the serials already stored for this product and record.
				query = "SELECT * FROM temp_serial_supply_data" +
					" WHERE id_product=? AND " +
					"id_record=?";
				Cursor c = dh.db.rawQuery(query, new String[] { idProduct, idRequest });
				while (c.moveToNext()) {
					SerialItem s = new SerialItem();
					s.load(c);
					s.readOnly = readOnly;
					if (cbSelectAll.isChecked())
						s.checked = true;
					items.add(s);
				}
				c.close();
			}

			
		}
		catch (Exception e) {
			// On a failure the list still shows whatever was loaded before it, and the database is
			// closed in finally.
			e.printStackTrace();
		}
		finally {
			dh.close();
		}

		RemainsAdapter adapter = new RemainsAdapter(SerialsSupplyActivity.this, items);
		lvSerials.setAdapter(adapter);
	}
	
	/**
	 * With updatePar false only the list is reloaded for newMode; mode and the buttons stay as
	 * they are. The active mode's button is disabled and shown as selected.
	 */
	final void setMode(int newMode, boolean updatePar) {
		if (updatePar) {
			mode = newMode;
			llRangeParams.setVisibility(View.GONE);
			
			if (mode == 1) {
				btnAll.setEnabled(false);
				btnAll.setSelected(true);
				btnRange.setEnabled(true);
				btnRange.setSelected(false);
				btnRemains.setEnabled(true);
				btnRemains.setSelected(false);							
			}
			else if (mode == 2) {
				btnAll.setEnabled(true);
				btnAll.setSelected(false);
				btnRange.setEnabled(false);
				btnRange.setSelected(true);
				btnRemains.setEnabled(true);
				btnRemains.setSelected(false);
				
				llRangeParams.setVisibility(View.VISIBLE);
				
				// An empty range bound leaves the previous list on screen and skips the reload.
				if (etRangeFirst.length() == 0 || etRangeLast.length() == 0) {
					return;
				}
			}
			else {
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

	// asks whether to save changed numbers before switching the mode
	static void confirmSetMode(SerialsSupplyActivity activity, int newMode, boolean updatePar) {
		// Cancel closes the dialog without switching, so the current mode and ticks stay.
		if (activity.hasChanges()) {
			AlertDialog.Builder b = new AlertDialog.Builder(activity);
			b.setMessage("Сохранить измененные номера?");
			b.setCancelable(true);
			
			b.setPositiveButton("Да", new SaveThenSetModeListener(activity, newMode, updatePar));
			b.setNeutralButton("Нет", new DiscardThenSetModeListener(activity, newMode, updatePar));
			b.setNegativeButton("Отмена", null);
			
			b.create().show();
		}
		else
			activity.setMode(newMode, updatePar);
	}

	/**
	 * True as soon as any item reports a pending change; an empty list gives false.
	 */
	final boolean hasChanges() {
		boolean flag = false;
		for (ListItem item : items) {
			if (((SerialItem)item).isSelected()) {
				flag = true;
				break;
			}
		}
		
		return flag;
	}
	/**
	 * Items with a pending change are inserted into temp_serial_supply_data when ticked and
	 * deleted by serial and record when unticked; the rows for the record and product are then
	 * counted inside the same transaction. Returns true when at least one item was written.
	 */
	final boolean saveChanges() {
		boolean saved = false;

		DatabaseHelper db = new DatabaseHelper(this);
		db.open();
		db.db.beginTransaction();
		int addedCount = 0;
		try {
			for (ListItem li : items) {
				SerialItem item = (SerialItem)li;
				if (item.isSelected()) {
					saved = true;
					if (item.checked) {
						ContentValues cv = new ContentValues();
						cv.put("id_serial", item.serialId);
						cv.put("id_product", idProduct);
						cv.put("id_record", idRequest);
						db.db.insert("temp_serial_supply_data", null, cv);
						saved = true;
					}
					else {
						db.db.delete("temp_serial_supply_data",
								"id_serial=? AND " +
								"id_record=?", new String[] { item.serialId, idRequest });
						saved = true;
					}
				}
			}
			
			Cursor c = db.db.query("temp_serial_supply_data", new String[] { "COUNT(*)" },
					"id_record=? AND " +
					"id_product=?", new String[] { idRequest, idProduct }, null, null, null);
			if (c.moveToFirst())
				addedCount = c.getInt(0);
			c.close();
			
			// Without this call endTransaction rolls back every insert and delete made above.
			db.db.setTransactionSuccessful();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.db.endTransaction();
			db.close();
		}
		
		// When an exception stops the work before the count, addedCount stays 0, so count becomes
		// -1 just as for an empty record.
		if (addedCount == 0)
			count = -1;
		else
			count = addedCount;
		
		return saved;
	}
	
	@Override
	public void onBackPressed() {
		// The result carries count in the intent with code 1000; without pending ticks and without
		// an earlier save it is replaced by 1001, which setResult(int) sends with no data.
		getIntent().putExtra("count", count);
		setResult(1000, getIntent());

		if (!hasChanges()) {
			if (!saved)
				setResult(1001);
			finish();
			return;
		}

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage("Сохранить изменения?");
		b.setCancelable(true);
		
		b.setPositiveButton("Да", new SaveThenExitListener(SerialsSupplyActivity.this));
		b.setNeutralButton("Нет", new DiscardThenExitListener(SerialsSupplyActivity.this));
		b.setNegativeButton("Отмена", null);
		
		b.create().show();
	}
	
	/**
	 * Read-only screens hide the mode and save buttons and lock "select all"; the initial button
	 * state matches mode 1 as setMode would set it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serials_activate);

		idProduct = getIntent().getStringExtra("id_product");
		idCustomer = getIntent().getStringExtra("id_customer");
		idRequest = getIntent().getStringExtra("id_request");
		readOnly = getIntent().getBooleanExtra("readOnly", false);
		
		btnAll = (Button)findViewById(R.id.btnAll);
		btnRange = (Button)findViewById(R.id.btnRange);
		btnRemains = (Button)findViewById(R.id.btnRemains);
		
		llRangeParams = (LinearLayout)findViewById(R.id.llRangeParams);
		etRangeFirst = (EditText)findViewById(R.id.etRangeFirst);
		etRangeLast = (EditText)findViewById(R.id.etRangeLast);
		Button btnApply = (Button)findViewById(R.id.btnApply);
		cbSelectAll = (CheckBox)findViewById(R.id.cbSelectAll);
		
		lvSerials = (ListView)findViewById(R.id.lvSerials);
		Button btnClose = (Button)findViewById(R.id.btnClose);
		Button btnSave = (Button)findViewById(R.id.btnSave);
		Button btnSaveAndExit = (Button)findViewById(R.id.btnSaveAndExit);
		
		llRangeParams.setVisibility(View.GONE);
		btnAll.setEnabled(false);
		btnAll.setSelected(true);
		
		if (readOnly) {
			btnAll.setVisibility(View.GONE);
			btnRange.setVisibility(View.GONE);
			btnRemains.setVisibility(View.GONE);
			btnSaveAndExit.setVisibility(View.GONE);
			btnSave.setVisibility(View.GONE);
			cbSelectAll.setEnabled(false);
			btnClose.setText("Закрыть");
		}
		
		btnAll.setOnClickListener(new ShowAllClickListener(SerialsSupplyActivity.this));
		btnRange.setOnClickListener(new RangeClickListener(SerialsSupplyActivity.this));
		btnRemains.setOnClickListener(new RemainsClickListener(SerialsSupplyActivity.this));
		lvSerials.setOnItemClickListener(new ItemClickListener3(SerialsSupplyActivity.this));
		cbSelectAll.setOnCheckedChangeListener(new SelectAllCheckListener(SerialsSupplyActivity.this));
		btnApply.setOnClickListener(new ApplyClickListener(SerialsSupplyActivity.this));
		btnClose.setOnClickListener(new CloseClickListener(SerialsSupplyActivity.this));
		btnSave.setOnClickListener(new SaveClickListener(SerialsSupplyActivity.this));
		btnSaveAndExit.setOnClickListener(new SaveAndExitClickListener(SerialsSupplyActivity.this));
		
		loadSerials(mode);
	}
}
