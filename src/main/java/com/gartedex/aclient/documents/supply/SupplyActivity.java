/*
 * Edits a supply document for a customer and address: a header row in the supply table, product
 * lines in supply_data and serial links in serial_supply_data. Opening an existing document copies
 * its lines and serials into temp_supply_data and temp_serial_supply_data, while a new document
 * first gets a fresh header row. The in-memory items list is rebuilt from the temp table by
 * clearTaskUpdated, changed in onActivityResult, and written back to the temp table by
 * persistTempChanges. saveTask copies the items and temp serials into the permanent tables and
 * empties the temp tables, and saveDocument only empties them, also deleting the header when
 * unusedFlag is set. Each database access opens its own DatabaseHelper inside a block synchronized
 * on DatabaseHelper.class and closes it in finally.
 */
package com.gartedex.aclient.documents.supply;

import com.gartedex.aclient.StringHelper;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.ProductItem;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.documents.BaseDocumentActivity;


import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class SupplyActivity extends BaseDocumentActivity {
	
	//----------------------------
	boolean showStoragePrompt = false;
	/**
	 * Storage of the document; null or empty means none is chosen yet, and "0" is what
	 * loadStorages and showStorageName treat as no storage.
	 */
	String storageId;
	ListView itemList;
	TextView totalView;
	TextView storageView;
	/**
	 * Holds ProductItem objects only, because every loop here casts each element to ProductItem;
	 * filled from temp_supply_data by clearTaskUpdated.
	 */
	ArrayList items = new ArrayList();
	/**
	 * Index into items that onActivityResult reads when a quantity result comes back; -1 until a
	 * row is picked.
	 */
	int selectedPosition = -1;
	String urlicoId = "00000000-0000-0000-0000-000000000000";
	//----------------------------
	
	
	
	/**
	 * Сохраняет временные исправления (количество)
	 */
	final boolean persistTempChanges() {
		// Becomes true as soon as one item differs from its initialCount, so callers learn whether
		// anything was written.
		boolean ret = false;
		for (Object o : items) {
			ProductItem pi=(ProductItem)o;
			// Only rows whose count changed are written, so price or sum edits made without a
			// count change are not saved here.
			boolean isChanged=(pi.count!=pi.initialCount);
			if (!isChanged) {
				continue;
			}

			ContentValues values = new ContentValues();
			values.put("count", pi.count);
			values.put("price", pi.price);
			values.put("req_sum", pi.reqSum);
			BaseDatabase db = new DatabaseHelper(this);
			synchronized (DatabaseHelper.class) {
				try {
					db.openDefault();
					db.beginTransaction();
					// A count of -1 removes the temp row; otherwise an initialCount of -1 marks a
					// row that is not yet in the table, so it is inserted with its keys instead of
					// updated.
					if (pi.count == -1) {
						db.database.delete(
								"temp_supply_data",
								"id_record=? AND id_product=?",
								new String[] { documentId, pi.productId });
					} else {
						if (pi.initialCount == -1) {
							values.put("id_product", pi.productId);
							values.put("id_record", documentId);
							db.database.insert("temp_supply_data", null, values);
						} else {
							db.database.update(
									"temp_supply_data",
									values,
									"id_record=? AND id_product=?",
									new String[] { documentId, pi.productId });
						}
					}
					// Each changed item gets its own connection and transaction, so a failure on
					// one item is logged and the loop goes on with the next.
					db.commitTransaction();
				} catch (Exception exc) {
					Crashlytics.logException(exc);
					exc.printStackTrace();
				} finally {
					db.endTransaction();
					db.close();
				}
			}

			ret = true;
		}

		return ret;
	}

	/**
	 * Removes one product of this document from both temp tables in one transaction, so its
	 * quantity row and its serial links disappear together.
	 */
	void deleteProductRows(String productId) {
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				db.database.delete(
						"temp_supply_data",
						"id_record=? AND id_product=?",
						new String[] { documentId, productId });
				db.database.delete(
						"temp_serial_supply_data",
						"id_record=? AND id_product=?",
						new String[] {documentId, productId});
				db.commitTransaction();
			} catch (Exception exc) {
				Crashlytics.logException(exc);
				exc.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}
	
	/**
	 * Показывает подтверждение на удаление строки
	 * @param id идентификатор позиции
	 * @param name наименование позиции
	 */
	final void confirmItemDelete(final String id, final String name) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Удалить позицию \n'" + name + "'?");
		builder.setCancelable(true);
		// The confirm listener gets the product id; the dialog text only shows the name.
		builder.setPositiveButton("Да", new SupplyStorageConfirmListener(this,id));
		builder.setNegativeButton("Отмена", null);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/** Загружает список складов */
	private void loadStorages(boolean autoSelect) {
		// This local list shadows the items field and holds display names only; storageIds keeps
		// the matching ids at the same indexes.
		ArrayList items = new ArrayList();
		ArrayList storageIds = new ArrayList();
		BaseDatabase db = new DatabaseHelper(this);
		// Index into the filtered list, not a database id; it ends as the row matching the current
		// storageId, or else the first master storage.
		int selectedId = -1;
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				Cursor cursor = db.database.query("storage",
						new String[] { "id_storage", "name", "master",
								"visibility" }, null, null, null, null, null);
				int i = 0;

				while (cursor.moveToNext()) {
					String storageId = cursor.getString(0);
					CharSequence storageName = cursor.getString(1);
					// Rows with an empty id or name, or with visibility 0, are skipped and do not
					// take an index, so i stays aligned with storageIds.
					if (TextUtils.isEmpty(storageId)
							|| TextUtils.isEmpty(storageName)) {
						continue;
					}
					if (cursor.getInt(3) == 0) {
						continue;
					}

					int isMaster = cursor.getInt(2);
					// Master storages are shown bold with a "* " prefix.
					if (isMaster == 1) {
						storageName = Html.fromHtml("<b>* " + storageName
								+ "</b>");
					}
					storageIds.add(storageId);
					items.add(storageName);

					// Example: rows A (master) then B (current storage) give selectedId 0 at A,
					// then 1 at B because an exact match overrides the master choice; if no row
					// matches, the first master wins.
					if (storageId.equals(this.storageId)) {
						selectedId = i;
					} else if (selectedId == -1 && isMaster == 1) {
						selectedId = i;
					}
					i += 1;
				}
				cursor.close();
			} catch (Exception exc) {
				Crashlytics.logException(exc);
				exc.printStackTrace();
			} finally {
				db.close();
			}
		}

		// The automatic path changes storageId only when it is "0" or empty, so a storage already
		// taken from the customer is kept.
		if (autoSelect) {
			if (selectedId > -1
					&& ("0".equals(this.storageId) || TextUtils
							.isEmpty(this.storageId))) {
				this.storageId = (String) storageIds.get(selectedId);
			}

			// If nothing was picked, the first visible storage is used, or "0" when the list is
			// empty.
			if (TextUtils.isEmpty(this.storageId)) {
				this.storageId = (storageIds.size() > 0) ? (String) storageIds.get(0)
						: "0";
			}

			StringHelper.appendAndLog(StringHelper.builder("selected storage "), this.storageId, "SupplyActivity");
		} else {
			// The interactive path shows a toast and returns when no visible storage exists, so no
			// empty dialog appears.
			if (items.size() == 0) {
				Toast.makeText(this, "Склады не заданы!", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			items.trimToSize();
			CharSequence[] cs = new CharSequence[items.size()];
			cs = (CharSequence[]) items.toArray(cs);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Выбор склада");
			builder.setSingleChoiceItems(cs, selectedId,
					new SupplyStorageSelectListener(this,storageIds));
			builder.create().show();
		}
	}
	
	/** копирование сохраненной записи во временную */
	private void copyRecordToTemp() {
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				// Both temp tables are emptied for every document, not just this one, so only one
				// document can be edited through them at a time.
				db.database.delete("temp_supply_data", null, null);
				Cursor cursor = db.database.query("supply_data",
						new String[] { "*" }, "id_record=?",
						new String[] { documentId }, null, null, null);
				while (cursor.moveToNext()) {
					ContentValues values = new ContentValues();
					values.put("id_product",
							cursor.getString(cursor.getColumnIndex("id_product")));
					values.put("count", cursor.getFloat(cursor.getColumnIndex("count")));
					values.put("price", cursor.getFloat(cursor.getColumnIndex("price")));
					values.put("req_sum", cursor.getFloat(cursor.getColumnIndex("req_sum")));
					values.put("id_record", documentId);
					// insertOrThrow makes a bad row abort the whole copy, and endTransaction
					// without a commit then rolls back the deletes too.
					db.database.insertOrThrow("temp_supply_data", null, values);
				}
				cursor.close();
				// serials
				db.database.delete("temp_serial_supply_data", null, null);
				cursor = db.database.query("serial_supply_data",
						new String[] { "*" }, "id_record=?",
						new String[] { documentId }, null, null, null);
				while (cursor.moveToNext()) {
					ContentValues serialValues=new ContentValues();
					serialValues.put("id_serial", cursor.getString(cursor.getColumnIndex("id_serial")));
					serialValues.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
					serialValues.put("id_record", documentId);
					db.database.insertOrThrow("temp_serial_supply_data", null, serialValues);
				}
				cursor.close();
				
				db.commitTransaction();
			} catch (Exception exc) {
				Crashlytics.logException(exc);
				exc.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}
	
	/** Определяет склад по умолчанию для клиента */
	private String findCustomerStorageId() {
		String storageId = null;
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				Cursor cursor = db.database.query("customers",
						new String[] { "id_storage" }, "id_customer=?",
						new String[] { customerId }, null, null, null);
				if (cursor.moveToFirst()) {
					if (!cursor.isNull(0)) {
						String s = cursor.getString(0);
						// A stored all-zeros id or an empty string leaves the result null, the
						// same as a missing customer row, and createDocument then lets
						// loadStorages pick a storage.
						if (!"00000000-0000-0000-0000-000000000000".equals(s)
								&& !s.equals("")) {
							storageId = s;
						}
					}
				}
				cursor.close();
			} catch (Exception exc) {
				Crashlytics.logException(exc);
				exc.printStackTrace();
			} finally {
				db.close();
			}
		}
		return storageId;
	}

	/** Сохранение выбранного склада */
	final void saveStorageToRecord() {
		ContentValues values = new ContentValues();
		// Only the id_storage column of this document's header row is updated.
		values.put("id_storage", storageId);
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				db.database.update("supply", values, "id_record=?",
						new String[] { documentId });
				db.commitTransaction();
			} catch (Exception exc) {
				Crashlytics.logException(exc);
				exc.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/** Показ наименования склада */
	final void showStorageName() {
		String name = "Не задано";
		// Falls back to the "Не задано" label when storageId is null, "0", or has no row in the
		// storage table.
		if (storageId != null && !storageId.equals("0")) {
			BaseDatabase db = new DatabaseHelper(this);
			synchronized (DatabaseHelper.class) {
				try {
					db.openDefault();
					Cursor cursor = db.database.query("storage",
							new String[] { "*" }, "id_storage=?",
							new String[] { storageId }, null, null, null);
					if (cursor.moveToFirst()) {
						name = cursor.getString(cursor.getColumnIndex("name"));
					}
					cursor.close();
				} catch (Exception exc) {
					Crashlytics.logException(exc);
					exc.printStackTrace();
				} finally {
					db.close();
				}
			}
		}
		this.storageView.setText(name);
	}
	
	/** Пересчет итога по документу */
	final void updateTotalView() {
		double rowSum = 0.0D;
		for (Object o : items) {
			rowSum += ((ProductItem)o).reqSum;
		}
		String pat = AppPreferences.from(this).getFormatPattern("prefDecimalCount", 2);
		// Locale.US keeps the decimal separator a dot whatever the device locale; the digit count
		// comes from the prefDecimalCount preference, 2 by default.
		this.totalView.setText(String.format(Locale.US, pat, rowSum));
	}
	
	//========================================================================
	//Переопределения родительского класса

	@Override
	public void reloadDocument() {
		// Pending in-memory count changes are written to the temp table before the parent class
		// handles the reload.
		reloadPending=false;
		this.persistTempChanges();
		super.reloadDocument();
	}
	
	@Override
	protected void saveDocument() {
		// Discards the edits instead of saving them: both temp tables are cleared and the event is
		// logged as cancelled.
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				// With unusedFlag set, the header row inserted by createDocument is deleted too,
				// so an abandoned new document leaves no row behind.
				if (unusedFlag) {
					db.database.delete("supply", "id_record=?",
							new String[] { documentId });
				}
				db.database.delete("temp_supply_data", null, null);
				// удалить вр. таблицу серий
				db.database.delete("temp_serial_supply_data", null, null);
				db.commitTransaction();
				AppUtils.logEvent("Изменения отменены");
			} catch (Exception exc) {
				Crashlytics.logException(exc);
				exc.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}
	
	@Override
	protected boolean saveTask() {
		// The parent result is ignored; this method returns true only after its own transaction
		// commits.
		super.saveTask();
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("name", customerName);
				values.put("address", addressName);
				String loc = ((AClientApp) getApplication()).getLocationId();
				if (loc != null) values.put("id_location", loc);
				
				// The header req_sum is the sum of reqSum over the in-memory items, the same total
				// updateTotalView shows.
				double totalSum=0D;
				for (Object o : items) 
					totalSum +=((ProductItem)o).reqSum;
				values.put("req_sum", totalSum);
				db.database.update("supply", values, "id_record=?",
						new String[] { documentId });
				// Existing lines are deleted and rebuilt from items with fresh id_record_data
				// UUIDs, so lines are never updated in place.
				db.database.delete("supply_data", "id_record=?",
						new String[] { documentId });

				for (Object o2 : items) {
					ProductItem pi = (ProductItem) o2;
					String recordDataId = UUID.randomUUID().toString();
					ContentValues sup = new ContentValues();
					sup.put("id_record_data", recordDataId);
					sup.put("id_product", pi.productId);
					sup.put("count", pi.count);
					sup.put("price", pi.price);
					sup.put("req_sum", pi.reqSum);
					sup.put("id_record", documentId);
					db.database.insertOrThrow("supply_data", null, sup);
				}

				db.database.delete("temp_supply_data", null, null);
				// Перемещение серий
				db.database.delete("serial_supply_data", "id_record=?",
						new String[] { documentId });
				Cursor cursor = db.database.query("temp_serial_supply_data",
						new String[] { "*" }, "id_record=?",
						new String[] { documentId }, null, null, null);
				while (cursor.moveToNext()) {
					values.clear();
					values.put("id_serial",
							cursor.getString(cursor.getColumnIndex("id_serial")));
					values.put("id_product",
							cursor.getString(cursor.getColumnIndex("id_product")));
					values.put("id_record", documentId);
					db.database.insertOrThrow("serial_supply_data", null, values);
				}
				cursor.close();
				db.database.delete("temp_serial_supply_data", null, null);

				AppUtils.logEvent("Изменения сохранены");
				// The commit follows every insert and delete, so any exception before it rolls the
				// whole save back and the method returns false.
				db.commitTransaction();
				return true;
			} catch (Exception exc) {
				Crashlytics.logException(exc);
				exc.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		return false;
	}

	@Override
	protected void setupContent() {
		// Sets the inherited table, id column and date column names for this document type.
		tableName="supply";
		idColumn="id_record";
		dateColumn="record_datetime";
		
	}
	
	@Override
	protected boolean createDocument() {
		boolean autoSet = AppPreferences.from(this).getBoolean(
				"prefAutosetOnSend", false);
		// The customer's default storage is tried first; loadStorages(true) then fills in a
		// storage if none was found.
		storageId = findCustomerStorageId();
		loadStorages(true);
		documentId = UUID.randomUUID().toString();
		ContentValues values = new ContentValues();
		values.put("id_record", documentId);
		values.put("id_address", addressId);
		values.put("id_customer", customerId);
		values.put("id_storage", storageId);
		String status;
		// With prefAutosetOnSend on, the new document is flagged to_send=1 and gets status "(На
		// отправку)"; otherwise it gets "(В работе)" and no to_send value.
		if (autoSet) {
			values.put("to_send", 1);
			status = "(На отправку)";
		} else {
			status = "(В работе)";
		}
		values.put("status", status);
		
		values.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
		
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				db.database.insert("supply", null, values);
				db.commitTransaction();
			} catch (Exception exc) {
				Crashlytics.logException(exc);
				exc.printStackTrace();
				// Returning false here makes onCreate finish the activity.
				return false;
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		this.updateLocation();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		StringHelper.logValue("requestCode ", requestCode, " resultCode ",
				resultCode, "SupplyActivity");
		
		switch (resultCode) {
		case 101:
			// Result code 101 only rereads the items from the temp table and marks a reload as
			// pending.
			reloadPending=true;
			this.clearTaskUpdated();
			break;
		case 1000: // выбор количества номенклатуры
			// selectedPosition must still point at the row the quantity was chosen for, since the
			// result comes back for that item.
			ProductItem pi = (ProductItem) items.get(selectedPosition);
			float count = data.getFloatExtra("count", 0);
			// A positive count only changes the in-memory item, and persistTempChanges writes it
			// later. Zero or a negative count first writes the other edits, then removes the
			// product from both temp tables and rebuilds the list.
			if (count > 0) {
				float price = data.getFloatExtra("price", 0);
				float sum = data.getFloatExtra("req_sum", 0);
				pi.count = count;
				pi.price = price;
				pi.reqSum = sum;
				pi.release();
			} else {
				persistTempChanges();
				deleteProductRows(pi.productId);
				this.clearTaskUpdated();
			}
			// Set in both branches, so onBackPressed will ask whether to save.
			reloadPending=true;
		}
		
		// Runs for every result code, including unhandled ones.
		this.updateTotalView();
	}
	
	/** обработчик нажатия кнопки "Назад" устройства */
	@Override
	public void onBackPressed() {
		// Because of && evaluation, persistTempChanges runs only when no reload is pending; the
		// activity closes at once only if nothing changed.
		if (!reloadPending && !persistTempChanges()) {
			saveAndFinish();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Сохранить изменения в документе?");
		builder.setCancelable(true);
		// "Да" gets the dismiss listener and "Нет" the confirm listener; "Отмена" just closes the
		// dialog.
		builder.setPositiveButton("Да", new SupplyDismissDialogListener(this));
		builder.setNeutralButton("Нет", new SupplyConfirmDialogListener(this));
		builder.setNegativeButton("Отмена", null);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supply_view);
		this.itemList = ((ListView) findViewById(R.id.lvSelectedItem));
		ImageButton btnChoice = (ImageButton) this.findViewById(R.id.btnChoice);
		this.totalView = ((TextView) this.findViewById(R.id.tvSummTotal));
		this.storageView = ((TextView) this.findViewById(R.id.tvStorageLabel));

		// загружаем параметры настроек
		AppPreferences sp = AppPreferences.from(this);
		showStoragePrompt = sp.getBoolean("prefShowSelectStorage", false);

		// A null id or the all-zeros id string both lead to creating a new header row.
		if (this.documentId == null
				|| "00000000-0000-0000-0000-000000000000".equals(this.documentId)) {
			this.unusedFlag = true;
			boolean createOk = createDocument();
			if (!createOk) {
				finish();
				return;
			}
			if (showStoragePrompt) {
				// Storages load here in interactive mode, so the choice dialog opens right after
				// creation.
				loadStorages(false);
			}
		} else {
			BaseDatabase db = new DatabaseHelper(this);
			synchronized (DatabaseHelper.class) {
				try {
					db.openDefault();
					Cursor cursor = db.database.query("supply",
							new String[] { "*" }, "id_record=?",
							new String[] { documentId }, null, null, null);
					if (cursor.moveToFirst()) {
						this.customerId = cursor.getString(cursor
								.getColumnIndex("id_customer"));
						this.addressId = cursor.getString(cursor
								.getColumnIndex("id_address"));
						this.customerName = cursor.getString(cursor.getColumnIndex("name"));
						this.addressName = cursor.getString(cursor.getColumnIndex("address"));
						this.storageId = cursor.getString(cursor.getColumnIndex("id_storage"));
						String status = cursor.getString(cursor.getColumnIndex("status"));
						// readOnly ends false as soon as the status equals one of statusSuffixes;
						// if none matches, it keeps the value from the last comparison, which is
						// true.
						String[] statuses = DocumentLabels.statusSuffixes;
						// документ редактируется, только если его статус есть в списке
						for (String d : statuses) {
							readOnly = !d.equals(status);
							if (!readOnly) {
								break;
							}
						}
					}
					cursor.close();
				} catch (Exception exc) {
					Crashlytics.logException(exc);
					exc.printStackTrace();
				} finally {
					db.close();
				}
			}
			// читаем эти данные в новую временную таблицу для редактирования
			copyRecordToTemp();
		}

		// Items are loaded only after the temp table is filled, whether by copyRecordToTemp or by
		// a new, empty document.
		clearTaskUpdated();
		updateTotalView();
		showStorageName();
		AppUtils.logEvent((this.unusedFlag ? "Новая заявка поступление: "
				: "Редактирование заявки поступление: ")
				+ this.customerName + " " + this.addressName);
		
		btnChoice.setOnClickListener(new SupplyCategoryListener(this));
		// Editable documents get long-click and click handlers for the items; read-only ones only
		// open serials on click.
		if (!readOnly) {
			itemList
			.setOnItemLongClickListener(new SupplyItemLongClickListener(
					this));
			itemList
			.setOnItemClickListener(new SupplyItemClickListener(this));
		} else {
			itemList
			.setOnItemClickListener(new SupplySerialsOpenListener(this));
		}

		btnChoice.setVisibility((this.readOnly) ? View.GONE : View.VISIBLE);
	}
	
	// ЭЛЕМЕНТЫ МЕНЮ =============================================
	/** отображение меню */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.supply_menu, menu);
		MenuItem item = menu.findItem(R.id.itSaveRequest);
		if (item != null) {
			// Save, cancel, location refresh and storage menu items show only for editable
			// documents.
			item.setVisible(!this.readOnly);
		}
		item = menu.findItem(R.id.itCancelRequest);
		if (item != null) {
			item.setVisible(!readOnly);
		}
		item = menu.findItem(R.id.itRefreshLocation);
		if (item != null) {
			item.setVisible(!readOnly);
		}
		item = menu.findItem(R.id.itStorage);
		if (item != null) {
			item.setVisible(!readOnly);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/** обработчик выбора меню */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itCancelRequest:
			// The cancel item goes through the same saveAndFinish path that onBackPressed uses
			// when nothing changed.
			saveAndFinish();
			return true;
		case R.id.itRefreshLocation:
			updateLocation();
			return true;
		case R.id.itSaveRequest:
			// The save item calls reloadDocument, which first writes pending counts to the temp
			// table.
			reloadDocument();
			return true;
		case R.id.itStorage:
			this.loadStorages(false);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	//============================================================
	/**
	 * Обновление списка товаров по задаче
	 */
	protected void clearTaskUpdated() {
		// The list is cleared before the query, so a failed read leaves an empty list instead of
		// stale rows.
		this.items.clear();
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				// LEFT JOIN keeps temp rows whose product is missing from products, and their
				// name, type and color come back null.
				Cursor cursor = db.database
						.rawQuery(
								"SELECT temp_supply_data.*, products.name AS name, products.product_type AS product_type, products.color as color FROM temp_supply_data LEFT JOIN products ON products.id_product = temp_supply_data.id_product WHERE temp_supply_data.id_record=?",
								new String[] { documentId });
				while (cursor.moveToNext()) {
					ProductItem nomInTask = new ProductItem(this);
					nomInTask.loadFromCursor(cursor);
					this.items.add(nomInTask);
				}
				cursor.close();
			} catch (Exception exc) {
				Crashlytics.logException(exc);
				exc.printStackTrace();
			} finally {
				db.close();
			}
		}

		// A new adapter is set on every call, so the ListView always shows the list just reloaded.
		ItemListAdapter adapter = new ItemListAdapter(this, this.items);
		this.itemList.setAdapter(adapter);
	}
}
