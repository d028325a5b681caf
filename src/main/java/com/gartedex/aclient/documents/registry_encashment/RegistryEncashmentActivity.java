package com.gartedex.aclient.documents.registry_encashment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.DateTimeDialog;
import com.external.CustomClasses.DateTimeSetListener;
import com.external.DateSlider.DateSlider;
import com.external.DateSlider.DefaultDateSlider;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.documents.BaseDocumentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;

/**
 * Реестр инкассации: a period, and the payments not yet encashed of which the user ticks some.
 * Saving writes registry_encashment_data (one row a payment), their sum into count, marks the
 * payments is_encashed and adds the photos taken to registry_encashment_photo.
 */
public class RegistryEncashmentActivity extends BaseDocumentActivity {

	Calendar beginDate;
	Calendar endDate;
	Button beginButton;
	Button endButton;
	ListView listView;
	TextView totalView;
	TextView photoCountView;
	String decimalFormat = "%2.2f";

	final ArrayList<String> paymentIds = new ArrayList<>();
	final ArrayList<Double> paymentSums = new ArrayList<>();
	/** Ids of the ticked payments. */
	final HashSet<String> selected = new HashSet<>();
	/** Photos of the registry; those taken in this session are also in addedFiles. */
	final ArrayList<String> photos = new ArrayList<>();
	final ArrayList<String> addedFiles = new ArrayList<>();
	String pendingImageName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registry_encashment);
		beginButton = (Button) findViewById(R.id.btnBeginDate);
		endButton = (Button) findViewById(R.id.btnEndDate);
		listView = (ListView) findViewById(R.id.lvDocuments);
		totalView = (TextView) findViewById(R.id.tvTotalPayment);
		photoCountView = (TextView) findViewById(R.id.tvPhotoCount);
		View takePhoto = findViewById(R.id.btnTakePhoto);
		decimalFormat = AppPreferences.from(this).getFormatPattern("prefDecimalCount", 2);

		// The period starts on the first day of the month and ends today.
		endDate = Calendar.getInstance();
		beginDate = Calendar.getInstance();
		beginDate.set(Calendar.DAY_OF_MONTH, 1);

		if (documentId == null || emptyDocumentId.equals(documentId)) {
			// saveDocument deletes the header again when the registry is left unsaved.
			unusedFlag = true;
			if (!createDocument()) {
				finish();
				return;
			}
		} else {
			loadRegistry();
		}
		AppUtils.log(unusedFlag ? "Новый реестр инкассации" : "Редактирование реестра инкассации");

		beginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(beginDate, beginButton);
			}
		});
		endButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(endDate, endButton);
			}
		});
		takePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (requestCameraPermission()) {
					takePhoto();
				}
			}
		});
		if (!readOnly) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String paymentId = paymentIds.get(position);
					if (!selected.remove(paymentId))
						selected.add(paymentId);
					reloadPending = true;
					updateTotal();
				}
			});
		}
		beginButton.setEnabled(!readOnly);
		endButton.setEnabled(!readOnly);
		takePhoto.setVisibility(readOnly ? View.GONE : View.VISIBLE);

		beginButton.setText(AppUtils.formatDate(beginDate, "dd.MM.yyyy"));
		endButton.setText(AppUtils.formatDate(endDate, "dd.MM.yyyy"));
		loadPayments();
		photoCountView.setText("Фото: " + photos.size());
	}

	/** Reads the stored period, ticked payments and photos of the registry. */
	private void loadRegistry() {
		BaseDatabase database = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				database.openDefault();
				Cursor cursor = database.database.query(tableName, new String[]{"*"}, idColumn + "=?",
						new String[]{documentId}, null, null, null);
				if (cursor.moveToFirst()) {
					beginDate = AppUtils.parseDateTime(cursor.getString(cursor.getColumnIndex("begin_date")));
					endDate = AppUtils.parseDateTime(cursor.getString(cursor.getColumnIndex("end_date")));
					String status = cursor.getString(cursor.getColumnIndex("status"));
					for (String label : DocumentLabels.statusSuffixes) {
						readOnly = !label.equals(status);
						if (!readOnly) break;
					}
				}
				cursor.close();
				cursor = database.database.query("registry_encashment_data", new String[]{"idDocument"}, "id_record=?",
						new String[]{documentId}, null, null, null);
				while (cursor.moveToNext()) {
					selected.add(cursor.getString(0));
				}
				cursor.close();
				cursor = database.database.query("registry_encashment_photo", new String[]{"image"}, "id_record=?",
						new String[]{documentId}, null, null, null);
				while (cursor.moveToNext()) {
					photos.add(cursor.getString(0));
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

	/**
	 * Lists the payments of the period not yet encashed, and those already in this registry; a
	 * read-only registry lists only its own.
	 */
	final void loadPayments() {
		paymentIds.clear();
		paymentSums.clear();
		ArrayList<String> labels = new ArrayList<>();
		String begin = AppUtils.formatDate(beginDate, "yyyy-MM-dd") + " 00:00";
		String end = AppUtils.formatDate(endDate, "yyyy-MM-dd") + " 23:59";
		String mine = "payments.id_payment IN (SELECT idDocument FROM registry_encashment_data WHERE id_record=?)";
		String sql = "SELECT payments.id_payment, payments.payment, payments.payment_date, customers.name FROM payments "
				+ "LEFT JOIN customers ON customers.id_customer=payments.id_customer WHERE "
				+ (readOnly ? mine : "(payments.is_encashed=0 AND payments.payment_date>=? AND payments.payment_date<=?) OR " + mine)
				+ " ORDER BY payments.payment_date";
		String[] args = readOnly ? new String[]{documentId} : new String[]{begin, end, documentId};
		BaseDatabase database = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				database.openDefault();
				Cursor cursor = database.database.rawQuery(sql, args);
				while (cursor.moveToNext()) {
					paymentIds.add(cursor.getString(0));
					paymentSums.add(cursor.getDouble(1));
					labels.add(AppUtils.formatDate(AppUtils.parseDateTime(cursor.getString(2)), "dd.MM.yyyy") + "  "
							+ cursor.getString(3) + "  " + String.format(Locale.US, decimalFormat, cursor.getDouble(1)));
				}
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				database.close();
			}
		}
		// Ticks of payments that left the period are dropped.
		selected.retainAll(paymentIds);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < paymentIds.size(); i++) {
			listView.setItemChecked(i, selected.contains(paymentIds.get(i)));
		}
		listView.setEnabled(!readOnly);
		updateTotal();
	}

	final double updateTotal() {
		double total = 0;
		for (int i = 0; i < paymentIds.size(); i++) {
			if (selected.contains(paymentIds.get(i)))
				total += paymentSums.get(i);
		}
		totalView.setText("Сумма: " + String.format(Locale.US, decimalFormat, total));
		return total;
	}

	void showDatePicker(final Calendar date, final Button button) {
		if (!oldDatePicker) {
			new DefaultDateSlider(this, new DateSlider.OnDateSetListener() {
				@Override
				public void onDateSet(DateSlider view, Calendar picked) {
					setPeriodDate(date, button, picked);
				}
			}, date).show();
		} else {
			new DateTimeDialog(this, new DateTimeSetListener() {
				@Override
				public void onDateTimeSet(DateTimeDialog dialog, Calendar picked) {
					setPeriodDate(date, button, picked);
				}
			}, date, 1).show();
		}
	}

	final void setPeriodDate(Calendar date, Button button, Calendar picked) {
		date.setTimeInMillis(picked.getTimeInMillis());
		button.setText(AppUtils.formatDate(date, "dd.MM.yyyy"));
		reloadPending = true;
		loadPayments();
	}

	@Override
	protected void onCameraPermissionGranted() {
		takePhoto();
	}

	/** Starts the camera as the photo report does; the picture goes to param_files. */
	final void takePhoto() {
		pendingImageName = "pr_" + UUID.randomUUID().toString() + ".jpg";
		AppUtils.ensureDirectory(AppUtils.getFilePath("param_files/"));
		File file = new File(AppUtils.getFilePath("param_files/" + pendingImageName));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName(), file));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			Crashlytics.logException(e);
			Toast.makeText(this, "Камера недоступна", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				photos.add(pendingImageName);
				addedFiles.add(pendingImageName);
				reloadPending = true;
				photoCountView.setText("Фото: " + photos.size());
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Leaving unsaved: a new registry is deleted and the photos taken here removed. */
	@Override
	protected void saveDocument() {
		for (String name : addedFiles) {
			new File(AppUtils.getFilePath("param_files/" + name)).delete();
		}
		if (!unusedFlag)
			return;
		BaseDatabase database = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				database.openDefault();
				database.beginTransaction();
				database.database.delete(tableName, idColumn + "=?", new String[]{documentId});
				database.commitTransaction();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				database.endTransaction();
				database.close();
			}
		}
	}

	@Override
	protected boolean saveTask() {
		super.saveTask();
		BaseDatabase database = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				database.openDefault();
				database.beginTransaction();
				// The payments of the stored rows are freed first, so unticked ones can be
				// encashed again.
				database.database.execSQL("UPDATE payments SET is_encashed=0 WHERE id_payment IN (SELECT idDocument FROM registry_encashment_data WHERE id_record=?)",
						new Object[]{documentId});
				database.database.delete("registry_encashment_data", "id_record=?", new String[]{documentId});
				ContentValues isEncashed = new ContentValues();
				isEncashed.put("is_encashed", 1);
				for (String paymentId : selected) {
					ContentValues values = new ContentValues();
					values.put("id_record", documentId);
					values.put("idDocument", paymentId);
					database.database.insertOrThrow("registry_encashment_data", null, values);
					database.database.update("payments", isEncashed, "id_payment=?", new String[]{paymentId});
				}
				for (String name : addedFiles) {
					ContentValues values = new ContentValues();
					values.put("id_record", documentId);
					values.put("image", name);
					database.database.insertOrThrow("registry_encashment_photo", null, values);
				}
				ContentValues header = new ContentValues();
				header.put("begin_date", AppUtils.formatDate(beginDate, "yyyy-MM-dd") + " 00:00");
				header.put("end_date", AppUtils.formatDate(endDate, "yyyy-MM-dd") + " 23:59");
				header.put("count", updateTotal());
				database.database.update(tableName, header, idColumn + "=?", new String[]{documentId});
				database.commitTransaction();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				AppUtils.logError("Error registry encashment: " + e.getMessage());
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
		tableName = "registry_encashment";
		idColumn = "id_record";
		dateColumn = "record_datetime";
	}

	@Override
	public void onBackPressed() {
		if (!reloadPending) {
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
		getMenuInflater().inflate(R.menu.remains_menu, menu);
		MenuItem menuItem = menu.findItem(R.id.itSaveRequest);
		if (menuItem != null) menuItem.setVisible(!readOnly);
		menuItem = menu.findItem(R.id.itCancelRequest);
		if (menuItem != null) menuItem.setVisible(!readOnly);
		menuItem = menu.findItem(R.id.itRefreshLocation);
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
		case R.id.itRefreshLocation:
			updateLocation();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
