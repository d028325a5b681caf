/*
 * Shows the per-customer payments of one multipayment document in a list, lets the user edit the
 * amounts when the document is editable, and writes them back to the local database. onCreate
 * resolves or creates the document id and sets readOnly, then loadCustomers fills items and the
 * adapter, and updateTotal sums them. Each item keeps its loaded amount beside the edited one, and
 * hasChanges compares the two to decide whether leaving should ask to save. saveRecord and
 * discardChanges each run in their own transaction.
 */
package com.gartedex.aclient;

import android.text.InputType;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class MultiPaymentActivity extends Activity {

	/**
	 * Set in onCreate from the document status; when true it picks the narrower query, hides the
	 * save and cancel menu items and leaves list clicks without a listener.
	 */
	boolean readOnly = false;
	/**
	 * True only when onCreate generated the id and inserted a header row, which discardChanges
	 * then deletes.
	 */
	boolean isNewRecord = false;
	String recordId;
	
	/**
	 * Holds only CustomerPayment objects added by loadCustomers, which is why every loop casts
	 * without checking.
	 */
	final ArrayList<ListItem> items = new ArrayList<ListItem>();
	
	CustomerPayment selectedItem = null;
	ListView customersList;
	TextView totalView;
	
	final void updateTotal() {
		double total = 0;
		for (ListItem li : items) {
			CustomerPayment cp = (CustomerPayment)li;
			total += cp.amount;
		}
		
		// Amounts 12.5 and 7 give "19.50"; Locale.US keeps a dot as the separator whatever the
		// device locale.
		totalView.setText(String.format(Locale.US, "%2.2f", total));
	}

	static void showPaymentDialog(MultiPaymentActivity activity) {
		if (activity.selectedItem != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Изменение платежа");
			builder.setMessage("Введите сумму платежа для \n'" + activity.selectedItem.customerName + "'");
			EditText input = new EditText(activity);
			// Числовой ввод с дробной частью
			input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// The field is prefilled in US format, so it uses the dot that decimal input accepts,
			// and selectAll lets typing replace it.
			input.setText(String.format(Locale.US, "%2.2f", activity.selectedItem.amount));
			input.selectAll();
			builder.setView(input);
			builder.setPositiveButton("Ок", new PaymentAmountListener(activity, input));
			builder.setNegativeButton("Отмена", null);
			builder.show();
		}
	}
	
	private void loadCustomers() {
		items.clear();
		DatabaseHelper dbh = new DatabaseHelper(this);
		dbh.open();
		try {
			String sql;
			if (readOnly) {
				// Read-only mode lists only customers that have data rows for this record.
				sql = "SELECT multipayment_data.id_customer AS id_customer, customers.name AS name, multipayment_data.payment AS payment FROM multipayment_data LEFT JOIN customers ON customers.id_customer=multipayment_data.id_customer WHERE multipayment_data.id_record=? ORDER BY customers.name_lower";
			} else {
				// Edit mode lists every customer, taking the payment from the join where a data
				// row exists.
				sql = "SELECT customers.id_customer AS id_customer, customers.name AS name, multipayment_data.payment AS payment FROM customers LEFT JOIN multipayment_data ON multipayment_data.id_record=? AND multipayment_data.id_customer=customers.id_customer ORDER BY customers.name_lower";
			}
			Cursor c = dbh.database.rawQuery(sql, new String[]{recordId});
			while (c.moveToNext()) {
				CustomerPayment cp = new CustomerPayment();
				cp.customerId = c.getString(c.getColumnIndex("id_customer"));
				cp.customerName = c.getString(c.getColumnIndex("name"));
				cp.originalAmount = c.getDouble(c.getColumnIndex("payment"));
				// Both amounts start equal, so hasChanges stays false until an edit.
				cp.amount = cp.originalAmount;
				items.add(cp);
			}
			c.close();
		} finally {
			dbh.close();
		}
		
		RemainsAdapter adapter = new RemainsAdapter(this, items);
		customersList.setAdapter(adapter);
	}
	
	final void discardChanges() {
		DatabaseHelper dbh = new DatabaseHelper(this);
		dbh.open();
		dbh.database.beginTransaction();
		try {
			if (isNewRecord) {
				// onCreate inserts the header row at once, so cancelling a new document removes
				// it; for existing documents nothing is written, since edits live only in items.
				dbh.database.delete("multipayment", "id_record=?", new String[]{recordId});
			}
			
			dbh.database.setTransactionSuccessful();

			AppUtils.showMessage("Изменения отменены");
			return;
			
		} catch (Exception ex) {
			ex.printStackTrace();		
		} finally {
			dbh.database.endTransaction();
			dbh.close();
		}
		
	}

	final void saveRecord() {
		DatabaseHelper dbh = new DatabaseHelper(this);
		dbh.open();
		dbh.database.beginTransaction();
		try {
			
			// Replaces all rows: old rows are deleted and only amounts above zero are inserted, so
			// amounts 10, 0 and 5 give two rows, and a payment set to 0 loses its row.
			dbh.database.delete("multipayment_data", "id_record=?", new String[]{recordId});
			
			for (ListItem li : items) {
				CustomerPayment cp = (CustomerPayment)li;
				if (cp.amount > 0) {
					ContentValues cv = new ContentValues();
					cv.put("id_customer", cp.customerId);
					cv.put("payment", cp.amount);
					cv.put("id_record", recordId);
					
					dbh.database.insertOrThrow("multipayment_data", null, cv);
				}
			}
			
			// If any insert throws, this is skipped and endTransaction rolls back the delete as
			// well, so the old rows survive and no message is shown.
			dbh.database.setTransactionSuccessful();

			AppUtils.showMessage("Изменения сохранены");
			return;
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dbh.database.endTransaction();
			dbh.close();
		}
	}

	private boolean hasChanges() {
		boolean res = false;
		for (ListItem li : items) {
			CustomerPayment cp = (CustomerPayment)li;
			// Compares doubles exactly, so any re-entered value differing from the loaded one
			// counts as a change.
			if (cp.originalAmount != cp.amount) {
				res = true;
				break;
			}
		}
		return res;
	}

	@Override
	public void onBackPressed() {
		// Even with no edits, leaving calls discardChanges so that an untouched new document's
		// header row is removed.
		if (!hasChanges()) {
			discardChanges();
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Сохранить изменения в документе?").setCancelable(true)
					.setPositiveButton("Да", new SaveChangesListener(this))
					.setNeutralButton("Нет", new DiscardChangesListener(this))
					.setNegativeButton("Отмена", null);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multipayment);

		recordId = getIntent().getStringExtra("idRecord");
		customersList = (ListView) findViewById(R.id.lvCustomers);
		totalView = (TextView)findViewById(R.id.tvTotalPayment);
		
		// A missing id, or the id compared here, starts a new document under a random UUID.
		if (recordId == null
				|| recordId.equals("00000000-0000-0000-0000-000000000000")) {

			isNewRecord = true;
			recordId = UUID.randomUUID().toString();

			// Создание новой записи документа
			ContentValues cv = new ContentValues();
			cv.put("id_record", recordId);
			cv.put("status", "(На отправку)");
			cv.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));

			DatabaseHelper dbh = new DatabaseHelper(this);
			dbh.open();
			dbh.database.beginTransaction();
			try {
				dbh.database.insert("multipayment", null, cv);
				dbh.database.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				dbh.database.endTransaction();
				dbh.close();
			}

		} else {
			// Документ с нелокальным статусом уже обработан и доступен только
			// для просмотра
			DatabaseHelper dbh = new DatabaseHelper(this);
			dbh.open();
			try {
				Cursor c = dbh.database.query("multipayment",
						new String[] { "status" }, "id_record=?",
						new String[] { recordId }, null, null, null);
				if (c.moveToFirst()) {
					String status = c.getString(c.getColumnIndex("status"));
					// Если обработан, то только для чтения
					for (String s : DocumentTypes.statuses) {
						// readOnly ends false only when the status equals one of
						// DocumentTypes.statuses; with no match it is true after the last pass,
						// and with no row or an empty list it stays false.
						readOnly = !s.equals(status);
						if (!readOnly)
							break;
					}
				}
				c.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				dbh.close();
			}
		}

		if (isNewRecord)
			AppUtils.showMessage("Новые платежи контрагентов");
		else
			AppUtils.showMessage("Редактирование платежей контрагентов");
		
		if(!readOnly)
			customersList.setOnItemClickListener(new CustomerClickListener(this));
		
		// Must run after readOnly is settled, because it picks the query.
		loadCustomers();
		updateTotal();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.payments_menu, menu);

		MenuItem itSave = menu.findItem(R.id.itSaveRequest);
		// Each item is checked for null, so a menu without it still inflates.
		if (itSave != null)
			itSave.setVisible(!readOnly);

		MenuItem itCancel = menu.findItem(R.id.itCancelRequest);
		if (itCancel != null)
			itCancel.setVisible(!readOnly);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {

		case R.id.itSaveRequest:
			hasChanges();
			// The activity finishes whether or not the save succeeded.
			saveRecord();
			finish();
			break;

		case R.id.itCancelRequest:
			discardChanges();
			finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
