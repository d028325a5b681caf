package com.gartedex.aclient.documents.receiptpayment;

import com.crashlytics.android.Crashlytics;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.documents.BaseDocumentActivity;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Payment by receipt (receiptpayment): the month the receipt is for and the amount paid. The
 * header row keeps the type of the entry, receiptpayment_data the values "period" and the amount
 * under the type's name.
 */
public class ReceiptPaymentActivity extends BaseDocumentActivity {

	Calendar period;
	TextView periodText;
	EditText amountEdit;
	String type = "payment";
	double amount = 0;
	boolean changed = false;
	/** Set by submitDocument: the save marks the document for sending. */
	boolean toSend = false;
	String loadedPeriod;

	static String[] getMonthNames() {
		return new String[]{"Январь", "Февраль", "Март", "Апрель", "Май", "Июнь",
				"Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"};
	}

	/** Takes the amount entered for the receipt; it is stored with the document on save. */
	static void submitPayment(ReceiptPaymentActivity activity, double summa, String type) {
		activity.amount = summa;
		activity.type = type;
		activity.changed = true;
		Toast.makeText(activity, String.format(Locale.US, "Оплата %2.2f принята", summa), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void setupContent() {
		tableName = "receiptpayment";
		idColumn = "id_record";
		dateColumn = "record_datetime";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receiptpayment_view);

		periodText = (TextView) findViewById(R.id.btnPeriod);
		amountEdit = (EditText) findViewById(R.id.edPaymentSum);
		Button paymentButton = (Button) findViewById(R.id.btnPayment);
		Button submitButton = (Button) findViewById(R.id.btnSubmit);

		if (documentId == null || emptyDocumentId.equals(documentId)) {
			unusedFlag = true;
			if (!createDocument()) {
				finish();
				return;
			}
		} else {
			loadDocument();
		}
		loadedPeriod = period != null ? AppUtils.formatDate(period) : null;
		if (period != null) {
			DateFormatSymbols dfs = DateFormatSymbols.getInstance(Locale.getDefault());
			dfs.setMonths(getMonthNames());
			periodText.setText(AppUtils.formatDate(period, "MMMM yyyy", dfs));
		}
		if (amount > 0) {
			amountEdit.setText(String.format(Locale.US, "%2.2f", amount));
		}

		periodText.setOnClickListener(new MonthYearPickerClickListener(this));
		paymentButton.setOnClickListener(new PaymentAmountClickListener(this));
		submitButton.setOnClickListener(new PaymentSubmitClickListener(this));
		periodText.setEnabled(!readOnly);
		amountEdit.setEnabled(!readOnly);
		paymentButton.setEnabled(!readOnly);
		submitButton.setEnabled(!readOnly);

		AppUtils.log((unusedFlag ? "Новая оплата по квитанции: " : "Редактирование оплаты по квитанции: ") + customerName + " " + addressName);
	}

	private void loadDocument() {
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
					if (c.getString(c.getColumnIndex("type")) != null)
						type = c.getString(c.getColumnIndex("type"));
					String currentStatus = c.getString(c.getColumnIndex("status"));
					for (String status : DocumentLabels.statusSuffixes) {
						readOnly = !status.equals(currentStatus);
						if (!readOnly)
							break;
					}
				}
				c.close();
				c = db.database.query("receiptpayment_data", new String[]{"id_param", "value"}, "id_record=?", new String[]{documentId}, null, null, null);
				while (c.moveToNext()) {
					if ("period".equals(c.getString(0)))
						period = AppUtils.parseDate(c.getString(1));
					else if (type.equals(c.getString(0)))
						amount = Double.parseDouble(c.getString(1));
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

	/** A period must be chosen and an amount taken before the document is sent. */
	boolean isInputValid() {
		if (period == null) {
			Toast.makeText(this, "Не выбран период", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (amount <= 0) {
			Toast.makeText(this, "Не введена сумма оплаты", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** Saves the document marked for sending and closes the screen. */
	void submitDocument() {
		toSend = true;
		reloadDocument();
	}

	void commitChanges() {
		if (!saveTask())
			showSaveError();
	}

	void rollbackChanges() {
		saveDocument();
	}

	/** Discards: a document made on this screen is deleted again, a stored one stays as it was. */
	@Override
	protected void saveDocument() {
		if (!unusedFlag)
			return;
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				db.database.delete("receiptpayment_data", "id_record=?", new String[]{documentId});
				db.database.delete(tableName, idColumn + "=?", new String[]{documentId});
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
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				ContentValues cv = new ContentValues();
				cv.put("name", customerName);
				cv.put("address", addressName);
				cv.put("type", type);
				if (toSend) {
					cv.put("status", "(На отправку)");
					cv.put("to_send", 1);
				}
				db.database.update(tableName, cv, idColumn + "=?", new String[]{documentId});
				db.database.delete("receiptpayment_data", "id_record=?", new String[]{documentId});
				if (period != null) {
					cv = new ContentValues();
					cv.put("id_record", documentId);
					cv.put("id_param", "period");
					cv.put("value", AppUtils.formatDate(period));
					db.database.insertOrThrow("receiptpayment_data", null, cv);
				}
				if (amount > 0) {
					cv = new ContentValues();
					cv.put("id_record", documentId);
					cv.put("id_param", type);
					cv.put("value", String.format(Locale.US, "%2.2f", amount));
					db.database.insertOrThrow("receiptpayment_data", null, cv);
				}
				db.commitTransaction();
				AppUtils.showMessage("Изменения сохранены");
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

	@Override
	public void onBackPressed() {
		String currentPeriod = period != null ? AppUtils.formatDate(period) : null;
		boolean periodChanged = currentPeriod != null && !currentPeriod.equals(loadedPeriod);
		if (readOnly || (!changed && !periodChanged)) {
			rollbackChanges();
			finish();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Сохранить изменения в документе?");
		builder.setCancelable(true);
		builder.setPositiveButton("Да", new CommitAndFinishListener(this));
		builder.setNeutralButton("Нет", new RollbackAndFinishListener(this));
		builder.setNegativeButton("Отмена", null);
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.payments_menu, menu);
		MenuItem saveItem = menu.findItem(R.id.itSaveRequest);
		if (saveItem != null)
			saveItem.setVisible(!readOnly);
		MenuItem cancelItem = menu.findItem(R.id.itCancelRequest);
		if (cancelItem != null)
			cancelItem.setVisible(!readOnly);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itSaveRequest: reloadDocument(); return true;
		case R.id.itCancelRequest: saveAndFinish(); return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
