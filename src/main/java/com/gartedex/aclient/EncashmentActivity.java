/*
 * Edits one cash-collection request for a customer and address, either loading an existing
 * encashment row joined with its collector's name or starting a new record when no usable id is
 * passed. onCreate reads the intent extras and builds the record, then loadCustomer and loadDebts
 * fill the header views and the unpaid-debt list. The static show* helpers open chooser dialogs
 * whose listeners write back into this activity's fields and record. On leaving, readForm copies
 * the widgets into the record and flags changes, validateCollector gates saving, and saveRecord
 * inserts or updates the row inside a transaction.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.external.DateSlider.DefaultDateSlider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class EncashmentActivity extends Activity {

	String customerId;
	String addressId;
	String customerName;
	String addressName;
	String recordId;
	String amountFormat;

	/**
	 * Sentinel id compared in onCreate (no record to load), validateCollector (no collector
	 * chosen) and showAddressChooser (customer has no address).
	 */
	String emptyId = "00000000-0000-0000-0000-000000000000";

	/**
	 * Set in onCreate from the record status; disables the inputs and makes readForm and loadDebts
	 * do nothing.
	 */
	boolean readOnly = false;
	/**
	 * Chooses insert over update in saveRecord and makes readForm treat every field as changed.
	 */
	boolean isNew = false;
	/**
	 * Only ever set to true here, so once readForm reports a change it keeps reporting one.
	 */
	boolean changed = false;
	/**
	 * Written by saveRecord and checked by the save menu item before finishing.
	 */
	private boolean saveFailed = false;
	/**
	 * Read from the prefOldDatePicker preference; true selects the platform DatePickerDialog
	 * instead of DefaultDateSlider.
	 */
	boolean oldDatePicker = false;

	EditText cashSumEdit;
	Button dateButton;
	TextView collectorNameView;
	EditText commentEdit;
	TextView customerNameView;
	TextView addressNameView;
	TextView balanceView;
	Button documentsButton;

	EncashmentRecord record;
	/**
	 * Filled by loadCustomer from the customers table and left at 0.0 when the customer row is
	 * missing.
	 */
	double balance = 0.0;

	/**
	 * Refilled by loadDebts and handed as-is to the adapter in showDebtDocuments.
	 */
	ArrayList<DebtItem> debts = new ArrayList<DebtItem>();

	{
		// Default two-decimal format, e.g. 1234.5 prints as "1234.50"; onCreate replaces it from
		// the prefDecimalCount preference.
		amountFormat = "%2.2f";
	}

	/**
	 * Lists collectors bound to the current customer or to no customer, sorted by name_lower, and
	 * checks the record's current collector. ids and names are parallel lists so the listener can
	 * map a chosen position to both the id and the name.
	 */
	static void showCollectorChooser(EncashmentActivity activity) {
		DatabaseHelper mDbHelper = new DatabaseHelper(activity);
		mDbHelper.open();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		Cursor cr = mDbHelper.db.query("cash_collectors", new String[] {"id_collector", "name"},
				"id_customer=? OR id_customer ISNULL OR id_customer = ''", new String[] {activity.customerId}, null, null,
				"name_lower");
		// Stays -1 when the current collector is not in the list, which leaves no item checked in
		// the dialog.
		int selected = -1;
		int pos = 0;
		while (cr.moveToNext()) {
			String id = cr.getString(0);
			ids.add(id);
			names.add(cr.getString(1));
			if (id.equals(activity.record.collectorId))
				selected = pos;
			pos++;
		}
		cr.close();
		mDbHelper.close();
		// With no collectors only a toast is shown and the record keeps its collector.
		if (names.size() == 0) {
			Toast.makeText(activity, "Список инкассаторов пуст!", Toast.LENGTH_SHORT).show();
		} else {
			names.trimToSize();
			CharSequence[] items = names.toArray(new String[names.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Выберите инкассатора");
			builder.setSingleChoiceItems(items, selected, new CollectorChoiceListener(activity, ids, names));
			builder.create().show();
		}
	}

	/**
	 * Seeds the picker with the date currently shown on the button; Calendar.MONTH is zero-based,
	 * which is what DatePickerDialog expects.
	 */
	static void showDatePicker(EncashmentActivity activity, Button button) {
		Calendar cal = AppUtils.parseDisplayDate(button.getText().toString());
		if (!activity.oldDatePicker)
			new DefaultDateSlider(activity, new DateSliderListener(activity, button), cal).show();
		else
			new DatePickerDialog(activity, new DateSetListener(activity, button), cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Rewrites only the customer and address columns of the row with recordId, in its own
	 * transaction. The caller supplies an opened helper and closes it; if the row is not in the
	 * table yet, the update touches zero rows.
	 */
	final void updateRecordParties(DatabaseHelper mDbHelper) {
		ContentValues args = new ContentValues();
		args.put("id_customer", customerId);
		args.put("id_address", addressId);
		args.put("name", customerName);
		args.put("address", addressName);
		mDbHelper.db.beginTransaction();
		try {
			mDbHelper.db.update("encashment", args, "id_record=?", new String[] { recordId });
			mDbHelper.db.setTransactionSuccessful();
		} finally {
			mDbHelper.db.endTransaction();
		}
	}

	/**
	 * Returns false and offers to cancel the request when the collector id equals emptyId, with
	 * the yes answer handled by CancelRequestListener. Callers skip saving on false.
	 */
	private boolean validateCollector() {
		if (emptyId.equals(record.collectorId)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Инкассатор не выбран! Отменить заявку?");
			builder.setCancelable(true);
			builder.setPositiveButton("Да", new CancelRequestListener(this));

			builder.setNegativeButton("Нет", null);
			builder.create().show();
			return false;
		} else
			return true;
	}

	/**
	 * Names are only looked up when null, so names from the intent or the loaded record win;
	 * callers wanting fresh names null them first, as showAddressChooser does. The balance is
	 * refreshed whenever the customer row exists, and missing rows give the not-found placeholder.
	 */
	final void loadCustomer() {
		DatabaseHelper mDbHelper = new DatabaseHelper(this);
		mDbHelper.open();
		Cursor cr = mDbHelper.db.query(
				"customers",
				new String[] { "name", "balance" },
				"id_customer=?", new String[] {customerId}, null, null, null);
		if (cr.moveToFirst()) {
			if (customerName == null)
				customerName = cr.getString(0);
			balance = cr.getDouble(1);
		} else if (customerName == null)
			customerName = "[НЕ НАЙДЕН]";
		cr.close();
		if (addressName == null) {
			cr = mDbHelper.db.query("address", new String[] {"address" }, "id_address=?", new String[] {addressId}, null, null, null);
			addressName = (cr.moveToFirst() ? cr.getString(0) : "[НЕ НАЙДЕН]");
			cr.close();
		}
		mDbHelper.close();
		// Locale.US keeps a dot as the decimal separator regardless of device locale.
		balanceView.setText(String.format(Locale.US, amountFormat, balance));
		customerNameView.setText(customerName);
		addressNameView.setText(addressName);
	}

	/**
	 * Same pattern as showCollectorChooser over all customers; the listener gets only the ids.
	 */
	static void showCustomerChooser(EncashmentActivity activity) {
		DatabaseHelper mDbHelper = new DatabaseHelper(activity);
		mDbHelper.open();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		Cursor cr = mDbHelper.db.query("customers", new String[] {"id_customer", "name"}, null, null, null, null,
				"name_lower");
		int selected = -1;
		int pos = 0;
		while (cr.moveToNext()) {
			String id = cr.getString(0);
			ids.add(id);
			names.add(cr.getString(1));
			if (id.equals(activity.customerId))
				selected = pos;
			pos++;
		}
		cr.close();
		mDbHelper.close();
		if (names.size() == 0) {
			Toast.makeText(activity, "Список клиентов пуст!", Toast.LENGTH_SHORT).show();
		} else {
			names.trimToSize();
			CharSequence[] items = names.toArray(new String[names.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Выберите клиента");
			builder.setSingleChoiceItems(items, selected, new CustomerChoiceListener(activity, ids));
			builder.create().show();
		}
	}

	/**
	 * Reads this customer's rows with a positive dsum from debt_unpaid, oldest first. Any
	 * exception is printed and the list keeps the rows added before it. The documents button is
	 * hidden when nothing was found.
	 */
	final void loadDebts() {
		if (!readOnly) {
			debts.clear();
			DatabaseHelper mDbHelper = new DatabaseHelper(this);
			mDbHelper.open();
			try {
				String cond = "id_customer=? AND dsum>0";
				Cursor cr = mDbHelper.db.query("debt_unpaid", new String[] {"*" }, cond, new String[]{customerId}, null, null, "record_datetime");
				while (cr.moveToNext()) {
					DebtItem d = new DebtItem();
					String dt = cr.getString(cr.getColumnIndex("record_datetime"));
					// A value containing '-' is taken as a database date and reformatted for the
					// list; any other text is shown unchanged.
					if (dt.contains("-"))
						d.date = AppUtils.formatListDate(AppUtils.parseDbDate(dt));
					else
						d.date = dt;
					d.sum = cr.getDouble(cr.getColumnIndex("dsum"));
					d.name = cr.getString(cr.getColumnIndex("name"));
					debts.add(d);
				}
				cr.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDbHelper.close();
			}
			documentsButton.setVisibility(debts.size() == 0 ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Applies an address before the dialog even opens: the current address if the customer has it,
	 * otherwise the first one. E.g. addresses A and B with current B gives selected 1 and the
	 * record gets B; a current address not in the list gives A. With no addresses the id becomes
	 * emptyId and the stored parties are left alone.
	 */
	static void showAddressChooser(EncashmentActivity activity) {
		DatabaseHelper mDbHelper = new DatabaseHelper(activity);
		mDbHelper.open();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		Cursor cr = mDbHelper.db.query("address", new String[] {"id_address", "address"}, "id_customer=?",
				new String[] {activity.customerId}, null, null, null);
		// Starts at 0, unlike the other choosers, so the fallback is the customer's first address.
		int selected = 0;
		int pos = 0;
		while (cr.moveToNext()) {
			String id = cr.getString(0);
			ids.add(id);
			names.add(cr.getString(1));
			if (id.equals(activity.addressId))
				selected = pos;
			pos++;
		}
		cr.close();
		// the current (or first) address of the customer becomes the record's address right away
		activity.addressId = ids.size() > 0 ? ids.get(selected) : activity.emptyId;
		activity.record.addressId = activity.addressId;
		if (!activity.emptyId.equals(activity.addressId)) {
			// Nulling both names forces loadCustomer to reread them from the database for the new
			// address.
			activity.customerName = null;
			activity.addressName = null;
			activity.loadCustomer();
			activity.record.customerName = activity.customerName;
			activity.record.addressName = activity.addressName;
			// mDbHelper stays open from the query above until after loadDebts, and is closed once
			// below.
			activity.updateRecordParties(mDbHelper);
		}
		activity.loadDebts();
		mDbHelper.close();
		if (names.size() == 0) {
			Toast.makeText(activity, "Список адресов для клиента пуст!", Toast.LENGTH_SHORT).show();
		} else {
			names.trimToSize();
			CharSequence[] items = names.toArray(new String[names.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Выберите адрес");
			builder.setSingleChoiceItems(items, selected, new AddressChoiceListener(activity, ids));
			builder.create().show();
		}
	}

	/**
	 * Shows the debts collected by the last loadDebts; item clicks go to DebtItemClickListener
	 * with the list view.
	 */
	static void showDebtDocuments(EncashmentActivity activity) {
		Dialog dialog = new Dialog(activity, R.style.AB_Dialog);
		dialog.setContentView(R.layout.encashment_debt_view);
		dialog.setTitle("Неоплаченные документы");
		dialog.setCancelable(true);
		ListView lv = (ListView) dialog.findViewById(R.id.lvDocuments);
		lv.setAdapter(new DebtListAdapter(activity, activity.debts));
		lv.setOnItemClickListener(new DebtItemClickListener(activity, lv));
		dialog.show();
	}

	/**
	 * Returns false without reading anything in read-only mode. Each widget value is compared with
	 * the record, differences are copied in and set changed; for a new record every field counts
	 * as changed.
	 */
	private boolean readForm() {
		if (readOnly)
			return false;
		// Text that Double.parseDouble rejects, e.g. "12,5" or an empty field, leaves the sum at
		// 0.
		double newCashSum = 0;
		try {
			newCashSum = Double.parseDouble(cashSumEdit.getText().toString());
		} catch (Exception e1) {
		}
		String newComment = commentEdit.getText().toString();
		// The day comes from the button; when it differs from the loaded day, the time of day
		// comes from the clock at the moment of reading.
		String newDate = dateButton.getText().toString().equals(AppUtils.formatDisplayDate(AppUtils.parseDbDate(record.recordDateTime)))
				? record.recordDateTime
				: AppUtils.formatDbDate(AppUtils.parseDisplayDate(dateButton.getText().toString() + " " + AppUtils.formatTime(Calendar.getInstance())));
		// The collector name is read back from the view that onCreate filled from the record.
		String newCollector = collectorNameView.getText().toString();
		if (newCashSum != record.cashSum || isNew) {
			changed = true;
			record.cashSum = newCashSum;
		}
		if (!newComment.equals(record.comment) || isNew) {
			changed = true;
			record.comment = newComment;
		}
		if (!newDate.equals(record.recordDateTime) || isNew) {
			changed = true;
			record.recordDateTime = newDate;
		}
		if (!newCollector.equals(record.collectorName) || isNew) {
			changed = true;
			record.collectorName = newCollector;
		}
		return changed;
	}

	/**
	 * Writes every column of the record; a new record is inserted, otherwise the row with recordId
	 * is updated. Any exception is logged, sets saveFailed, and skips setTransactionSuccessful, so
	 * endTransaction rolls the write back.
	 */
	final void saveRecord() {
		DatabaseHelper mDbHelper = new DatabaseHelper(this);
		mDbHelper.open();
		try {
			saveFailed = false;
			ContentValues cv = new ContentValues();
			cv.put("id_record", record.recordId);
			cv.put("id_address", record.addressId);
			cv.put("id_customer", record.customerId);
			cv.put("address", record.addressName);
			cv.put("name", record.customerName);
			cv.put("payment", record.cashSum);
			cv.put("id_collector", record.collectorId);
			cv.put("comment", record.comment);
			cv.put("status", record.status);
			cv.put("record_datetime", record.recordDateTime);
			mDbHelper.db.beginTransaction();
			if (isNew)
				mDbHelper.db.insert("encashment", null, cv);
			else
				mDbHelper.db.update("encashment", cv, "id_record=?", new String[]{recordId});
			mDbHelper.db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.log("Error encash: " + e.getMessage());
			saveFailed = true;
		} finally {
			mDbHelper.db.endTransaction();
			mDbHelper.close();
		}
	}

	/**
	 * When readForm reports changes and a collector is set, asks whether to save, discard or stay;
	 * without a collector the cancel question from validateCollector is shown instead. With no
	 * changes, or read-only, it finishes with RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		boolean b = readForm();
		if (b) {
			if (validateCollector()){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Сохранить документ?");
				builder.setCancelable(true);
				builder.setPositiveButton("Да", new SaveDialogListener(this));
				builder.setNeutralButton("Нет", new DiscardListener(this));
				builder.setNegativeButton("Отмена", null);
				builder.create().show();
			}
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Loading happens only for a non-null idRecord other than emptyId; the LEFT JOIN keeps the
	 * record even when no collector row matches.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.encashment);
		customerId = getIntent().getStringExtra("id_customer");
		addressId = getIntent().getStringExtra("id_address");
		customerName = getIntent().getStringExtra("customerName");
		addressName = getIntent().getStringExtra("addressName");
		recordId = getIntent().getStringExtra("idRecord");
		cashSumEdit = (EditText) findViewById(R.id.edCashSum);
		dateButton = (Button) findViewById(R.id.btnCashDate);
		collectorNameView = (TextView) findViewById(R.id.tvCollectorName);
		ImageButton chCollectorButton = (ImageButton) findViewById(R.id.ibChangeCollector);
		commentEdit = (EditText) findViewById(R.id.edComment);
		ImageButton customerEditButton = (ImageButton) findViewById(R.id.ibEditCustomer);
		ImageButton addressEditButton = (ImageButton) findViewById(R.id.ibEditAddress);
		customerNameView = (TextView) findViewById(R.id.tvCustomerName);
		addressNameView = (TextView) findViewById(R.id.tvAddressName);
		documentsButton = (Button) findViewById(R.id.btnDocuments);
		balanceView = (TextView) findViewById(R.id.tvBalance);
		ImageButton addressButton = (ImageButton) findViewById(R.id.ibAddress);

		dateButton.setOnClickListener(new DateClickListener(this));
		chCollectorButton.setOnClickListener(new CollectorClickListener(this));
		customerEditButton.setOnClickListener(new CustomerEditListener(this));
		addressEditButton.setOnClickListener(new AddressEditListener(this));
		addressButton.setOnClickListener(new AddressClickListener(this));
		oldDatePicker = ((AClientApp)getApplication()).getBooleanPref("prefOldDatePicker");
		amountFormat = AppUtils.decimalFormat(((AClientApp)getApplication()).getIntPref("prefDecimalCount", 2));
		if (recordId != null && !recordId.equals(emptyId)) {
			DatabaseHelper mDbHelper = new DatabaseHelper(this);
			mDbHelper.open();
			try {
				Cursor cr = mDbHelper.db.rawQuery("SELECT encashment.*, cash_collectors.name AS collector_name FROM encashment" +
												  " LEFT JOIN cash_collectors ON cash_collectors.id_collector = encashment.id_collector" +
												  " WHERE id_record = ?", new String[]{recordId});
				if (cr.moveToFirst()) {
					record = new EncashmentRecord(false);
					record.load(cr);
					// Values from the stored record replace the intent extras.
					customerId = record.customerId;
					addressId = record.addressId;
					customerName = record.customerName;
					addressName = record.addressName;
					// editable only while the status is one of the listed ones
					for (String s : DocumentTypes.statuses) {
						readOnly = !s.equals(record.status);
						if (!readOnly)
							break;
					}
				}
				cr.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDbHelper.close();
			}
		} else {
			isNew = true;
			record = new EncashmentRecord(true);
			recordId = record.recordId;
		}

		// A missing row leaves record null, so the activity closes before any view is filled.
		if (record == null) {
			Toast.makeText(this, "Документ не найден!", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Must run after record is set: for a new record loadCustomer fills names the intent left
		// null, and only then are they copied into the record.
		loadCustomer();
		loadDebts();
		if (isNew) {
			record.addressId = addressId;
			record.customerId = customerId;
			record.addressName = addressName;
			record.customerName = customerName;
			AppUtils.log("Новая заявка инкассатору: " + customerName + " " + addressName);
		} else {
			AppUtils.log("Редактирование заявки инкассатору: " + customerName + " " + addressName);
		}
		cashSumEdit.setText(String.format(Locale.US, amountFormat, record.cashSum));
		dateButton.setText(AppUtils.formatDisplayDate(AppUtils.parseDbDate(record.recordDateTime)));
		collectorNameView.setText(record.collectorName);
		commentEdit.setText(record.comment);

		documentsButton.setOnClickListener(new DocumentsClickListener(this));

		// Inputs and the edit, collector and documents buttons follow readOnly.
		cashSumEdit.setFocusable(!readOnly);
		cashSumEdit.setEnabled(!readOnly);
		dateButton.setEnabled(!readOnly);
		commentEdit.setFocusable(!readOnly);
		commentEdit.setEnabled(!readOnly);
		customerEditButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
		addressEditButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
		chCollectorButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
		documentsButton.setVisibility(readOnly || debts.size() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Save and cancel entries are hidden for read-only records.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.encashment_menu, menu);
		MenuItem mi = menu.findItem(R.id.itSaveRequest);
		if (mi != null)
			mi.setVisible(!readOnly);
		MenuItem mi2 = menu.findItem(R.id.itCancelRequest);
		if (mi2 != null)
			mi2.setVisible(!readOnly);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Saves whenever the collector check passes, even if readForm found no change.
			case R.id.itSaveRequest:
				readForm();
				if (validateCollector()){
					saveRecord();
					if (!saveFailed) {
						setResult(RESULT_OK);
						finish();
					} else
						Toast.makeText(this, "Ошибка сохранения!", Toast.LENGTH_SHORT).show();
				}
				return true;
			case R.id.itCancelRequest:
				setResult(RESULT_CANCELED);
				finish();
				return true;
			// Shows the balance from the last loadCustomer, formatted with the preference-based
			// amountFormat.
			case R.id.itBalance:
				double bal = balance;
				Toast.makeText(this, String.format(Locale.US, "Баланс клиента: " + amountFormat, bal), Toast.LENGTH_SHORT).show();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
