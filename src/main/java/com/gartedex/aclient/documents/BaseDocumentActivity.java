/*
 * Base activity for screens that edit one document row in a local database table. Subclasses set
 * tableName, idColumn and dateColumn and supply setupContent and saveDocument. onCreate reads the
 * document, customer, address and task ids from the launching Intent after setupContent runs.
 * onPostCreate then wires the buttons, shows or hides controls by readOnly and stored settings,
 * loads the document date and the customer and address names, and clears the task's updated flag.
 * A new customer is chosen through startCustomerSelect and comes back in onActivityResult, which
 * detaches task data and rewrites the row; every query and write shown here opens a fresh helper
 * under a lock on the DatabaseHelper class and closes it in finally.
 */
package com.gartedex.aclient.documents;

import com.crashlytics.android.Crashlytics;
import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AbstractActivity;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.CustomerSelectActivity;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.StringHelper;

import java.security.InvalidParameterException;
import java.util.Calendar;
import java.util.UUID;

public abstract class BaseDocumentActivity  extends AbstractActivity {
	public String emptyDocumentId = "00000000-0000-0000-0000-000000000000";

	/**
	 * Reset to false by reloadDocument just before the reload task is started.
	 */
	public boolean reloadPending = false; 
	/**
	 * Loaded in onCreate from the prefOldDatePicker preference, defaulting to false.
	 */
	public boolean oldDatePicker = false;

	public String documentType;
	public String documentId;
	public String customerId;
	public String addressId;
	protected String customerName;
	protected String addressName;
	protected String dataValue;
	/**
	 * tableName, idColumn and dateColumn are set by subclasses. createDocument throws if any of
	 * them is empty, and every row query and update here builds its WHERE clause from idColumn.
	 */
	protected String tableName;
	protected String idColumn;
	protected String dateColumn;
	String taskId;

	/**
	 * Read in onPostCreate, so a subclass must set it before then. When true, the edit, cancel and
	 * save buttons and date editing are hidden.
	 */
	public boolean readOnly = false;

	protected boolean unusedFlag = false; 

	/**
	 * Starts as now. It is replaced by the stored date in onPostCreate when date editing is
	 * enabled, and reset by createDocument.
	 */
	Calendar documentDate = Calendar.getInstance();
	TextView dateView;
	
	private TextView customerNameView;
	private TextView addressNameView;

	protected void selectCustomer(String customer) {
		startCustomerSelect(customer, null);
	}

	/**
	 * Request code 6000 is the one onActivityResult matches. Both extras are passed through as
	 * given and may be null.
	 */
	public void startCustomerSelect(String id_customer, String selection) {
		Intent intent = new Intent(this, CustomerSelectActivity.class);
		intent.putExtra("id_customer", id_customer);
		intent.putExtra("selection", selection);
		startActivityForResult(intent, 6000);
	}

