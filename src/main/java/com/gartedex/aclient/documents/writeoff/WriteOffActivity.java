/*
 * Edits a write-off document and its product lines, keeping the lines in the working table
 * temp_writeoff_data while the screen is open. onCreate either reads an existing writeoff row and
 * copies its writeoff_data lines into the working table, or inserts a new writeoff row. It then
 * resolves the customer's storage and names and fills the list from the working table. Quantity
 * edits in the list reach the working table through saveItemChanges. saveRecord replaces
 * writeoff_data with the working lines in one transaction, while cancelRecord throws them away.
 * The base activity drives saving through reloadDocument and saveTask, and the back button, the
 * menu and the dialogs all lead into these paths.
 */
package com.gartedex.aclient.documents.writeoff;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.QuantityItem;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.documents.BaseDocumentActivity;

public class WriteOffActivity extends BaseDocumentActivity
{
	/**
	 * Sentinel compared with recordId in onCreate and with the customer's storage id in
	 * loadCustomerInfo; a match counts as no id.
	 */
	String emptyId = "00000000-0000-0000-0000-000000000000";

	/**
	 * Key of the writeoff row, used by every query on writeoff, writeoff_data and
	 * temp_writeoff_data; comes from documentId, or from a fresh UUID for a new document.
	 */
	String recordId;
	String urlicoId = "00000000-0000-0000-0000-000000000000";
	/**
	 * Bound as the first parameter of the storage_count subquery; stays "0" until loadCustomerInfo
	 * finds a usable storage for the customer, and keeps its last value otherwise.
	 */
	String storageId = "0";

	TextView clientView;
	TextView addressView;

	ListView selectedList;

	/**
	 * Set only when onCreate inserted the writeoff row itself; cancelRecord then deletes that row.
	 */
	boolean isNew = false;
	
	/**
	 * Set when a called activity returns result 101 and cleared by the save menu item; while set,
	 * back asks to save even if no list line changed.
	 */
	boolean confirmed = false;

	/**
	 * Result of the last saveRecord, returned by saveTask; reset at its start, so a failed save
	 * leaves it false.
	 */
	private boolean recordSaved = false;

	/**************************************************************************/

	final ArrayList items = new ArrayList<QuantityItem>();

	/**************************************************************************/

	final void reloadItems ()
	{   items.clear ();

		// The items list is cleared before the query, so repeated reloads rebuild the list rather
		// than append to it.
		final DatabaseHelper dbHelper = new DatabaseHelper (this);
		dbHelper.open ();

		try
		{   // --- выбранный остаток -----------------------------------------

			// Each working line is joined with its product for name and color; storage_count sums
			// series.count for that product in storageId and is NULL when no series row matches.
			// The LEFT JOIN keeps lines whose product row is missing, with null name and color.
			String where = ""
			+ "SELECT"
			+ "	temp_writeoff_data.*,"
			+ "	products.name as name,"
			+ "	(SELECT SUM(series.count) FROM series WHERE series.id_product=products.id_product AND series.id_storage=?) as storage_count,"
			+ "	products.color as color"
			+ " FROM temp_writeoff_data"
			+ " LEFT JOIN products on products.id_product = temp_writeoff_data.id_product"
			+ " WHERE temp_writeoff_data.id_record=?";

			Cursor selectedCursor = dbHelper.db.rawQuery (where, new String[] { storageId, recordId });

			while (selectedCursor.moveToNext ())
			{
				QuantityItem item = new QuantityItem (WriteOffActivity.this);
				// Set before loading, so a read-only document shows its lines without edit
				// buttons.
				item.hideButtons = readOnly;
				item.loadFromCursor (selectedCursor);
				items.add (item);
			}

			selectedCursor.close ();
		}

		catch (Exception e)
		{
			// Errors are only printed; items keeps the rows read before the failure, and the
			// adapter below is still set.
			e.printStackTrace ();
		}

		finally
		{
			dbHelper.close ();
		}

		// A new adapter is built on each reload over the same items list.
		ItemListAdapter selectedAdapter = new ItemListAdapter (WriteOffActivity.this, items);
		selectedList.setAdapter (selectedAdapter);
	}

