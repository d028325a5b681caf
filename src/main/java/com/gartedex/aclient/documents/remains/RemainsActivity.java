package com.gartedex.aclient.documents.remains;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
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
import java.util.UUID;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseItem;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.documents.BaseDocumentActivity;

public class RemainsActivity extends BaseDocumentActivity {
	/*Подпрограмма загрузки записей заявки.
	 * Параметры: нет */
	final void loadRows() {
		// Cleared first so that reloading after onActivityResult does not duplicate rows.
		rows.clear();

		DatabaseHelper dbHelper = new DatabaseHelper(this);
		dbHelper.open();

		try {
			//Курсор на записи заявки с названием и цветом продукции для каждой позиции
			final String query = "SELECT temp_remain_data.*, products.name as name, products.color as color "
					+ "FROM temp_remain_data "
					+ "LEFT JOIN products on products.id_product = temp_remain_data.id_product "
					+ "WHERE temp_remain_data.id_remain=?";
			final String[] selectionArgs = {remainId};
			// The LEFT JOIN keeps rows whose product is missing, with name and color null.
			final Cursor remainCursor = dbHelper.db.rawQuery(query, selectionArgs);

			//Перебор и загрузка записей
			while(remainCursor.moveToNext()) {
				BaseItem row = new BaseItem(this);	//Создаём объект записи
				// locked must be known before loading; onCreate sets it before calling here.
				row.hideButtons = locked;				//Индикатор блокировки записи
				row.loadFromCursor(remainCursor);		//Копируем поля записи

				rows.add(row);				//Добавляем запись в массив
			}//while

			remainCursor.close();
		} catch (Exception e) {
			// On failure the adapter below still shows the rows read so far.
			e.printStackTrace();
		}
		finally {
			dbHelper.close();
		}

		//Создаём и присваиваем адаптер
		ItemListAdapter adapter = new ItemListAdapter(this, rows);
		rowList.setAdapter(adapter);
	}

	//Удаление позиции заявки из временной таблицы
	static void deleteTempRow(RemainsActivity activity, String productId) {
		final DatabaseHelper dbHelper = new DatabaseHelper(activity);
		dbHelper.open();
		dbHelper.db.beginTransaction();
		try {
			dbHelper.db.delete("temp_remain_data", "id_remain=? AND id_product=?",
					new String[] { activity.remainId, productId });
			dbHelper.db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.db.endTransaction();
			dbHelper.close();
		}
	}