	/**
	 * Without force, a name that is already set, for example from the Intent extras, is kept and
	 * no query runs. A null id or a missing row gives the not-found text. A failed query leaves
	 * the name unchanged. Either way the views are refreshed afterwards, outside the lock.
	 */
	protected void loadCustomerAndAddress(boolean force) {
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				if (customerId == null) {
					customerName = "(НЕ НАЙДЕН)";
				} else if (customerName == null || force) {
					Cursor cc = db.database.query("customers", new String[]{"name"}, "id_customer=?", new String[]{customerId}, null, null, null);
					if (cc.moveToFirst()) {
						customerName = cc.getString(0);
					} else {
						customerName = "(НЕ НАЙДЕН)";
					}
					cc.close();
				}
				if (addressId == null) {
					addressName = "(НЕ НАЙДЕН)";
				} else if (addressName == null || force) {
					Cursor ca = db.database.query("address", new String[]{"address"}, "id_address=?", new String[]{addressId}, null, null, null);
					if (ca.moveToFirst()) {
						addressName = ca.getString(0);
					} else {
						addressName = "(НЕ НАЙДЕН)";
					}
					ca.close();
				}
			} catch (Exception ex) {
				Crashlytics.logException(ex);
				ex.printStackTrace();
			} finally {
				db.close();
			}
		}
		if (customerNameView != null) {
			customerNameView.setText(customerName);
			customerNameView.setSelected(true);
		}
		if (addressNameView != null) {
			addressNameView.setText(addressName);
			addressNameView.setSelected(true);
		}
	}

	/**
	 * Runs from onCreate before the Intent extras are read, so documentId, customerId and the
	 * other ids are still unset while it executes.
	 */
	protected abstract void setupContent();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		StringHelper.logValue("onActivityResult requestCode ", requestCode, " resultCode ", resultCode, "BaseDocumentActivity");
		// Only a successful picker result that carries data is handled. id_customer must be
		// non-null because equals is called on it. Reselecting the same customer and address does
		// not trigger onCustomerChanged.
		if (requestCode == 6000 && resultCode == RESULT_OK && data != null) {
			String id_customer = data.getStringExtra("id_customer");
			String id_address = data.getStringExtra("id_address");
			if (!id_customer.equals(customerId) || !id_address.equals(addressId)) {
				customerId = id_customer;
				addressId = id_address;
				onCustomerChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);

		setupContent();

		// documentId may be absent. createDocument assigns a fresh UUID when it is called.
		documentType = getIntent().getStringExtra("document_type");
		documentId = getIntent().getStringExtra("idDocument");
		customerId = getIntent().getStringExtra("id_customer");
		addressId = getIntent().getStringExtra("id_address");
		customerName = getIntent().getStringExtra("customerName");
		addressName = getIntent().getStringExtra("addressName");
		dataValue = getIntent().getStringExtra("data_value");
		taskId = getIntent().getStringExtra("id_task");

		oldDatePicker = AppPreferences.from(this).getBoolean("prefOldDatePicker", false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (getActionBar() != null) {
			// Approval and previously-submitted requests share the plain request title. For
			// example, documentType "request_approve" is looked up as "request".
			final String docType = "request_approve".equals(documentType) || "request_previously".equals(documentType) ? "request" : documentType;
			getActionBar().setTitle(DocumentLabels.getDocumentName(BaseDocumentActivity.this, docType, true));
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// By this point the subclass's onCreate has finished, so readOnly, tableName and the
		// layout set in setupContent are in place.
		View editCustomerButton = findViewById(R.id.ibEditCustomer);
		View customerButton = findViewById(R.id.ibCustomer);
		View editAddressButton = findViewById(R.id.ibEditAddress);
		View addressButton = findViewById(R.id.ibAddress);
		customerNameView = (TextView) findViewById(R.id.tvCustomerName);
		addressNameView = (TextView) findViewById(R.id.tvAddressName);
		View cancelButton = findViewById(R.id.btnCancelDocument);
		View saveButton = findViewById(R.id.btnSaveDocument);
		dateView = (TextView) findViewById(R.id.btnDocumentDate);

		boolean prefDisallowChangeTarget = (boolean) DatabaseHelper.getParam(this
				, "prefDisallowChangeTarget", false, Boolean.class);

		if (prefDisallowChangeTarget){
			if (editCustomerButton != null) {
				editCustomerButton.setVisibility(View.GONE);
			}
			if (editAddressButton != null) {
				editAddressButton.setVisibility(View.GONE);
			}
		}

		if (editCustomerButton != null) {
			editCustomerButton.setOnClickListener(new EditCustomerClickListener(this));
			// Visible only when the document is editable and the setting allows changing the
			// target.
			editCustomerButton.setVisibility(readOnly || prefDisallowChangeTarget ? View.GONE : View.VISIBLE);
		}
		if (editAddressButton != null) {
			editAddressButton.setOnClickListener(new EditAddressClickListener(this));
			editAddressButton.setVisibility(readOnly || prefDisallowChangeTarget ? View.GONE : View.VISIBLE);
		}
		if (customerButton != null) {
			customerButton.setOnClickListener(new CustomerClickListener(this));
		}
		if (addressButton != null) {
			addressButton.setOnClickListener(new AddressClickListener(this));
		}

		boolean hideDocumentAddress = (boolean) DatabaseHelper.getParam(this
				, "prefHideDocumentAddress", false, Boolean.class);

		// This runs after the visibility assignments above, so hiding the address overrides them.
		if (hideDocumentAddress) {
			if (editAddressButton != null) {
				editAddressButton.setVisibility(View.GONE);
			}
			if (addressButton != null) {
				addressButton.setVisibility(View.GONE);
			}
			if (addressNameView != null) {
				addressNameView.setVisibility(View.GONE);
			}
		}

		if (cancelButton != null) {
			cancelButton.setOnClickListener(new CancelClickListener(this));
			cancelButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
		}
		if (saveButton != null) {
			saveButton.setOnClickListener(new SaveClickListener(this));
			saveButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
		}

		boolean changeDocumentDate = (boolean) DatabaseHelper.getParam(this
				, "prefChangeDocumentDate", false, Boolean.class);
		// Date editing needs the setting switched on, an editable document, and a table other than
		// payments or encashment.
		changeDocumentDate = changeDocumentDate && !readOnly && !"payments".equals(tableName) && !"encashment".equals(tableName);
		String dateDocumentType = DatabaseHelper.getParam(this
				, "prefChangeDocumentDateType", "", String.class);
		// An empty type list allows every type. Otherwise the check is a substring match: a list
		// "orders,returns" enables documentType "order" because "orders" contains it.
		changeDocumentDate = changeDocumentDate && (TextUtils.isEmpty(dateDocumentType) || dateDocumentType.contains(documentType));
		if (dateView != null && changeDocumentDate) {
			dateView.setVisibility(View.VISIBLE);
			BaseDatabase db = new DatabaseHelper(this);
			synchronized (DatabaseHelper.class) {
				try {
					db.openDefault();
					// If no row matches documentId, documentDate keeps its current value, which is
					// now.
					Cursor cur = db.database.query(tableName, new String[]{dateColumn}, idColumn + "=?", new String[]{documentId}, null, null, null);
					if (cur.moveToFirst()) {
						documentDate = AppUtils.parseDate(cur.getString(0));
					}
					cur.close();
				} catch (Exception ex) {
					Crashlytics.logException(ex);
					ex.printStackTrace();
				} finally {
					db.close();
				}
			}
			dateView.setText(AppUtils.formatDisplayDate(documentDate));
			dateView.setOnClickListener(new DatePickerClickListener(this));
		}

		// Without force, names passed in the Intent are shown as they are, without a database
		// lookup.
		loadCustomerAndAddress(false);
		clearTaskUpdated();

		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Errors are logged and swallowed, so the caller gets no signal that the update failed.
	 */
	void saveDocumentDate(Calendar documentDate) {
		ContentValues v = new ContentValues();
		v.put(dateColumn, AppUtils.formatDate(documentDate));
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				db.database.update(tableName, v, idColumn + "=?", new String[]{documentId});
				db.commitTransaction();
			} catch (Exception ex) {
				Crashlytics.logException(ex);
				ex.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * saveDocument returns nothing, so finish runs whether or not saving worked.
	 */
	public void saveAndFinish() {
		saveDocument();
		finish();
	}

	public void reloadDocument() {
		reloadPending = false;
		runTask(new DocumentCallbackHandler(this));
	}

	/**
	 * Sets updated to 0 on the linked task when the document screen opens. It is skipped when
	 * either id is empty.
	 */
	private void clearTaskUpdated() {
		if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(documentId)) {
			return;
		}
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("updated", 0);
				db.database.update("tasks", values, "id_task=?", new String[]{taskId});
				db.commitTransaction();
			} catch (Exception ex) {
				Crashlytics.logException(ex);
				ex.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	protected abstract void saveDocument();

	/**
	 * Inserts a new row with a random UUID id, the customer and address when known, a status
	 * chosen by prefAutosetOnSend, and a date that may be moved forward. It returns false only
	 * when the insert step throws. On success it also stamps the location, which shows a toast.
	 */
	protected boolean createDocument() {
		if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(idColumn) || TextUtils.isEmpty(dateColumn)) {
			throw new InvalidParameterException("Не заданы имя таблицы и поля идентификатора");
		}
		boolean autosend = AppPreferences.from(this).getBoolean("prefAutosetOnSend", false);
		documentId = UUID.randomUUID().toString();
		ContentValues values = new ContentValues();
		values.put(idColumn, documentId);
		if(addressId != null){
			values.put("id_address", addressId);
		}
		if(customerId != null){
			values.put("id_customer", customerId);
		}
		// With autosend, the row also gets to_send=1.
		values.put("status", autosend ? "(На отправку)" : "(В работе)");
		if (autosend) {
			values.put("to_send", 1);
		}
		documentDate = Calendar.getInstance();

		String dateDocumentType = DatabaseHelper
				.getParam(this, "prefChangeDocumentDateType", "", String.class);

		// Unlike onPostCreate, this check ignores the prefChangeDocumentDate switch and readOnly;
		// only the type list matters.
		boolean changeDocumentDate = TextUtils.isEmpty(dateDocumentType) || dateDocumentType.contains(documentType);

		int addDocumentDate = (int) DatabaseHelper.getParam(this, "prefChangeDocumentDateAdd", 0, Integer.class);

		// For example, prefChangeDocumentDateAdd=2 moves a document created on the 10th to the
		// 12th. Zero or a negative value leaves the date as today.
		if (changeDocumentDate && addDocumentDate > 0) {
			documentDate.add(Calendar.DAY_OF_YEAR, addDocumentDate);
		}

		values.put(dateColumn, AppUtils.formatDate(documentDate));

		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				db.database.insert(tableName, null, values);
				db.commitTransaction();
			} catch (Exception ex) {
				Crashlytics.logException(ex);
				ex.printStackTrace();
				return false;
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		// documentId was just assigned and tableName and idColumn were checked above, so the
		// precondition check in updateLocation passes.
		updateLocation();
		return true;
	}

	/**
	 * Always sets the activity result to carry the document id. When a task is linked, it then
	 * upserts the task's tasks_data row as done: status 1, not sent, current date. It returns true
	 * even when the write fails.
	 */
	protected boolean saveTask() {
		setResult(RESULT_OK, new Intent().putExtra("id_request", documentId));
		// завершаем задание
		if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(documentId)) {
			return true;
		}
		ContentValues values = new ContentValues();
		values.put("idDocument", documentId);
		values.put("is_send", 0);
		values.put("to_send", 0);
		values.put("date", AppUtils.formatDate(Calendar.getInstance()));
		values.put("status", 1);
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				// Only a new row receives id_task and id_location, so an existing row keeps the
				// location it was created with.
				if (!db.hasRow("tasks_data", "id_task", taskId)) {
					values.put("id_location", ((AClientApp) getApplication()).getLocationId());
					values.put("id_task", taskId);
					db.database.insert("tasks_data", null, values);
				} else {
					db.database.update("tasks_data", values, "id_task=?", new String[]{taskId});
				}
				db.commitTransaction();
			} catch (Exception ex) {
				Crashlytics.logException(ex);
				ex.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		return true;
	}

	/**
	 * Names come from loadCustomerAndAddress, so after a failed lookup the not-found text is
	 * stored. Unlike createDocument, null ids are written as nulls.
	 */
	protected void saveCustomerAndAddress() {
		if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(idColumn) || TextUtils.isEmpty(documentId)) {
			throw new InvalidParameterException("Не заданы имя таблицы и поля идентификатора");
		}
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				ContentValues values = new ContentValues();
				values.put("id_customer", customerId);
				values.put("id_address", addressId);
				values.put("name", customerName);
				values.put("address", addressName);
				db.beginTransaction();
				db.database.update(tableName, values, idColumn + "=?", new String[]{documentId});
				db.commitTransaction();
			} catch (Exception ex) {
				Crashlytics.logException(ex);
				ex.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	public void showSaveError() {
		Toast.makeText(this, "Произошла ошибка при сохранении документа. Попробуйте снова!", Toast.LENGTH_LONG).show();
	}

	protected void startDefaultCustomerSelect() {
		startCustomerSelect(null, null);
	}

	/**
	 * Detaches this document from task data. Unsent rows are deleted. Rows with is_send=1 are
	 * kept, but their idDocument is replaced by the fixed id so they no longer point at this
	 * document.
	 */
	protected void deleteDocumentData() {
		if (TextUtils.isEmpty(documentId)) {
			return;
		}
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				ContentValues v;
				db.database.delete("tasks_data", "idDocument=? AND is_send!=1", new String[]{documentId});
				v = new ContentValues();
				v.put("idDocument", "00000000-0000-0000-0000-000000000000");
				db.database.update("tasks_data", v, "idDocument=? AND is_send=1", new String[]{documentId});
				db.commitTransaction();
			} catch (Exception ex) {
				Crashlytics.logException(ex);
				ex.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		// Once taskId is cleared, later saveTask and clearTaskUpdated calls skip task handling. It
		// is cleared even when the database step failed.
		taskId = null;
	}

	/**
	 * Order matters. Task links are dropped first. Names are then reloaded with force, so those of
	 * the new ids replace the old ones. Only after that are ids and names written to the row.
	 */
	protected void onCustomerChanged() {
		deleteDocumentData();
		loadCustomerAndAddress(true);
		saveCustomerAndAddress();
	}

	/**
	 * Copies the app's current location id into the document row and shows a short toast. A null
	 * location id skips the write and reports that location detection is off.
	 */
	protected void updateLocation() {
		String msg;
		if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(idColumn) || TextUtils.isEmpty(documentId)) {
			throw new InvalidParameterException("Не заданы имя таблицы и поля идентификатора");
		}
		String locationId = ((AClientApp) getApplication()).getLocationId();
		if (locationId == null) {
			msg = "Определение координат выключено";
		} else {
			ContentValues values = new ContentValues();
			values.put("id_location", locationId);
			BaseDatabase db = new DatabaseHelper(this);
			synchronized (DatabaseHelper.class) {
				try {
					db.openDefault();
					db.beginTransaction();
					db.database.update(tableName, values, idColumn + "=?", new String[]{documentId});
					db.commitTransaction();
				} catch (Exception ex) {
					Crashlytics.logException(ex);
					ex.printStackTrace();
				} finally {
					db.endTransaction();
					db.close();
				}
			}
			msg = "Координаты обновлены";
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void onCameraPermissionGranted() {}

	/**
	 * Returns true when camera permission is already held. Otherwise it requests the permission
	 * with code 2000 and returns false. The answer arrives later in onRequestPermissionsResult,
	 * which calls onCameraPermissionGranted.
	 */
	public boolean requestCameraPermission() {
		final String CAMERA = Manifest.permission.CAMERA;

		// Permission is not granted
		if (ContextCompat.checkSelfPermission(this, CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA);

			Log.v("BaseDocumentActivity", "requestPermissions");
			ActivityCompat.requestPermissions(this, new String[]{CAMERA}, 2000);

			return false;
		}
		// Permission has already been granted
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		StringHelper.logValue("onRequestPermissionsResult requestCode ", requestCode, "BaseDocumentActivity");
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Reacts only to the camera request with exactly one granted result. A denial does
		// nothing.
		if (requestCode == 2000 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Log.v("BaseDocumentActivity", "Permission granted.");
			onCameraPermissionGranted();
		}
	}
}