	/**************************************************************************/
	//удаляет позицию из временной таблицы документа
	static void deleteItem (WriteOffActivity activity, String productId)
	{
		// Removes one product line of this document from the working table only; the list on
		// screen is not refreshed here.
		DatabaseHelper dbHelper = new DatabaseHelper (activity);
		dbHelper.open ();
		dbHelper.db.beginTransaction ();

		try
		{
			// Matches on both record and product; when nothing matches, nothing is deleted and the
			// transaction still commits.
			dbHelper.db.delete ("temp_writeoff_data", "id_record=? AND id_product=?", new String[] { activity.recordId, productId });
			dbHelper.db.setTransactionSuccessful ();
		}

		catch (Exception e)
		{
			e.printStackTrace ();
		}

		finally
		{
			dbHelper.db.endTransaction ();
			dbHelper.close ();
		}
	}

	/**************************************************************************/
	//запрашивает подтверждение на удаление позиции
	static void confirmDeleteItem (WriteOffActivity activity, String productId, String productName)
	{
		AlertDialog.Builder ad;
		ad = new AlertDialog.Builder (activity);
		// Yes hands the activity and productId to ConfirmClickListener; Cancel has no listener and
		// just closes the dialog.
		ad.setMessage ("Удалить позицию \n'" + productName + "'?");
		ad.setCancelable (true);
		ad.setPositiveButton ("Да", new ConfirmClickListener (activity, productId));
		ad.setNegativeButton ("Отмена", null);
		ad.create ().show ();
	}

	/**************************************************************************/

	final void updateHeader (DatabaseHelper db)
	{
		// Writes the customer and address ids and names to the header row, using a helper the
		// caller has already opened and must close. There is no catch, so an exception ends the
		// transaction uncommitted and reaches the caller.
		ContentValues values;

		values = new ContentValues ();
		values.put ("id_customer", customerId);
		values.put ("id_address", addressId);
		values.put ("name", customerName);
		values.put ("address", addressName);

		db.db.beginTransaction ();

		try
		{
			db.db.update ("writeoff", values, "id_record=?", new String[] { recordId });
			db.db.setTransactionSuccessful ();
		}

		finally
		{
			db.db.endTransaction ();
		}
	}

	/**************************************************************************/

	final void loadCustomerInfo ()
	{
		final DatabaseHelper dbHelper = new DatabaseHelper (this);
		dbHelper.open ();

		// --- получаем код склада ---------------------------------------

		Cursor cursor  = dbHelper.db.query ("customers",
				new String[] { "id_storage" },
				"id_customer = ?",
				new String[] { customerId },
				null, null, null);

            // A missing customer row, a null value, an empty string or the emptyId sentinel leaves
            // storageId unchanged, so switching to a customer without a storage keeps the previous
            // one.
            if (cursor.moveToFirst ())
            {
                if (!cursor.isNull (0))
                {   String s = cursor.getString (0);
                    if (!emptyId.equals (s) && !s.equals (""))
                        storageId = s;
                }
            }

		cursor.close ();

		// --- наименование клиента --------------------------------------

		if (customerName == null)
		{
			// Names are looked up only when null, so names already read from the writeoff row in
			// onCreate win; a missing row gives the "[НЕ НАЙДЕН]" placeholder.
			cursor  = dbHelper.db.query ("customers",
					new String[] { "name" },
					"id_customer = ?",
					new String[] { customerId },
					null, null, null);

				customerName = cursor.moveToFirst () ? cursor.getString (0) : "[НЕ НАЙДЕН]";
			cursor.close ();
		}

		// --- адрес клиента ---------------------------------------------

		if (addressName == null)
		{
			cursor  = dbHelper.db.query ("address",
					new String[] { "address" },
					"id_address = ?",
					new String[] { addressId },
					null, null, null);

			addressName = cursor.moveToFirst () ? cursor.getString (0) : "[НЕ НАЙДЕН]";
			cursor.close ();
		}

		dbHelper.close ();

		clientView .setText (customerName);
		addressView.setText (addressName);
	}

