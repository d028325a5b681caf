/*
 * Edits one reg_form record together with its product rows and serial rows, using
 * temp_reg_form_data and temp_serial_active_data as a working copy. onCreate either inserts a
 * fresh header row or loads an existing one and copies its rows into the temp tables. loadNames,
 * loadItems and updateTotal then fill the screen from that copy. Results, dialogs and deletions
 * change only the temp tables and the in-memory items list. saveRecord writes header, items and
 * serials back to the permanent tables and clears the temp ones, while discardChanges only clears
 * them and, for a record created here, deletes its header row.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class RegFormActivity extends Activity {
	/**
	 * Header row ids; onCreate takes them from the intent, replaces recordId with a random UUID
	 * for a new record, and for an existing record overwrites customerId and addressId from the
	 * stored row.
	 */
	String customerId;
	String addressId;
	String recordId;

	/**
	 * Null means loadNames must look the name up; chooseAddress nulls both to force that.
	 */
	String customerName;
	String addressName;
	/**
	 * Compared with the idRecord extra in onCreate; a match is handled like a missing id and
	 * starts a new record.
	 */
	String nullUuid = "00000000-0000-0000-0000-000000000000";
	/**
	 * readOnly is true for an existing record whose status matches no entry of Colors.a; isNew
	 * lets discardChanges delete a header row inserted by onCreate; modified is set by results in
	 * onActivityResult and cleared before saving.
	 */
	boolean readOnly = false;
	boolean isNew = false;
	boolean modified = false;
	
	ListView itemListView;
	TextView customerLabel;
	TextView addressLabel;
	TextView totalLabel;	

	/**
	 * Position that a result with code 1000 applies to; it stays -1 until set and must be a valid
	 * index by then, or items.get throws.
	 */
	int selectedIndex = -1;
	/**
	 * Raw list that every loop casts to BaseItem and then ProductItem, so any other element type
	 * throws ClassCastException there.
	 */
	ArrayList items = new ArrayList();
	
	DataSetObserver adapterObserver;
	
	public RegFormActivity() {
		super();
		// Created once here so every adapter built by loadItems registers the same observer.
		this.adapterObserver = new ItemsObserver(this);
	}	
	
	/**
	 * Sums f over all items and shows the result, e.g. items with 2.0 and 3.5 give 5.5. The format
	 * string is built from the decimal-count preference (default 2), and Locale.US keeps the
	 * separator independent of the device locale.
	 */
	final void updateTotal(){
		double amount = 0;
		for (BaseItem bi: (ArrayList<BaseItem>) items){
			ProductItem pi = (ProductItem) bi;
			amount+=pi.f;
		}
		AClientApp app = (AClientApp) getApplication();
		String numFormat = Utils.a(app.a("prefDecimalCount", 2));
		totalLabel.setText(String.format(Locale.US, numFormat, amount));
	}

	/**
	 * updateRecordHeader neither creates nor closes the helper, so its lifetime stays with the
	 * caller.
	 */
	static void saveHeader(RegFormActivity activity, DatabaseHelper dh) {
		activity.updateRecordHeader(dh);
	}

	static void deleteProduct(RegFormActivity activity, String productId) {
		activity.removeProduct(productId);
	}

	/**
	 * The positive button hands the product id to RemoveProductListener; the negative button has
	 * no listener, so it only dismisses the dialog.
	 */
	static void confirmRemoveProduct(RegFormActivity activity, String productId, String productName) {
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setMessage("Удалить позицию \n'" + productName + "'?");
		adb.setCancelable(true);
		adb.setPositiveButton("Да", new RemoveProductListener(activity, productId));
		adb.setNegativeButton("Отмена", null);
		adb.create().show();
	}
	
	/**
	 * Writes the current ids and names into the header row in its own transaction; with no catch,
	 * a failed update rolls back and the exception propagates after endTransaction.
	 */
	private void updateRecordHeader(DatabaseHelper dh){
		ContentValues rec = new ContentValues();
		rec.put("id_customer", customerId);
		rec.put("id_address", addressId);
		rec.put("name", customerName);
		rec.put("address", addressName);
		dh.c.beginTransaction();
		try {
			dh.c.update("reg_form", rec, "id_record=?", new String[] {recordId} );
			dh.c.setTransactionSuccessful();
		} finally {
			dh.c.endTransaction();
		}		
	}
	
	/**
	 * Touches only the temp tables; permanent rows change only when saveRecord rewrites them. Both
	 * deletes share one transaction, so a failure leaves both tables as they were.
	 */
	private void removeProduct(String productId) {
		DatabaseHelper dh = new DatabaseHelper(this);
		dh.c();
		dh.c.beginTransaction();
		try {
			dh.c.delete("temp_reg_form_data", "id_record=? AND id_product=?", new String[] { recordId , productId});
			dh.c.delete("temp_serial_active_data", "id_record=? AND id_product=?", new String[] { recordId, productId });
			dh.c.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dh.c.endTransaction();
			dh.close();
		}
	}
	
	/**
	 * Rebuilds items from the temp table for this record and sets a new adapter, so the list
	 * always mirrors the working copy after copyToTemp or any temp-table change.
	 */
	final void loadItems(){
		items.clear();

		DatabaseHelper dh = new DatabaseHelper(this);
		dh.c();
		try {
			// LEFT JOIN keeps temp rows whose product is missing from products, with null name and
			// color, instead of dropping them.
			Cursor cur = dh.c.rawQuery("SELECT temp_reg_form_data.*, products.name AS name, products.color as color," +
					"products.product_type FROM temp_reg_form_data LEFT JOIN products ON products.id_product = " +
					"temp_reg_form_data.id_product WHERE temp_reg_form_data.id_record=?", new String[] { recordId } );
			while (cur.moveToNext()) {
				ProductItem i = new ProductItem(this);
				i.a(cur);
				// Each item receives readOnly in h as it is built.
				i.h = readOnly;
				items.add(i);
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dh.close();
		}
		
		RemainsAdapter adapter =new RemainsAdapter(this, items);
		adapter.registerDataSetObserver(adapterObserver);
		itemListView.setAdapter(adapter);
	}
	
	/**
	 * Only names that are still null are queried, so names from the intent or the header row are
	 * kept; a missing row yields a placeholder text rather than null.
	 */
	final void loadNames(){
		DatabaseHelper dh = new DatabaseHelper(this);		
		dh.c();
		
		if (customerName==null){			
			Cursor cur = dh.c.query("customers", new String[] {"name"}, "id_customer=?", new String[] { customerId }, null,null,null);
			customerName = cur.moveToFirst() ? cur.getString(0) : "[НЕ НАЙДЕН]";
			cur.close();
		}

		if (addressName==null){
			Cursor curaddr = dh.c.query("address", new String[] {"address"}, "id_address=?", new String[] { addressId }, null,null,null);			
			addressName = curaddr.moveToFirst() ? curaddr.getString(0) : "[НЕ НАЙДЕН]";
			curaddr.close();			
		}
		
		dh.close();
		
		customerLabel.setText(customerName);
		addressLabel.setText(addressName);
		
	}

	/**
	 * Lists all customers sorted by name_lower, with ids and names kept index for index. The
	 * current customer is preselected: ids A, B, C with customerId B give checked 1, while an id
	 * not in the list, or null, leaves -1 so no row is checked.
	 */
	static void chooseCustomer(RegFormActivity activity) {
		DatabaseHelper dh = new DatabaseHelper(activity);
		dh.c();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		Cursor cur = dh.c.query("customers", new String[] {"id_customer", "name"}, null, null, null, null, "name_lower");
		int checked = -1;
		int pos = 0;
		while (cur.moveToNext()) {
			String id = cur.getString(0);
			ids.add(id);
			names.add(cur.getString(1));
			checked = id.equals(activity.customerId) ? pos : checked;
			pos++;
		}
		cur.close();
		dh.close();
		// With no customers only a toast appears and no dialog is built.
		if (names.size() == 0) {
			Toast.makeText(activity, "Список клиентов пуст!", Toast.LENGTH_SHORT).show();
		} else {
			names.trimToSize();
			CharSequence[] choices = names.toArray(new String[names.size()]);
			AlertDialog.Builder adb = new AlertDialog.Builder(activity);
			adb.setTitle("Выберите клиента");
			adb.setSingleChoiceItems(choices, checked, new CustomerChoiceListener(activity, ids));
			adb.create().show();
		}
	}

	/**
	 * Replaces the whole contents of both temp tables, not just this record's rows, with copies of
	 * the record's permanent product and serial rows. Only product id and count are copied;
	 * saveRecord later gives each row a new id_record_data. All steps share one transaction, so a
	 * failure is logged and rolls back to the earlier temp contents.
	 */
	private void copyToTemp() {
		DatabaseHelper dh = new DatabaseHelper(this);		
		dh.c();
		try {
			dh.c.beginTransaction();
			try{
				dh.c.delete("temp_reg_form_data", null, null);
				ContentValues recd;
				Cursor cur = dh.c.query("reg_form_data", new String[] {"*"}, "id_record=?", new String[] {recordId}, null,null,null);
				while (cur.moveToNext()){
					recd = new ContentValues();
					recd.put("id_product", cur.getString(cur.getColumnIndex("id_product")));
					recd.put("count", cur.getFloat(cur.getColumnIndex("count")));
					recd.put("id_record", recordId);
					dh.c.insertOrThrow("temp_reg_form_data", null, recd);
				}
				cur.close();
				
				dh.c.delete("temp_serial_active_data", null, null);
				Cursor curser = dh.c.query("serial_active_data", new String[] {"*"}, "id_record=?", new String[] {recordId}, null,null,null);
				while (curser.moveToNext()) {
					recd = new ContentValues();
					recd.put("id_serial", curser.getString(curser.getColumnIndex("id_serial")));
					recd.put("id_product", curser.getString(curser.getColumnIndex("id_product")));
					recd.put("id_record", recordId);
					dh.c.insertOrThrow("temp_serial_active_data", null, recd);
				}
				curser.close();
				dh.c.setTransactionSuccessful();
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				dh.c.endTransaction();
			}
		} finally {
			dh.close();
		}
	}

	// Selects the current (or first) address of the customer, stores it, then offers the address list
	static void chooseAddress(RegFormActivity activity) {
		// checked starts at 0, unlike chooseCustomer, so when the stored address is not among the
		// customer's addresses the first is taken: addresses X, Y with addressId Z give checked 0
		// and addressId X.
		DatabaseHelper dh = new DatabaseHelper(activity);
		dh.c();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		Cursor cur = dh.c.query("address", new String[] {"id_address", "address"}, "id_customer=?",
				new String[] {activity.customerId}, null, null, null);
		int checked = 0;
		int pos = 0;
		while (cur.moveToNext()) {
			String id = cur.getString(0);
			ids.add(id);
			names.add(cur.getString(1));
			checked = id.equals(activity.addressId) ? pos : checked;
			pos++;
		}
		cur.close();
		// With no addresses, addressId becomes the same placeholder string as nullUuid, and the
		// name reload and header write below are skipped.
		activity.addressId = ids.size() > 0 ? ids.get(checked) : "00000000-0000-0000-0000-000000000000";
		if (!"00000000-0000-0000-0000-000000000000".equals(activity.addressId)) {
			// Both names are nulled so loadNames reloads them from the current ids before
			// updateRecordHeader writes them through dh, which is closed only afterwards.
			activity.customerName = null;
			activity.addressName = null;
			activity.loadNames();
			activity.updateRecordHeader(dh);
		}
		dh.close();
		if (names.size() == 0) {
			Toast.makeText(activity, "Список адресов для клиента пуст!", Toast.LENGTH_SHORT).show();
		} else {
			names.trimToSize();
			CharSequence[] choices = names.toArray(new String[names.size()]);
			AlertDialog.Builder adb = new AlertDialog.Builder(activity);
			adb.setTitle("Выберите адрес");
			adb.setSingleChoiceItems(choices, checked, new AddressChoiceListener(activity, ids));
			adb.create().show();
		}
	}

	/**
	 * Writes the in-memory items, not the temp product table, as the record's product rows. The
	 * header gets names, the location if one is available, and the sum of f as count; then every
	 * old reg_form_data row is deleted and one row with a random id is inserted per item.
	 */
	final void saveRecord() {
		DatabaseHelper dh = new DatabaseHelper(this);
		dh.c();
		dh.c.beginTransaction();
		try {
			ContentValues recd;
			recd = new ContentValues();
			recd.put("name", customerName);
			recd.put("address", addressName);
			String loc = ((AClientApp)getApplication()).e();
			if (null != loc) {
				recd.put("id_location", loc);
			}
			
			double sum = 0.0;
			for (BaseItem bi: (ArrayList<BaseItem>) items){
				ProductItem item = (ProductItem) bi;
				sum+=item.f;
			}
			recd.put("count", sum);
		
			dh.c.update("reg_form", recd, "id_record=?", new String[] {recordId} );			
			dh.c.delete("reg_form_data", "id_record=?", new String[] {recordId} );			
			for (BaseItem bi: (ArrayList<BaseItem>) items){
				ProductItem item = (ProductItem) bi;
				String recId = UUID.randomUUID().toString();
				
				recd = new ContentValues();
				recd.put("id_record_data", recId);
				recd.put("id_product", item.b);
				recd.put("count", item.f);
				recd.put("id_record", recordId);
				
				dh.c.insertOrThrow("reg_form_data", null, recd);
			}
			// The temp product table is emptied for all records, then this record's serial rows
			// move from temp to permanent.
			dh.c.delete("temp_reg_form_data", null, null);		
			
			dh.c.delete("serial_active_data", "id_record=?", new String[] {recordId});
			Cursor curser = dh.c.query("temp_serial_active_data", new String[] {"*"}, "id_record=?", new String[] {recordId}, null,null,null);
			while (curser.moveToNext()) {
				// recd still holds the keys of the last product row, so it is cleared before each
				// serial row is filled.
				recd.clear();
				recd.put("id_serial", curser.getString(curser.getColumnIndex("id_serial")));
				recd.put("id_product", curser.getString(curser.getColumnIndex("id_product")));
				recd.put("id_record", recordId);
				dh.c.insertOrThrow("serial_active_data", null, recd);
			}
			curser.close();
			dh.c.delete("temp_serial_active_data", null, null);		
			
			Utils.a("Изменения сохранены");
			
			// Any exception skips this line, so all deletes and inserts roll back together and the
			// temp tables keep their contents.
			dh.c.setTransactionSuccessful();		
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			dh.c.endTransaction();
			dh.close();
		}		
	}
	
	/**
	 * Drops the working copy; for a record created in onCreate the header row is deleted too.
	 * Permanent rows of an existing record are not touched.
	 */
	final void discardChanges(){
		DatabaseHelper dh = new DatabaseHelper(this);
		dh.c();
		dh.c.beginTransaction();
		try {
			if (isNew) {
				dh.c.delete("reg_form", "id_record=?", new String[] {recordId});
			}
			dh.c.delete("temp_reg_form_data", null, null);
			dh.c.delete("temp_serial_active_data", null, null);
			dh.c.setTransactionSuccessful();
			Utils.a("Изменения отменены");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dh.c.endTransaction();
			dh.close();
		}
	}

	/**
	 * Flushes each item whose e() returns true into the temp table, with its own helper and
	 * transaction, and returns true when at least one did. f equal to -1 deletes the row, g equal
	 * to -1 inserts one, and anything else updates the row matched by record and product.
	 */
	final boolean saveTempItems() {
		boolean retValue = false;
		for (BaseItem bi : (ArrayList<BaseItem>) items) {
			ProductItem i = (ProductItem) bi;
			if (i.e()){
				ContentValues recd =new ContentValues();
				recd.put("count", i.f);
				
				DatabaseHelper dh = new DatabaseHelper(this);
				dh.c();
				dh.c.beginTransaction();
				try{
					if (i.f==-1){
						dh.c.delete("temp_reg_form_data", "id_record=? AND id_product=?", new String[] {recordId, i.b});
					} else if (i.g==-1) {
						recd.put("id_product", i.b);
						recd.put("id_record", recordId);
						dh.c.insert("temp_reg_form_data", null, recd);
					} else {
						dh.c.update("temp_reg_form_data", recd, "id_record=? AND id_product=?", new String[] {recordId, i.b});
					}
					dh.c.setTransactionSuccessful();
				} catch(Exception e){
					e.printStackTrace();
				} finally {
					dh.c.endTransaction();
					dh.close();
				}
				// Set even when the write failed, since the exception is only logged.
				retValue = true;
			}
		}
		return retValue;
	}
	
	/**
	 * When the application returns no location, only a toast is shown and nothing is written. With
	 * no catch, a failed update rolls back and propagates, so the success toast is skipped.
	 */
	private void updateLocation(){
		String loc = ((AClientApp) getApplication()).e();		
		if (null == loc) {
			Toast.makeText(this, "Определение координат выключено", Toast.LENGTH_SHORT).show();
		} else {
			ContentValues recd = new ContentValues();
			recd.put("id_location", loc);

			DatabaseHelper dh = new DatabaseHelper(this);
			dh.c();
			dh.c.beginTransaction();
			try {
				dh.c.update("reg_form", recd, "id_record=?", new String[] { recordId });
				dh.c.setTransactionSuccessful();
			} finally {
				dh.c.endTransaction();
				dh.close();
			}
			Toast.makeText(this, "Координаты обновлены", Toast.LENGTH_SHORT).show();
		}		
	}

	/**
	 * The switch uses resultCode; requestCode is only logged. 101 reloads from the temp table;
	 * 1000 applies the count extra to the item at selectedIndex. The total is recomputed for every
	 * result, including those matching no case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("RegFormActivity","requestCode "+requestCode+" resultCode "+resultCode);

		switch (resultCode) {
		case 101:
			modified = true;
			loadItems();
			break;
		case 1000:
			// data must be non-null here. A value of -1 removes the product's temp rows and
			// reloads; any other value replaces f and calls a().
			float v = data.getFloatExtra("count", 0);
			ProductItem item = (ProductItem) items.get(selectedIndex);
			if (v==-1) {
				removeProduct(item.b);				
				loadItems();
			} else {
				item.f = v;
				item.a();			
			}
			modified = true;
			break;
		default:
			break;
		}
		updateTotal();
	}

	/**
	 * Because the || short-circuits, saveTempItems runs only when modified is false, and then its
	 * result decides. With nothing changed the working copy is discarded and the screen closes
	 * without asking.
	 */
	@Override
	public void onBackPressed() {
		if (modified || saveTempItems()) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setMessage("Сохранить изменения в документе?");
			adb.setCancelable(true);
			adb.setPositiveButton("Да", new SaveDialogListener(this));
			adb.setNeutralButton("Нет", new DiscardDialogListener(this));
			adb.setNegativeButton("Отмена", null);
			adb.create().show();			
		} else {
			discardChanges();
			finish();
		}
	}
	
	/**
	 * Views are bound before loadNames, loadItems and updateTotal, which write into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regform_view);

		recordId = getIntent().getStringExtra("idRecord");
		customerId = getIntent().getStringExtra("id_customer");
		addressId = getIntent().getStringExtra("id_address");
		customerName = getIntent().getStringExtra("customerName");
		addressName = getIntent().getStringExtra("addressName");

		itemListView = (ListView) findViewById(R.id.lvSelectedItem);
		ImageButton ibChoice = (ImageButton) findViewById(R.id.btnChoice);
		ImageButton ibEditCustomer = (ImageButton) findViewById(R.id.ibEditCustomer);
		ImageButton ibEditAddress = (ImageButton) findViewById(R.id.ibEditAddress);
		customerLabel = (TextView) findViewById(R.id.tvClientLabel);
		addressLabel = (TextView) findViewById(R.id.tvAddressLabel);
		totalLabel = (TextView) findViewById(R.id.tvCountTotal);
		ImageButton ibGetAddress = (ImageButton) findViewById(R.id.ibAddress); 
		
		// A missing id, or one equal to nullUuid, starts a new record under a fresh UUID, inserted
		// at once so later updates by recordId find a row.
		if ((recordId==null) || recordId.equals(nullUuid)) {
			isNew = true;
			
			AClientApp app = (AClientApp) getApplication();
			boolean autosetOnSend = app.a("prefAutosetOnSend");
			
			recordId = UUID.randomUUID().toString();
			ContentValues rec = new ContentValues();
			rec.put("id_record", recordId);
			rec.put("id_address", addressId);
			rec.put("id_customer", customerId);
			// The prefAutosetOnSend preference decides whether the row is flagged to_send with one
			// status text or given the other.
			if (autosetOnSend) {
				rec.put("to_send", 1);
				rec.put("status", "(На отправку)");
			} else {
				rec.put("status", "(В работе)");
			}
			rec.put("record_datetime", Utils.b(Calendar.getInstance()));
			
			DatabaseHelper dh = new DatabaseHelper(this);
			dh.c();
			dh.c.beginTransaction();
			try {
				dh.c.insert("reg_form", null, rec);
				dh.c.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dh.c.endTransaction();
				dh.close();
			}
			
			// Runs after the insert because it updates the header row by recordId.
			updateLocation();			
		} else {
			DatabaseHelper dh = new DatabaseHelper(this);
			dh.c();
			try {
				// Values from the stored row replace those taken from the intent.
				Cursor cur = dh.c.query("reg_form", new String[] {"*"}, "id_record=?", new String[] {recordId}, null,null,null);
				if (cur.moveToFirst()){ 
					customerId = cur.getString(cur.getColumnIndex("id_customer"));
					addressId = cur.getString(cur.getColumnIndex("id_address"));
					customerName = cur.getString(cur.getColumnIndex("name"));
					addressName = cur.getString(cur.getColumnIndex("address"));
					
					String status = cur.getString(cur.getColumnIndex("status"));
					// readOnly ends false at the first status match in Colors.a and true when none
					// matches; with an empty Colors.a or no row found it stays false.
					for (String s: Colors.a){
						readOnly = !s.equals(status);
						if (!readOnly) {
							break;
						}
					}
				}
				cur.close();
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				dh.close();
			}

			// Only existing records have permanent rows to copy into the temp tables.
			copyToTemp();
		}
		
		loadNames();
		loadItems();
		updateTotal();
		
		if (isNew) {
			Utils.a("Новый акт приема рег. форм: "+customerName+" "+addressName);
		} else {
			Utils.a("Редактирование акта приема рег. форм: "+customerName+" "+addressName);
		}		
		ibChoice.setOnClickListener(new ChoiceClickListener(this));
		// Long-click is attached only when editable, while item clicks and the customer, address
		// and location buttons are always wired; the edit buttons are then hidden in read-only
		// mode.
		if (!readOnly) {
			itemListView.setOnItemLongClickListener(new ItemLongClickListener(this));
		}
		itemListView.setOnItemClickListener(new ItemClickListener(this));
		ibEditCustomer.setOnClickListener(new EditCustomerListener2(this));
		ibEditAddress.setOnClickListener(new EditAddressListener2(this));
		ibGetAddress.setOnClickListener(new AddressClickListener(this));

		ibChoice.setVisibility(readOnly ? View.GONE : View.VISIBLE);
		ibEditCustomer.setVisibility(readOnly ? View.GONE : View.VISIBLE );
		ibEditAddress.setVisibility(readOnly ? View.GONE : View.VISIBLE);
}

	/**
	 * Hides save, cancel and location refresh for read-only records; findItem returns null for ids
	 * not in the inflated menu, hence the checks.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.remains_menu, menu);
		MenuItem miSaveRequest = menu.findItem(R.id.itSaveRequest);
		if (null != miSaveRequest){
			miSaveRequest.setVisible(!readOnly);
		}
		MenuItem miCancelRequest = menu.findItem(R.id.itCancelRequest);
		if (null != miCancelRequest) {
			miCancelRequest.setVisible(!readOnly);
		}
		MenuItem miRefreshLocation = menu.findItem(R.id.itRefreshLocation);
		if (null != miRefreshLocation) {
			miRefreshLocation.setVisible(!readOnly); 
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = true;
		switch (item.getItemId()) {
		// modified is cleared and pending item edits are flushed to the temp table before
		// saveRecord writes the record and finish closes the screen.
		case R.id.itSaveRequest:
			modified = false;
			saveTempItems();
			saveRecord();
			finish();
			break;
		case R.id.itCancelRequest:
			discardChanges();
			finish();
			break;
		case R.id.itRefreshLocation:
			updateLocation();
			break;
		// Unhandled items go to the framework, and its result is returned.
		default:
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}
	
}
