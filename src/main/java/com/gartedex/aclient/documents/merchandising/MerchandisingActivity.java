package com.gartedex.aclient.documents.merchandising;

import com.crashlytics.android.Crashlytics;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.MerchandisingItem;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.documents.BaseDocumentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * Merchandising check (merchandising): for each product of the customer's contract the planned and
 * the actual count (merchandising_data), and photos of the shelf (merchandising_photo).
 */
public class MerchandisingActivity extends BaseDocumentActivity {

	final ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListView listView;
	Button contractButton;
	Button photoButton;
	String contractId;
	final ArrayList<String> contractIds = new ArrayList<String>();
	final ArrayList<String> contractNames = new ArrayList<String>();
	boolean changed = false;
	int storedPhotos = 0;
	/** Photos taken on this screen; they join merchandising_photo on save. */
	final ArrayList<String> newPhotos = new ArrayList<String>();
	String pendingImageName;

	@Override
	protected void setupContent() {
		tableName = "merchandising";
		idColumn = "id_record";
		dateColumn = "record_datetime";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchandising_view);

		listView = (ListView) findViewById(R.id.lvSelected);
		contractButton = (Button) findViewById(R.id.btnContract);
		photoButton = (Button) findViewById(R.id.btnPhoto);

		if (documentId == null || emptyDocumentId.equals(documentId)) {
			unusedFlag = true;
			if (!createDocument()) {
				finish();
				return;
			}
		} else {
			loadHeader();
		}
		loadContracts();
		if (contractId == null && contractIds.size() == 1)
			contractId = contractIds.get(0);
		showContract();
		loadItems();
		updatePhotoButton();