	/**************************************************************************/
	//копирует записи из writeoff_data в ему же созданный аналог  - temp_writeoff_data
	private void copyRecordToTemp() {
		//получили БД для работы
		DatabaseHelper dbh = new DatabaseHelper(this);
		// The whole working table is cleared, not just this record's rows, so it holds only one
		// document's lines at a time. Only id_product and count are copied; line ids are not kept,
		// because saveRecord generates new ones.
		dbh.open();
		try {
			dbh.db.beginTransaction();
			try {
				//очистили таблицу временных записей
				dbh.db.delete("temp_writeoff_data", null, null);

				//скопировали записи из writeoff_data
				// которые относятся к рассматриваемому документу
				Cursor cursor = dbh.db.query("writeoff_data",
						new String[] { "*" },
						"id_record=?",
						new String[] { recordId },
						null, null, null);
				while (cursor.moveToNext()) {
					ContentValues values = new ContentValues();
					values.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
					values.put("count", cursor.getFloat(cursor.getColumnIndex("count")));
					values.put("id_record", recordId);
					dbh.db.insertOrThrow("temp_writeoff_data", null, values);
				}
				cursor.close();
				dbh.db.setTransactionSuccessful();
			} catch (Exception e) {
				// A failure rolls back both the clear and the copied rows, because success is
				// never marked.
				e.printStackTrace();
			} finally {
				dbh.db.endTransaction();
			}

		} finally {
			//закрыли базу
			dbh.close();
		}

	}

	/**************************************************************************/
	//сохраняет документ
	final void saveRecord() {
		//получли базу
		recordSaved = false;
		// Header update, removal of the old lines, copy of the working lines and clearing of the
		// working table all run in one transaction. Deleting before inserting means the lines are
		// replaced, not merged; any insertOrThrow failure rolls back every step.
		DatabaseHelper dbHelper = new DatabaseHelper(WriteOffActivity.this);
		dbHelper.open();
		dbHelper.db.beginTransaction();
		try {
			//обновили запись в таблице writeoff
			ContentValues values = new ContentValues();
			values.put("name", customerName);
			values.put("address", addressName);
			// The location is written again on every save when known; it is kept when location is off.
			String locationId = ((AClientApp)getApplication()).getLocationId();
			if (locationId != null) values.put("id_location", locationId);
			dbHelper.db.update("writeoff", values, "id_record=?", new String[] { recordId });

			//удалили все записи относящиеся к ней в writeoff_data
			dbHelper.db.delete("writeoff_data", "id_record=?", new String[] { recordId });

			//скопировали записи из таблицы временных изменений (в которых теперь находится
			// актуальная информация
			Cursor cursor = dbHelper.db.query("temp_writeoff_data",
					new String[] { "*" },
					"id_record=?",
					new String[] { recordId },
					null, null, null);

			while (cursor.moveToNext()) {
				// A fresh line id is generated on every save, so the ids in writeoff_data change
				// each time the document is saved.
				String recordDataId = UUID.randomUUID().toString();
				ContentValues values1 = new ContentValues();
				values1.put("id_record_data", recordDataId);
				values1.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
				values1.put("count", cursor.getFloat(cursor.getColumnIndex("count")));
				values1.put("id_record", recordId);
				dbHelper.db.insertOrThrow("writeoff_data", null, values1);
			}
			cursor.close();

			//очищаем временную таблицу
			dbHelper.db.delete("temp_writeoff_data", null, null);

			AppUtils.log("Изменения сохранены");
			dbHelper.db.setTransactionSuccessful();
			// Reached only after commit is marked: if the second insert throws, writeoff_data
			// keeps its earlier lines and recordSaved stays false.
			recordSaved = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.db.endTransaction();
			dbHelper.close();
		}
	}

	/**************************************************************************/
	//отменяет изменения документ
	final void cancelRecord() {
		//получаем базу
		DatabaseHelper dbHelper = new DatabaseHelper(WriteOffActivity.this);
		// writeoff_data is never touched here, so an existing document keeps its last saved lines,
		// while the whole working table is cleared.
		dbHelper.open();
		dbHelper.db.beginTransaction();
		try {
			//если документ был создан в этой сессии
			if (isNew) {
				//удаляем его
				dbHelper.db.delete("writeoff", "id_record=?", new String[] { recordId });
			}
			//очищаем временную таблицу
			dbHelper.db.delete("temp_writeoff_data", null, null);
			dbHelper.db.setTransactionSuccessful();
			AppUtils.log("Изменения отменены");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.db.endTransaction();
			dbHelper.close();
		}
	}

