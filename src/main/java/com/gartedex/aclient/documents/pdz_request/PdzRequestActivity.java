package com.gartedex.aclient.documents.pdz_request;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.DateTimeDialog;
import com.external.CustomClasses.DateTimeSetListener;
import com.external.DateSlider.DateSlider;
import com.external.DateSlider.DefaultDateSlider;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.items.PdzRequestItem;
import com.gartedex.aclient.documents.BaseDocumentActivity;

import java.util.Calendar;
import java.util.Locale;

/**
 * Согласование заявки ПДЗ: one pdz_requests row (limit, block, days, close date, comment) for the
 * customer and address. The row is written only on save, as the encashment request does.
 */
public class PdzRequestActivity extends BaseDocumentActivity {

	PdzRequestItem request;

	EditText limitEdit;
	CheckBox blockCheck;
	CheckBox daysCheck;
	Button closeDateButton;
	EditText commentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdz_request);
		limitEdit = (EditText) findViewById(R.id.edLimit);
		blockCheck = (CheckBox) findViewById(R.id.cbBlock);
		daysCheck = (CheckBox) findViewById(R.id.cbDays);
		closeDateButton = (Button) findViewById(R.id.btnCloseDate);
		commentEdit = (EditText) findViewById(R.id.edComment);

		// A null or all-zero id starts a new request; its id becomes documentId.
		if (documentId == null || emptyDocumentId.equals(documentId)) {
			unusedFlag = true;
			request = new PdzRequestItem();
			documentId = request.recordId;
			request.idCustomer = customerId;
			request.idAddress = addressId;
			request.recordName = customerName;
			request.recordAddress = addressName;
		} else {
			loadRequest();
		}
		AppUtils.log(unusedFlag ? "Новое согласование заявки ПДЗ" : "Редактирование согласования заявки ПДЗ");

		limitEdit.setText(String.format(Locale.US, "%2.2f", request.requestLimit));
		blockCheck.setChecked(request.requestBlock);
		daysCheck.setChecked(request.requestDays);
		closeDateButton.setText(request.closeDate);
		commentEdit.setText(request.commentText);
		closeDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});

		limitEdit.setEnabled(!readOnly);
		blockCheck.setEnabled(!readOnly);
		daysCheck.setEnabled(!readOnly);
		closeDateButton.setEnabled(!readOnly);
		commentEdit.setEnabled(!readOnly);
	}

	private void loadRequest() {
		request = new PdzRequestItem();
		BaseDatabase database = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				database.openDefault();
				Cursor cursor = database.database.query(tableName, new String[]{"*"}, idColumn + "=?",
						new String[]{documentId}, null, null, null);
				if (cursor.moveToFirst()) {
					request.readCursor(cursor);
					customerId = request.idCustomer;
					addressId = request.idAddress;
					customerName = request.recordName;
					addressName = request.recordAddress;
					// Editable only while the status is one of statusSuffixes.
					for (String label : DocumentLabels.statusSuffixes) {
						readOnly = !label.equals(request.status);
						if (!readOnly) break;
					}
				}
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				database.close();
			}
		}
	}

	void showDatePicker() {
		Calendar calendar = AppUtils.parseDate(closeDateButton.getText().toString(), null);
		if (!oldDatePicker) {
			new DefaultDateSlider(this, new DateSlider.OnDateSetListener() {
				@Override
				public void onDateSet(DateSlider view, Calendar date) {
					closeDateButton.setText(AppUtils.formatDate(date, "dd.MM.yyyy"));
				}
			}, calendar).show();
		} else {
			new DateTimeDialog(this, new DateTimeSetListener() {
				@Override
				public void onDateTimeSet(DateTimeDialog dialog, Calendar date) {
					closeDateButton.setText(AppUtils.formatDate(date, "dd.MM.yyyy"));
				}
			}, calendar, 1).show();
		}
	}

	/**
	 * Copies the form into the request.
	 *
	 * @return true when something differs from the stored request (always for a new one)
	 */
	private boolean readForm() {
		if (readOnly) return false;
		double limit = 0;
		try {
			limit = Double.parseDouble(limitEdit.getText().toString().replace(',', '.'));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		String comment = commentEdit.getText().toString(), closeDate = closeDateButton.getText().toString();
		if (unusedFlag || limit != request.requestLimit || blockCheck.isChecked() != request.requestBlock
				|| daysCheck.isChecked() != request.requestDays || !closeDate.equals(request.closeDate)
				|| !comment.equals(request.commentText)) {
			reloadPending = true;
		}
		request.requestLimit = limit;
		request.requestBlock = blockCheck.isChecked();
		request.requestDays = daysCheck.isChecked();
		request.closeDate = closeDate;
		request.commentText = comment;
		return reloadPending;
	}

	@Override
	public void reloadDocument() {
		readForm();
		super.reloadDocument();
	}

	/** Nothing is stored before the save, so leaving writes nothing. */
	@Override
	protected void saveDocument() {
	}

	@Override
	protected boolean saveTask() {
		super.saveTask();
		BaseDatabase database = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				database.openDefault();
				ContentValues values = new ContentValues();
				request.fillValues(values);
				database.beginTransaction();
				if (unusedFlag) {
					database.database.insertOrThrow(tableName, null, values);
				} else {
					database.database.update(tableName, values, idColumn + "=?", new String[]{documentId});
				}
				database.commitTransaction();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				AppUtils.logError("Error pdz request: " + e.getMessage());
				return false;
			} finally {
				database.endTransaction();
				database.close();
			}
		}
		return true;
	}

	@Override
	protected void setupContent() {
		tableName = "pdz_requests";
		idColumn = "id_record";
		dateColumn = "record_datetime";
	}

	@Override
	protected void onCustomerChanged() {
		deleteDocumentData();
		request.idCustomer = customerId;
		request.idAddress = addressId;
		loadCustomerAndAddress(true);
		request.recordName = customerName;
		request.recordAddress = addressName;
		saveCustomerAndAddress();
	}

	@Override
	public void onBackPressed() {
		if (!readForm()) {
			saveAndFinish();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Сохранить изменения в документе?");
		builder.setCancelable(true);
		builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reloadDocument();
			}
		});
		builder.setNeutralButton("Нет", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveAndFinish();
			}
		});
		builder.setNegativeButton("Отмена", null);
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.payments_menu, menu);
		MenuItem menuItem = menu.findItem(R.id.itSaveRequest);
		if (menuItem != null) menuItem.setVisible(!readOnly);
		menuItem = menu.findItem(R.id.itCancelRequest);
		if (menuItem != null) menuItem.setVisible(!readOnly);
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
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