		if (!readOnly) {
			contractButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showContractDialog();
				}
			});
			photoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (requestCameraPermission())
						takePhoto();
				}
			});
			if (contractId == null && contractIds.size() > 1)
				showContractDialog();
		} else {
			photoButton.setEnabled(false);
		}

		AppUtils.log((unusedFlag ? "Новый мерчандайзинг: " : "Редактирование мерчандайзинга: ") + customerName + " " + addressName);
	}

	private void loadHeader() {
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
					contractId = c.getString(c.getColumnIndex("id_contract"));
					String currentStatus = c.getString(c.getColumnIndex("status"));
					for (String status : DocumentLabels.statusSuffixes) {
						readOnly = !status.equals(currentStatus);
						if (!readOnly)
							break;
					}
				}
				c.close();
				c = db.database.rawQuery("SELECT COUNT(*) FROM merchandising_photo WHERE id_record=?", new String[]{documentId});
				if (c.moveToFirst())
					storedPhotos = c.getInt(0);
				c.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}

	/** The contracts of the customer, for this address or for all of its addresses. */
	private void loadContracts() {
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				Cursor c = db.database.query("client_contracts", new String[]{"id_contract", "name"},
						"id_customer=? AND (id_address=? OR id_address IS NULL OR id_address='')",
						new String[]{customerId == null ? "" : customerId, addressId == null ? "" : addressId}, null, null, "name");
				while (c.moveToNext()) {
					contractIds.add(c.getString(0));
					contractNames.add(c.getString(1));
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

	private void showContract() {
		int i = contractIds.indexOf(contractId);
		contractButton.setText(i >= 0 ? "Договор: " + contractNames.get(i) : "Договор не выбран");
	}

	final void showContractDialog() {
		if (contractIds.isEmpty()) {
			Toast.makeText(this, "У клиента нет договоров", Toast.LENGTH_SHORT).show();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Выберите договор");
		builder.setItems(contractNames.toArray(new String[contractNames.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (contractIds.get(which).equals(contractId))
					return;
				contractId = contractIds.get(which);
				changed = true;
				showContract();
				loadItems();
			}
		});
		builder.show();
	}

	/**
	 * The products of the contract (all products when there is none) with the stored counts; a
	 * sent document lists its stored lines only.
	 */
	final void loadItems() {
		items.clear();
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				String fields = "SELECT products.id_product AS id_product, products.name AS name, products.color AS color, "
						+ "merchandising_data.count_first AS count_first, merchandising_data.count_second AS count_second ";
				Cursor c;
				if (readOnly) {
					c = db.database.rawQuery(fields + "FROM merchandising_data JOIN products ON products.id_product=merchandising_data.id_product "
							+ "WHERE merchandising_data.id_record=? ORDER BY products.name", new String[]{documentId});
				} else if (contractId != null) {
					c = db.database.rawQuery(fields + "FROM contracts_product JOIN products ON products.id_product=contracts_product.id_product "
							+ "LEFT JOIN merchandising_data ON merchandising_data.id_product=products.id_product AND merchandising_data.id_record=? "
							+ "WHERE contracts_product.id_contract=? ORDER BY products.name", new String[]{documentId, contractId});
				} else {
					c = db.database.rawQuery(fields + "FROM products LEFT JOIN merchandising_data ON merchandising_data.id_product=products.id_product "
							+ "AND merchandising_data.id_record=? ORDER BY products.name", new String[]{documentId});
				}
				View.OnClickListener firstListener = new CountClickListener(this, true);
				View.OnClickListener secondListener = new CountClickListener(this, false);
				while (c.moveToNext()) {
					MerchandisingItem item = new MerchandisingItem(this);
					item.loadFromCursor(c);
					item.position = items.size();
					item.readOnly = readOnly;
					item.firstClickListener = firstListener;
					item.secondClickListener = secondListener;
					items.add(item);
				}
				c.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		listView.setAdapter(new ItemListAdapter(this, items));
	}

	/** Asks for the planned (first) or actual count of the row at position. */
	final void showCountDialog(int position, final boolean first) {
		final MerchandisingItem item = (MerchandisingItem) items.get(position);
		double count = first ? item.countFirst : item.countSecond;
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		input.setText(count > 0 ? String.format(Locale.US, "%2.2f", count) : "");
		input.selectAll();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(item.productName);
		builder.setMessage(first ? "Введите количество по плану" : "Введите количество по факту");
		builder.setView(input);
		builder.setPositiveButton("Ок", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = input.getText().toString().replace(',', '.');
				try {
					double value = text.length() == 0 ? 0 : Double.parseDouble(text);
					if (first)
						item.countFirst = value;
					else
						item.countSecond = value;
					changed = true;
					item.release();
				} catch (Exception e) {
					Toast.makeText(MerchandisingActivity.this, "Неверно введено значение!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton("Отмена", null);
		builder.show();
	}

	private void updatePhotoButton() {
		int count = storedPhotos + newPhotos.size();
		photoButton.setText(count > 0 ? "Фото (" + count + ")" : "Фото");
	}

	@Override
	protected void onCameraPermissionGranted() {
		takePhoto();
	}

	/** Starts the camera; the picture goes to param_files under a new "mr_" name. */
	final void takePhoto() {
		pendingImageName = "mr_" + UUID.randomUUID().toString() + ".jpg";
		AppUtils.ensureDirectory(AppUtils.getFilePath("param_files/"));
		File file = new File(AppUtils.getFilePath("param_files/" + pendingImageName));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName(), file));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			startActivityForResult(intent, 2);
		} catch (Exception e) {
			com.crashlytics.android.Crashlytics.logException(e);
			Toast.makeText(this, "Камера недоступна", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2 && resultCode == RESULT_OK && pendingImageName != null) {
			newPhotos.add(pendingImageName);
			pendingImageName = null;
			updatePhotoButton();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Discards: new photos are deleted, and a document made on this screen loses its header. */
	@Override
	protected void saveDocument() {
		for (String name : newPhotos) {
			File file = new File(AppUtils.getFilePath("param_files/" + name));
			if (file.exists())
				file.delete();
		}
		newPhotos.clear();
		if (!unusedFlag)
			return;
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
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
				cv.put("id_contract", contractId);
				db.database.update(tableName, cv, idColumn + "=?", new String[]{documentId});
				// Lines are rewritten; a product with neither count leaves no line.
				db.database.delete("merchandising_data", "id_record=?", new String[]{documentId});
				for (ListItem li : items) {
					MerchandisingItem item = (MerchandisingItem) li;
					if (item.countFirst > 0 || item.countSecond > 0) {
						cv = new ContentValues();
						cv.put("id_record", documentId);
						cv.put("id_product", item.productId);
						cv.put("count_first", item.countFirst);
						cv.put("count_second", item.countSecond);
						db.database.insertOrThrow("merchandising_data", null, cv);
					}
				}
				for (String name : newPhotos) {
					cv = new ContentValues();
					cv.put("id_record", documentId);
					cv.put("image", name);
					cv.put("type", 0);
					db.database.insertOrThrow("merchandising_photo", null, cv);
				}
				db.commitTransaction();
				storedPhotos += newPhotos.size();
				newPhotos.clear();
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
		if (!changed && newPhotos.isEmpty()) {
			saveAndFinish();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Сохранить изменения в документе?");
		builder.setCancelable(true);
		builder.setPositiveButton("Да", new SaveChangesClickListener(this));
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
		MenuItem saveItem = menu.findItem(R.id.itSaveRequest);
		if (saveItem != null)
			saveItem.setVisible(!readOnly);
		MenuItem cancelItem = menu.findItem(R.id.itCancelRequest);
		if (cancelItem != null)
			cancelItem.setVisible(!readOnly);
		MenuItem refreshLocationItem = menu.findItem(R.id.itRefreshLocation);
		if (refreshLocationItem != null)
			refreshLocationItem.setVisible(!readOnly);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itSaveRequest: reloadDocument(); return true;
		case R.id.itCancelRequest: saveAndFinish(); return true;
		case R.id.itRefreshLocation: updateLocation(); return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