	/**************************************************************************/
	//сохраняет изменения по всем товарам в документе
	//возвращает признак того, были ли в списке измененные строки
	final boolean saveItemChanges ()
	{   boolean isItemsEmpty = false;

		// Only changed items are written, each in its own transaction. An item whose count equals
		// unsetValue is deleted; one whose originalCount equals unsetValue is inserted; any other
		// is updated. Example: originally unset and now 3 gives an insert with count 3. The return
		// value is true when at least one item changed, whether or not its write succeeded.
		for (ListItem listItem : (ArrayList<ListItem>) items)
		{
			final QuantityItem item = (QuantityItem) listItem;
			if (!item.isChanged ())
				continue;
			ContentValues values = new ContentValues();
			values.put("count", item.count);

			//получаем базу
			DatabaseHelper db = new DatabaseHelper(WriteOffActivity.this);
			db.open();
			db.db.beginTransaction();
			try {
				//если итоговое количество пустое - удаляем запись
				if (item.count == item.unsetValue) {
					db.db.delete("temp_writeoff_data", "id_record=? AND id_product=?",
							new String[]{recordId, item.productId});
				} else {

					//если исходное количество 0 - то вставка
					if (item.originalCount == item.unsetValue) {
						values.put("id_product", item.productId);
						values.put("id_record", recordId);
						// SQLiteDatabase.insert reports failure by returning -1 rather than
						// throwing, so a failed insert still commits the transaction.
						db.db.insert("temp_writeoff_data", null, values);
					} else {//иначе обновление
						db.db.update("temp_writeoff_data", values, "id_record=? AND id_product=?"
								, new String[]{recordId, item.productId});
					}
				}
				db.db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.db.endTransaction();
				db.close();
			}
			isItemsEmpty = true;
		}
		return isItemsEmpty;
	}