	//Запрос подтверждения удаления позиции заявки
	static void confirmDeleteRow(RemainsActivity activity, String productId, String productName) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("Удалить позицию \n'" + productName + "'?");
		builder.setCancelable(true);
		builder.setPositiveButton("Да", new SelectionDialogListener(activity, productId));
		builder.setNegativeButton("Отмена", null);
		builder.create().show();
	}

	//Обновление заголовка в базе данных
	/*Подпрограмма обновления заголовка заявки.
	 * Параметры: dbHelper - DbHelper
	 */
	final void updateHeader(DatabaseHelper dbHelper) {
		final ContentValues cv = new ContentValues();
		cv.put("id_customer", customerId);
		cv.put("id_address", addressId);
		cv.put("name", customerName);
		cv.put("address", addressName);
		// There is no catch here: a failing update is rolled back in finally and the exception
		// reaches the caller, which owns opening and closing dbHelper.
		dbHelper.db.beginTransaction();
		try {
			dbHelper.db.update("remains", cv, "id_remain=?", new String[] { remainId } );
			dbHelper.db.setTransactionSuccessful();
		} finally {
			dbHelper.db.endTransaction();
		}
	}

	//Отображение разименованных свойств
	/*Подпрограмма для получения имём для текстовых представлений
	 * Параметры: нет */
	final void showNames() {
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		dbHelper.open();

		// Names passed in the Intent skip the lookup; when no row is found, "[НЕ НАЙДЕН]" is shown
		// instead.
		if(customerName == null) {	//Если имя не передано в дополнительных параметрах Activity
			//Ищем имя клиенты
			final Cursor custCursor = dbHelper.db.query("customers", new String[] { "name" }, "id_customer=?", new String[] { customerId }, null, null, null);
			customerName = custCursor.moveToFirst() ? custCursor.getString(0) : "[НЕ НАЙДЕН]";
			custCursor.close();
		}

		if(addressName == null) {	//Если адрес не передан в дополнительных параметрах Activity
			//Ищем адрес
			final Cursor addrCursor = dbHelper.db.query("address", new String[] { "address" }, "id_address=?", new String[] { addressId }, null, null, null);
			addressName = addrCursor.moveToFirst() ? addrCursor.getString(0) : "[НЕ НАЙДЕН]";
			addrCursor.close();
		}

		dbHelper.close();	//Потом закрываем подключение

		//Показываем разименованные свойства заявки
		clientView.setText(customerName);
		addressView.setText(addressName);
	}

	//Копирование разделов исходной заявки во временную таблицу
	private void copyDataToTemp() {
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		dbHelper.open();
		try {
			dbHelper.db.beginTransaction();
			//Удалим всё, что где-то было
			try {
				// The whole temporary table is cleared, not only this remain's rows, so it holds
				// the rows of one remain at a time.
				dbHelper.db.delete("temp_remain_data", null, null);
				//Выбираем записи
				final Cursor cursor = dbHelper.db.query("remain_data", new String[] { "*" }, "id_remain=?", new String[] { remainId }, null, null, null);
				//Перебираем и копируем во временную таблицу
				while(cursor.moveToNext()) {
					//Сейчас нам потребуются только id_product и count, копируем их
					final ContentValues cv = new ContentValues();
					cv.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
					final float cnt = cursor.getFloat(cursor.getColumnIndex("count"));
					cv.put("count", cnt);
					cv.put("id_remain", remainId);
					dbHelper.db.insertOrThrow("temp_remain_data", null, cv);
				}//while
				cursor.close();
				dbHelper.db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.db.endTransaction();
			}
		} finally {
			dbHelper.close();
		}
	}

	//Записываем изменения заявки снятия остатков
	/*Подпрограмма сохранения заявки снятия остатков.
	 * Параметры: нет */
	final void saveRemain() {
		//Открываем БД, готовимся к изменениям
		final DatabaseHelper dbHelper = new DatabaseHelper(this);
		dbHelper.open();
		dbHelper.db.beginTransaction();

		try {

			//Обновляем документ в базе данных
			ContentValues cv = new ContentValues();
			cv.put("name", customerName);
			cv.put("address", addressName);
			//Определяем текущее местоположение
			final String loc = ((AClientApp)getApplication()).getLocationId();
			// A null location is not written here, as in saveLocation, so a stored one is kept.
			if(loc != null) cv.put("id_location", loc);
			dbHelper.db.update(tableName, cv, "id_remain=?", new String[] { remainId });

			//Удаляем все записи из документа
			dbHelper.db.delete("remain_data", "id_remain=?", new String[] { remainId });

			//Перебираем записи во временной таблице
			cv = new ContentValues();
			// The remain's rows were deleted above and are re-inserted from the temporary table,
			// each with a new random id_remain_data, so these ids change on every save.
			final Cursor cursor = dbHelper.db.query("temp_remain_data", new String[] { "*" }, "id_remain=?", new String[] { remainId }, null, null, null);
			while(cursor.moveToNext()) {
				//Добавляем запись
				final String info = UUID.randomUUID().toString();
				// cv is reused across rows; every key is overwritten on each pass, so no value
				// carries over from the previous row.
				cv.put("id_remain_data", info);
				cv.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
				cv.put("count", cursor.getFloat(cursor.getColumnIndex("count")));
				cv.put("id_remain", remainId);
				dbHelper.db.insertOrThrow("remain_data", null, cv);
			}//while
			cursor.close();

			//Очищаем временную таблицу
			dbHelper.db.delete("temp_remain_data", null, null);

			//Сообщение об успехе
			AppUtils.showMessage("Изменения сохранены");
			dbHelper.db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.db.endTransaction();
			dbHelper.close();
		}
	}

	//Подпрограмма отмены внесённых в заявку снятия остатков изменений
	/*Подпрограмма отмены изменений в заявке снятия остатков.
	 * Параметры: нет */
	final void discardChanges() {
		//Открываем БД
		final DatabaseHelper dbHelper = new DatabaseHelper(this);
		dbHelper.open();
		dbHelper.db.beginTransaction();

		// Only a remain created in this session is removed from remains; an existing one keeps its
		// saved rows. The temporary table is cleared either way.
		try {
			//Если заявка только создаётся,
			if(isNew) {
				//то удалим её из базы данных за ненадобностью
				dbHelper.db.delete(tableName, "id_remain=?", new String[] { remainId });
			}//if
			//Удаляем все записи из временной таблицы
			dbHelper.db.delete("temp_remain_data", null, null);

			//Сообщаем, что изменения отклонены
			dbHelper.db.setTransactionSuccessful();
			AppUtils.showMessage("Изменения отменены");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.db.endTransaction();
			dbHelper.close();
		}
	}

	//Подпрограмма сохранения изменений во временной таблице
	/*Подпрограмма сохранения изменений заявки снятия остатков во временной таблице.
	 * Параметры: нет */
	final boolean saveTempChanges() {
		boolean result = false;
		//Перебираем записи заявки
		for(BaseItem item : (ArrayList<BaseItem>) rows) {
			ContentValues cv;	//Ключ-значение для сохранения записи в базу данных
			final BaseItem entry = item;
			//Если запись изменена,
			if(entry.isChanged()) {
				//то сохраним её изменения во временной таблице
				cv = new ContentValues();
				cv.put("count", entry.count);
				// Each modified row gets its own connection and transaction, so a failing row does
				// not roll back the others.
				final DatabaseHelper dbHelper = new DatabaseHelper(this);
				dbHelper.open();
				dbHelper.db.beginTransaction();
				try {
					// Three cases by the empty marker: a count that is now empty deletes the
					// temporary row, a count that was empty before inserts it, and any other
					// change updates it.
					if(entry.count == entry.unsetValue) {
						//Если новое количество пустое,
						//то значит вместо изменения мы должны удалить запись из временной таблицы
						dbHelper.db.delete("temp_remain_data", "id_remain=? AND id_product=?",
								new String[] { remainId, entry.productId });
					}//if
					else if(entry.originalCount == entry.unsetValue) {
						//Если изначальное количество пустое,
						//то значит вместо изменения мы должны добавить запись во временную таблицу
						cv.put("id_product", entry.productId);
						cv.put("id_remain", remainId);
						dbHelper.db.insert("temp_remain_data", null, cv);
					}//else if
					else {
						//Во всех остальных случаях просто изменяем запись во временной таблице
						dbHelper.db.update("temp_remain_data", cv, "id_remain=? AND id_product=?",
								new String[] { remainId, entry.productId });
					}
					dbHelper.db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbHelper.db.endTransaction();
					dbHelper.close();
				}
				// True is returned when any row was modified, even if its write failed and was
				// rolled back.
				result = true;
			}
		}//for
		return result;
	}

	private void saveLocation() {
		final String loc = ((AClientApp)getApplication()).getLocationId();
		// With location detection off nothing is written; only a toast is shown.
		if(loc == null)
			Toast.makeText(this, "Определение координат выключено", Toast.LENGTH_SHORT).show();
		else {
			final ContentValues cv = new ContentValues();
			cv.put("id_location", loc);
			final DatabaseHelper dbHelper = new DatabaseHelper(this);
			dbHelper.open();
			dbHelper.db.beginTransaction();
			try {
				dbHelper.db.update(tableName, cv, "id_remain=?", new String[] { remainId });
				dbHelper.db.setTransactionSuccessful();
			} finally {
				dbHelper.db.endTransaction();
				dbHelper.close();
			}
			Toast.makeText(this, "Координаты обновлены", Toast.LENGTH_SHORT).show();
		}//else
	}

	@Override
	protected void onActivityResult(int rCode, int aCode, Intent data) {
		Log.v("RemainsActivity", "requestCode "+rCode+" resultCode "+aCode);
		// The rows reload on result code 101 whatever request code came back, and the remain is
		// marked as changed for the back-button check.
		if (rCode == 2) {
			reloadDocument();
		}
		switch(aCode) {
		case 101:	//Разделы заявки (снятия остатков)
			changed = true;
			//Перезагружаем список записей
			loadRows();
			break;
		}
		super.onActivityResult(rCode, aCode, data);
	}

	//Макрос идентификатора отсутствия заявки
	final String emptyGuid = "00000000-0000-0000-0000-000000000000";

	//Идентификатор заявки
	String remainId;

	String urlicoId = emptyGuid;

	//Текстовое представление клиента (ФИО)
	TextView clientView;
	//Текстовое представление адреса
	TextView addressView;

	//Показывает, заблокирована ли заявка для редактирования (по её статусу)
	boolean locked = false;
	//Показывает, является ли заявка новой
	boolean isNew = false;
	//Показывает изменения в заявке
	boolean changed = false;

	//Таблица записей заявки
	final ArrayList rows = new ArrayList();
	ListView rowList;

	//Метод запуска операции
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.remains_view);
		remainId = documentId;
		// Both stock counts and assortment reports open here; each keeps its own header table.
		if ("remains_report".equals(documentType)) tableName = documentType;

		clientView = (TextView) findViewById(R.id.tvRemViewClient);
		addressView = (TextView) findViewById(R.id.tvRemViewAddress);
		rowList = (ListView) findViewById(R.id.lvRemainsSelected);

		ImageButton choiceButton = (ImageButton) findViewById(R.id.btnRemainsChoice);
		ImageButton editCustomerButton = (ImageButton) findViewById(R.id.ibEditCustomer);
		ImageButton editAddressButton = (ImageButton) findViewById(R.id.ibEditAddress);
		ImageButton addressButton = (ImageButton) findViewById(R.id.ibAddress);


		//Если запись не новая, загружаем её реквизиты
		if ((remainId != null) && (!remainId.equals(emptyGuid))) {
			final DatabaseHelper dbHelper = new DatabaseHelper(this);
			dbHelper.open();
			try {
				//Выбираем реквизиты заявки
				final Cursor cursor = dbHelper.db.query(tableName,
						new String[] { "*" }, "id_remain=?", new String[] { remainId }, null, null, null);
				//Если запись найдена, сохраняем её значения
				if(cursor.moveToFirst()) {
					customerId = cursor.getString(cursor.getColumnIndex("id_customer"));
					addressId = cursor.getString(cursor.getColumnIndex("id_address"));
					customerName = cursor.getString(cursor.getColumnIndex("name"));
					addressName = cursor.getString(cursor.getColumnIndex("address"));

					//Заявка доступна для редактирования только в одном из разрешённых статусов
					final String status = cursor.getString(cursor.getColumnIndex("status"));
					// The remain stays editable if its status equals any entry of
					// DocumentLabels.statusSuffixes. With entries {A, B} and status B, the first pass
					// sets locked to true and the second sets it back to false and stops. With no
					// entries, or no remains row found, locked stays false.
					for(String s : DocumentLabels.statusSuffixes) {
						locked = !s.equals(status);
						if(!locked) break;
					}
				}
				cursor.close();
			} catch(Exception e) {
				e.printStackTrace();
			}
			finally
			{
				dbHelper.close();
			}

			//Копируем разделы
			copyDataToTemp();

		}

		else {
			isNew = true;
			//Надо ли сразу ставить заявку на отправку?
			final boolean send = ((AClientApp)getApplication()).getBooleanPreference("prefAutosetOnSend");

			//Генерируем уникальный идентификатор
			remainId = UUID.randomUUID().toString();

			//Добавляем заявку в базу данных
			ContentValues cv = new ContentValues();
			// A new remain takes the customer and address straight from the Intent extras; to_send
			// is set only when prefAutosetOnSend is on.
			cv.put("id_remain", remainId);
			cv.put("id_address", addressId);
			cv.put("id_customer", customerId);
			if(send) {
				cv.put("to_send", 1);
				cv.put("status", "(На отправку)");
			}
			else cv.put("status", "(В работе)");
			//Заполняем поля всяким разным
			cv.put("rem_datetime", AppUtils.formatDateTime(Calendar.getInstance()));

			//Сохраняем
			final DatabaseHelper dbHelper = new DatabaseHelper(this);
			dbHelper.open();
			dbHelper.db.beginTransaction();
			try {
				// The row must exist before saveLocation below updates its id_location.
				dbHelper.db.insert(tableName, null, cv);
				dbHelper.db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.db.endTransaction();
				dbHelper.close();
			}

			documentId = remainId;
			//Определяем местоположение заявки
			saveLocation();
		}

		//Вывод заголовки
		showNames();
		// Runs after copyDataToTemp and after locked is set, since it reads the temporary table
		// and copies locked into each row.
		loadRows();

		if(isNew)
			AppUtils.showMessage("Новая заявка снятие остатков: " + customerName + " " + addressName);
		else
			AppUtils.showMessage("Редактирование заявки снятие остатков: " + customerName + " " + addressName);

		//Назначаем обработчики
		choiceButton.setOnClickListener(new CategoryTreeClickListener(this));
		// Long-click deletion is attached only for editable remains.
		if(!locked) rowList.setOnItemLongClickListener(new ItemLongClickListener(this));
		// The customer and address buttons are the document frame's (BaseDocumentActivity).
		readOnly = locked;

		// Locked remains also hide the editing buttons.
		choiceButton.setVisibility(locked?View.GONE:View.VISIBLE);
		editCustomerButton.setVisibility(locked?View.GONE:View.VISIBLE);
		editAddressButton.setVisibility(locked?View.GONE:View.VISIBLE);
	}

	//Формирование меню
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.remains_menu, menu);

		//Настраиваем меню в зависимости от статуса заявки
		MenuItem saveMenu = menu.findItem(R.id.itSaveRequest);
		// Save, cancel and location refresh are hidden for locked remains.
		if(saveMenu != null) saveMenu.setVisible(!locked);
		MenuItem cancelMenu = menu.findItem(R.id.itCancelRequest);
		if(cancelMenu != null) cancelMenu.setVisible(!locked);

		MenuItem refreshMenu = menu.findItem(R.id.itRefreshLocation);
		if(refreshMenu != null) refreshMenu.setVisible(!locked);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch(item.getItemId()) {
			//Сохранение заявки
			case R.id.itSaveRequest:
				//Сохраняем изменения (если они не были сохранены)
				changed = false;
				confirm();
				result = true;
				break;
			//Отмена изменений
			case R.id.itCancelRequest:
				//Отменяем изменения
				discard();
				result = true;
				break;
			case R.id.itRefreshLocation:
				saveLocation();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	//Отсечение кнопки назад
	@Override
	public void onBackPressed() {
		// Short-circuit: when changed is already true, saveTempChanges is not called here, so
		// edited rows are not written to the temporary table at this point.
		if(changed || saveTempChanges()) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			//Текст
			builder.setMessage("Сохранить изменения в документе?");
			//Параметры диалога
			builder.setCancelable(true);
			//Кнопки
			//Да
			builder.setPositiveButton("Да", new ConfirmClickListener(this));
			//Нет
			builder.setNeutralButton("Нет", new CancelClickListener(this));
			//Отмена
			builder.setNegativeButton("Отмена", null);

			//Показываем диалог
			final AlertDialog dialog = builder.create();
			dialog.show();
		}
		else {
			//Изменений нет: отменяем (новая заявка удаляется из базы данных) и закрываем
			discardChanges();
			finish();
		}
	}
	@Override
	protected void setupContent() {
		tableName = "remains";
		idColumn = "id_remain";
		dateColumn = "rem_datetime";
	}

	/** Leaving without saving: a new document is deleted and the temporary rows dropped. */
	@Override
	protected void saveDocument() {
		discardChanges();
	}

	/** Runs in the background from reloadDocument: the task link, then the rows. */
	@Override
	protected boolean saveTask() {
		super.saveTask();
		saveRemain();
		return true;
	}

	@Override
	protected void onCustomerChanged() {
		super.onCustomerChanged();
		showNames();
	}

	/** Saves and closes; an assortment report first asks its extra parameters (remains_params). */
	final void confirm() {
		// Row edits must reach temp_remain_data before saveRemain, since saveRemain rebuilds
		// remain_data from that table only.
		saveTempChanges();
		if ("remains_report".equals(tableName) && hasParams()) {
			Intent intent = new Intent(this, RemainsParamsActivity.class);
			intent.putExtra("id_request", remainId);
			startActivityForResult(intent, 2);
		} else {
			reloadDocument();
		}
	}

	/** Closes without saving. */
	final void discard() {
		saveAndFinish();
	}

	private boolean hasParams() {
		boolean result = false;
		final DatabaseHelper dbHelper = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				dbHelper.openDefault();
				final Cursor cursor = dbHelper.database.rawQuery("SELECT COUNT(*) FROM remains_params", null);
				result = cursor.moveToFirst() && cursor.getInt(0) > 0;
				cursor.close();
			} catch (Exception e) {
				com.crashlytics.android.Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
		return result;
	}
}