	/**
	 * With location off it only shows a toast and writes nothing; otherwise it stores the location
	 * id on the header row. There is no catch, so an update error rolls back and propagates to the
	 * caller.
	 */
	private void saveLocation() {
		//получаем координаты от приложения
		String geoLocation = ((AClientApp) getApplication()).getLocationId();
		if (geoLocation == null) {
			Toast.makeText(this, "Определение координат выключено", Toast.LENGTH_SHORT).show();
		} else {
			//если координаты получены - записываем их в БД для обмена
			ContentValues values = new ContentValues();
			values.put("id_location", geoLocation);

			DatabaseHelper dbHelper = new DatabaseHelper(WriteOffActivity.this);
			dbHelper.open();
			dbHelper.db.beginTransaction();
			try {
				//обновляем запись, в которой хранится информация о документе
				dbHelper.db.update("writeoff", values, "id_record=?", new String[] { recordId });
				dbHelper.db.setTransactionSuccessful();
			} finally {
				dbHelper.db.endTransaction();
				dbHelper.close();
			}
			Toast.makeText(this, "Координаты обновлены",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**************************************************************************/
	//срабатывает после возврата из вызванной активити
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		Log.v ("WriteOffActivity", "requestCode " + requestCode + " resultCode " + resultCode);
		// This switches on resultCode, not requestCode, so any activity returning 101 triggers a
		// reload; the return from the extra parameters (request 2) saves the document.
		if (requestCode == 2) reloadDocument ();
		switch (resultCode)
		{
		case 101:
			// Set so that back asks to save; the list is then rebuilt from the working table.
			confirmed = true;
			reloadItems ();
			break;
		}

		super.onActivityResult (requestCode, resultCode, data);
	}

	/**************************************************************************/
	//обработчик нажатия кнопки "назад"
	@Override
	public void onBackPressed()
	{
		// When confirmed is already true, saveItemChanges is skipped here; otherwise the call both
		// tests for changed lines and writes them to the working table. Yes goes to
		// ReloadClickListener, No to DiscardOnBackListener2, and Cancel stays on the screen.
		if (confirmed || saveItemChanges ())
		{
			AlertDialog.Builder ad;
			ad = new AlertDialog.Builder (this);
			ad.setMessage ("Сохранить изменения в документе?");
			ad.setCancelable (true);
			ad.setPositiveButton ("Да", new ReloadClickListener (this));
			ad.setNeutralButton  ("Нет", new DiscardOnBackListener2 (this));
			ad.setNegativeButton ("Отмена", null);
			ad.create ().show ();
		}
		else
		{
			// With nothing to save, the working table is cleared, along with the header row of a
			// document created in this session.
			cancelRecord();
			finish ();
		}
	}

	/**************************************************************************/
	//срабатывает на сосоздание активити
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super   .onCreate      (savedInstanceState);
		setContentView (R.layout.writeoff_view);

		recordId   = documentId;

		clientView  = ((TextView) findViewById (R.id.tvWrViewClient));
		addressView = ((TextView) findViewById (R.id.tvWrViewAddress));

		selectedList = (ListView) findViewById (R.id.lvWriteoffSelected);

		final ImageButton choiceButton   = (ImageButton) this.findViewById (R.id.btnWriteChoice);
		final ImageButton customerButton = (ImageButton) this.findViewById (R.id.ibEditCustomer);
		final ImageButton addressButton  = (ImageButton) this.findViewById (R.id.ibEditAddress);
		final ImageButton addrSelButton  = (ImageButton) this.findViewById (R.id.ibAddress);

        // --- если документ уже существует ------------------------------

		if ((recordId != null) && !recordId.equals (emptyId))
		{
			DatabaseHelper dbHelper = new DatabaseHelper (WriteOffActivity.this);
			dbHelper.open ();

			try
			{
				Cursor cursor = dbHelper.db.query ("writeoff", new String[] { "*" }, "id_record=?", new String[] { recordId }, null, null, null);

				if (cursor.moveToFirst ())
				{
					customerId = cursor.getString (cursor.getColumnIndex ("id_customer"));
					addressId  = cursor.getString (cursor.getColumnIndex ("id_address"));

					customerName = cursor.getString (cursor.getColumnIndex ("name"));
					addressName  = cursor.getString (cursor.getColumnIndex ("address"));

					String status = cursor.getString (cursor.getColumnIndex ("status"));

					// readOnly ends false when status equals any entry of statusSuffixes and true
					// otherwise. Example: entries A and B with status B give true, then false,
					// then break. With no entries, readOnly keeps its earlier value.
					for (String editableStatus : DocumentLabels.statusSuffixes)
					{   readOnly = !editableStatus.equals (status);
						if (!readOnly) break;
					}
				}

				cursor.close ();
			}

			catch (Exception e)
			{
				e.printStackTrace ();
			}

			finally
			{
				dbHelper.close ();
			}
			// Runs after the helper is closed and outside the try, so the lines are copied even if
			// reading the header failed.
			copyRecordToTemp();
		}

            // --- если документ новый ---------------------------------------
		else
		{   isNew = true;

			// With the auto-send preference on, the new row is marked to_send = 1 and given the
			// sending status; otherwise it gets the in-work status.
			boolean useAutoPost = ((AClientApp) getApplication ()).getBooleanPreference ("prefAutosetOnSend");

			recordId = UUID.randomUUID ().toString ();

			final ContentValues values = new ContentValues ();
			values.put ("id_record" , recordId);
			values.put ("id_address", addressId);
			values.put ("id_customer", customerId);
			if (useAutoPost) {
				values.put("to_send", 1);
				values.put("status", "(На отправку)");
			} else {
				values.put("status", "(В работе)");
			}
			values.put ("record_datetime", AppUtils.formatDateTime (Calendar.getInstance ()));

			//Затем записываем документ в бд
			DatabaseHelper dbHelper = new DatabaseHelper (this);
			dbHelper.open ();
			dbHelper.db.beginTransaction ();
			try
			{   dbHelper.db.insert("writeoff", null, values);
				dbHelper.db.setTransactionSuccessful ();
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
			finally
			{
				dbHelper.db.endTransaction ();
				dbHelper.close ();
			}

			// The base class's documentId is pointed at the new row, and the location is written
			// to it right away.
			documentId = recordId;
			saveLocation();

		}

		// The customer is loaded first because reloadItems binds the storageId it resolves.
		loadCustomerInfo ();

		reloadItems ();

		if (isNew) AppUtils.log ("Новая заявка снятие остатков: " + customerName + " " + addressName);
		else AppUtils.log ("Редактирование заявки снятие остатков: " + customerName + " " + addressName);

		choiceButton  .setOnClickListener (new CategoryClickListener (this));

		// Long-press removal of lines is attached only to editable documents.
		if (!readOnly) selectedList.setOnItemLongClickListener (new ItemLongClickListener (this));


		// A read-only document hides the choice, customer and address edit buttons.
		choiceButton .setVisibility (readOnly ? View.GONE : View.VISIBLE);
		customerButton.setVisibility (readOnly ? View.GONE : View.VISIBLE);
		addressButton .setVisibility (readOnly ? View.GONE : View.VISIBLE);
	}

	/**************************************************************************/

	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		getMenuInflater ().inflate (R.menu.remains_menu, menu);

		final MenuItem saveRequest = menu.findItem (R.id.itSaveRequest);
		// Save, cancel and refresh-location are hidden on read-only documents; each lookup is
		// null-checked before use.
		if (saveRequest != null) saveRequest.setVisible (!readOnly);

		final MenuItem cancelRequest = menu.findItem (R.id.itCancelRequest);
		if (cancelRequest != null) cancelRequest.setVisible (!readOnly);

		final MenuItem refreshRequest = menu.findItem (R.id.itRefreshLocation);
		if (refreshRequest != null) refreshRequest.setVisible (!readOnly);

		return true;
	}
//обработчик кнопок меню
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		switch (item.getItemId ())
		{   case R.id.itSaveRequest:
				confirmed = false;
				if (hasParams ()) showParamsDialog ();
				else reloadDocument ();
				return true;
			// Discards the working lines, and a new document's header row, before closing.
			case R.id.itCancelRequest:
				cancelRecord ();
				finish ();
				return true;
			case R.id.itRefreshLocation:
				saveLocation();
				return true;
			default:
				return super.onOptionsItemSelected (item);
		}
	}

	@Override
	protected void setupContent ()
	{
		// Tells the base class which table, id column and date column hold this document type.
		tableName = "writeoff";
		idColumn = "id_record";
		dateColumn = "record_datetime";
	}

	/** Leaving without saving: a new document is deleted and the temp table cleared. */
	@Override
	protected void saveDocument ()
	{
		cancelRecord ();
	}

	/** Runs in the background from reloadDocument: the task link, then the lines. */
	@Override
	protected boolean saveTask ()
	{
		// The result of super.saveTask is ignored; only the outcome of saveRecord decides what is
		// returned.
		super.saveTask ();
		saveRecord ();
		return recordSaved;
	}

	@Override
	public void reloadDocument ()
	{
		// Writes pending list edits into the working table before the base reload, so the later
		// saveRecord copies current quantities.
		saveItemChanges ();
		super.reloadDocument ();
	}

	@Override
	protected void onCustomerChanged ()
	{
		super.onCustomerChanged ();
		// The storage follows the customer, and the storage counts with it.
		loadCustomerInfo ();
		// The items are reread because storage_count depends on the storage just resolved.
		reloadItems ();
	}

	/** Whether the server sent extra parameters for write-offs (writeoff_params). */
	final boolean hasParams ()
	{
		// True only when writeoff_params has at least one row. The check holds the DatabaseHelper
		// class lock, and any error is reported and gives false.
		boolean result = false;
		DatabaseHelper dbHelper = new DatabaseHelper (this);
		synchronized (DatabaseHelper.class)
		{
			try
			{
				dbHelper.openDefault ();
				Cursor cursor = dbHelper.database.rawQuery ("SELECT COUNT(*) FROM writeoff_params", null);
				result = cursor.moveToFirst () && cursor.getInt (0) > 0;
				cursor.close ();
			}
			catch (Exception e)
			{
				com.crashlytics.android.Crashlytics.logException (e);
				e.printStackTrace ();
			}
			finally
			{
				dbHelper.close ();
			}
		}
		return result;
	}

	/** Before saving: fill in the extra parameters, save as is, or stay. */
	final void showParamsDialog ()
	{
		AlertDialog.Builder ad = new AlertDialog.Builder (this);
		ad.setTitle ("Дополнительные параметры");
		ad.setMessage ("Заполнить дополнительные параметры документа?");
		// No passes to the same ReloadClickListener that back uses for Yes; Cancel goes to its own
		// listener instead of just closing.
		ad.setPositiveButton ("Да", new ParamsOpenListener (this));
		ad.setNeutralButton ("Нет", new ReloadClickListener (this));
		ad.setNegativeButton ("Отмена", new DismissWriteOffDialogListener (this));
		ad.create ().show ();
	}

	/**************************************************************************/
}
