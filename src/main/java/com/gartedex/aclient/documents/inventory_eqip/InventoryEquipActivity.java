package com.gartedex.aclient.documents.inventory_eqip;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.EquipmentListItem;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.documents.BaseDocumentActivity;

public class InventoryEquipActivity extends BaseDocumentActivity {
	private final static String TAG = "InventoryEquipActivity";
	
	String idRecord;
	protected String filterText;
	
	String comment;
	String emptyId = "00000000-0000-0000-0000-000000000000";
	
	boolean blank = false;
	boolean modified = false;
	
	final ArrayList<EquipmentListItem> alEquipAll = new ArrayList();
	final ArrayList<EquipmentListItem> alEquipFiltered = new ArrayList();

	EditText etFindFilter;
	ListView lvEqipSelected;
	EditText edComment;
	TextView tvViewClient;
	TextView tvViewAddress;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.inventory_equip_view);
		
		// Читаем из Intent параметры
		idRecord = documentId;
		
		// Находим элементы интерфейса
		final LinearLayout llFilterLayout = (LinearLayout) findViewById(R.id.llFilterLayout);
		etFindFilter = (EditText) findViewById(R.id.etFindFilter);
        final ImageButton ibClearFilter = (ImageButton) findViewById(R.id.buttClearFilter);
        lvEqipSelected = (ListView) findViewById(R.id.lvEqipSelected);
        edComment = (EditText) findViewById(R.id.edComment);
        final ImageButton ibEditCustomer = (ImageButton) findViewById(R.id.ibEditCustomer);
        final ImageButton ibEditAddress = (ImageButton) findViewById(R.id.ibEditAddress);
		tvViewClient = (TextView) findViewById(R.id.tvViewClient);
		tvViewAddress = (TextView) findViewById(R.id.tvViewAddress);
		final ImageButton ibAddress = (ImageButton) findViewById(R.id.ibAddress);
        
		// A null or all-zero id means a new request. A fresh UUID is generated, and the header row
		// is inserted right away so later updates by id_record have a row to hit.
		if ((idRecord == null)||(idRecord.equals(emptyId))) {
			// Новая заявка. Запоминаем, что пустая. Создаем запись
			blank = true;
			// With prefAutosetOnSend, the new request is created already flagged for sending.
			final boolean bSendImmediately = ((AClientApp) this.getApplication()).getBooleanPreference("prefAutosetOnSend");
            idRecord = UUID.randomUUID().toString();
            
			final ContentValues cv = new ContentValues();
			cv.put("id_record", idRecord);
			cv.put("id_address", addressId);
			cv.put("id_customer", customerId);
			if (bSendImmediately) {
				cv.put("to_send", 1);
				cv.put("status", "(На отправку)");
			} else {
				cv.put("status", "(В работе)");
			} 
			final Calendar ca = Calendar.getInstance();
			cv.put("record_datetime", AppUtils.formatDateTime(ca));
		    final DatabaseHelper dh = new DatabaseHelper(this);
		    dh.open();
		    dh.db.beginTransaction();
		    try {
		    	// An insert failure is only printed. The form still opens with the generated
		    	// idRecord, and updates against it then affect no rows.
		    	dh.db.insert("inventory_equip", null, cv);
		    	dh.db.setTransactionSuccessful();
		    } catch (final Exception e) {
		    	e.printStackTrace();
			} finally {
				dh.db.endTransaction();
				dh.close(); // закрываем подключение к БД
			}
			documentId = idRecord;
			updateLocation();
			
		} else {
			// При редактировании читаем остальные поля
	    	final DatabaseHelper dh = new DatabaseHelper(this);
		    dh.open();
        	
		    try {
		    	final Cursor c = dh.db.query("inventory_equip", new String[] {"*"}, "id_record=?", new String[] {idRecord}, null, null, null);
		    	// If the record is missing, the customer and address from the Intent stay in use.
		    	if (c.moveToFirst()) {
		    		customerId = c.getString(c.getColumnIndex("id_customer"));
		    		addressId = c.getString(c.getColumnIndex("id_address"));
		    		customerName = c.getString(c.getColumnIndex("name"));
		    		addressName = c.getString(c.getColumnIndex("address"));
		    		comment = c.getString(c.getColumnIndex("comment"));
		    		final String sStatus = c.getString(c.getColumnIndex("status"));
		    		
		    		// Заявка доступна для редактирования только в перечисленных статусах
		    	    for (final String aRequestStatus : DocumentLabels.statusSuffixes) {
		    	        // readOnly ends false only if sStatus matches one of
		    	        // DocumentLabels.statusSuffixes, because the loop stops on the first match. If
		    	        // that list is empty or the record is not found, readOnly keeps its
		    	        // initial false and the form stays editable.
		    	        readOnly = !aRequestStatus.equals(sStatus);
		    	        if (!readOnly) break; // если нашли, выходим
		    	    }
		    	}
		    	c.close();
		    } catch (final Exception e) {
		        e.printStackTrace();
			} finally {
				dh.close(); // закрываем подключение к БД
			}

			// Editing works on a temp copy of the archived parameters, and the archive changes
			// only in saveRequest.
			copyTempvalsFromArchive();
		}
		
		// Header labels come before the list, because the list query needs customerId and
		// addressId as read from the record above.
		refreshHeaderLabels();
		reloadTempvalsValues();
		refreshFilteredList();
		
		if (blank) AppUtils.writeLog("Новая заявка на инвентаризацию оборудования: " + customerName + " " + addressName);
		else AppUtils.writeLog("Редактирование заявки на инвентаризацию оборудования: " + customerName + " " + addressName);

		lvEqipSelected.setOnItemClickListener(new InventoryEquipItemClickListener(this));
		// Long click leads to deletion, so it is only offered when editable.
		if (!readOnly) lvEqipSelected.setOnItemLongClickListener(new InventoryEquipItemLongClickListener(this));
		
	    // The customer and address buttons are the document frame's (BaseDocumentActivity).

	    // Слушаем изменения текста фильтра
	    etFindFilter.addTextChangedListener(new FilterTextWatcher(this));
	    
	    // Слушаем нажатие на кнопку очистки фильтра
	    ibClearFilter.setOnClickListener(new InventoryEquipClearClickListener(this));

	    // Выводим заранее введенный комментарий
	    edComment.setText(comment != null ? comment : "");
	    
	    // Добавляем обработчик изменения текста комментария
	    if (!readOnly) edComment.addTextChangedListener(new CommentTextWatcher(this));
	    
	    // Снимаем фокус с полей ввода
	    edComment.clearFocus();
		etFindFilter.clearFocus();

		
	    // Настраиваем видимость некоторых элементов, в зависимости от readOnly
	    llFilterLayout.setVisibility(readOnly ? View.GONE : View.VISIBLE);
	    ibEditCustomer.setVisibility(readOnly ? View.GONE : View.VISIBLE);
	    ibEditAddress.setVisibility(readOnly ? View.GONE : View.VISIBLE);
	    
	    edComment.setEnabled(!readOnly);
	    // Both calls are needed: disabling alone would still let the field take focus.
	    edComment.setFocusable(!readOnly);
	}

	// Создание меню
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
	    final MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.remains_menu, menu);

	    // Устанавливаем видимость "сохранить" / "отмена" / "обновить координаты"
		final MenuItem itSaveRequest = menu.findItem(R.id.itSaveRequest);
		// Save, cancel and location refresh are hidden for read-only requests, so those handlers
		// run only on editable ones.
		if (itSaveRequest != null) itSaveRequest.setVisible(!readOnly);
		final MenuItem itCancelRequest = menu.findItem(R.id.itCancelRequest);
		if (itCancelRequest != null) itCancelRequest.setVisible(!readOnly);
		final MenuItem itRefreshLocation = menu.findItem(R.id.itRefreshLocation);
		if (itRefreshLocation != null) itRefreshLocation.setVisible(!readOnly);
	    
	    return true;
	}

	// Обработчик нажатий на пункты меню
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
	  switch (item.getItemId()) {
	  case R.id.itSaveRequest: // Сохранить изменения в документе
		  // The flag is cleared before saving, and the form closes even if the save failed, since
		  // saveRequest only prints errors.
		  modified = false;

		  // сохранить и закрыть
		  reloadDocument();
		  return true;
	  case R.id.itCancelRequest: // Отменить изменения в документе
			// Удаляем изменения из временной таблицы, иногда - удаляем заявку
		  saveAndFinish();
		  return true;
	  case R.id.itRefreshLocation: // Обновить координаты на форме

		  updateLocation();
		  
		  return true;
	  default:
	    return super.onOptionsItemSelected(item);
	  }
	}

	// сохранение заявки
	final void saveRequest() {
	    final DatabaseHelper dh = new DatabaseHelper(this);
	    dh.open();
    	dh.db.beginTransaction();
	    
        try {

		    // ОБНОВЛЯЕМ ЗАГОЛОВОК
        	String sLocation = ((AClientApp)getApplication()).getLocationId();
        	final ContentValues cv = new ContentValues();
		    cv.put("name", customerName);
		    cv.put("address", addressName);
		    cv.put("comment", comment);
		    // The location is read at save time; a null one keeps any id_location stored earlier.
		    if (sLocation != null) cv.put("id_location", sLocation);
		    dh.db.update("inventory_equip", cv, "id_record=?", new String[]{idRecord});

		    // СПИСОК ИСПОЛЬЗОВАННОГО ОБОРУДОВАНИЯ - КОПИРУЕМ
    		// очищаем ранее записанные изначально параметры
		    dh.db.delete("inventory_equip_data", "id_record=?", new String[]{idRecord});
    		// теперь переносим сохраненные значения параметров
		    final Cursor c3 = dh.db.query("temp_inventory_equip_data", new String[] {"*"}, "id_record=?", new String[] {idRecord}, null, null, null);
			while (c3.moveToNext()) {
			    final ContentValues cv3 = new ContentValues();
			    cv3.put("id_equipment", c3.getString(c3.getColumnIndex("id_equipment")));
			    cv3.put("id_param", c3.getString(c3.getColumnIndex("id_param")));
			    cv3.put("value", c3.getString(c3.getColumnIndex("value")));
			    cv3.put("id_record", idRecord);
	        	dh.db.insertOrThrow("inventory_equip_data", null, cv3);
			}
		    c3.close();
		    
		    // УДАЛЯЕМ ЗАПИСИ ИЗ ВРЕМЕННОЙ ТАБЛИЦЫ
		    dh.db.delete("temp_inventory_equip_data", null, null);
			
			// Пишем в лог: "изменения сохранены"
			AppUtils.writeLog("Изменения сохранены");

            dh.db.setTransactionSuccessful();
	    } catch (final Exception e) {
	    	e.printStackTrace();
		} finally {
			dh.db.endTransaction();
			dh.close(); // закрываем подключение к БД
		}
	}

	final void discardTempChanges() {
	    final DatabaseHelper dh = new DatabaseHelper(this);
	    dh.open();
	    dh.db.beginTransaction();
        try {
    		// Если заявка новая, ее надо удалить
			if (blank) {
				// A new request already has a header row from onCreate, so cancelling removes it
				// rather than leaving an empty request.
				dh.db.delete("inventory_equip", "id_record=?", new String[]{idRecord});
			}
			// удаляем записи о значениях параметров в временной таблице
			dh.db.delete("temp_inventory_equip_data", null, null);
			
		    dh.db.setTransactionSuccessful();

		    // Пишем в лог: "изменения отменены"
			AppUtils.writeLog("Изменения отменены");
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			dh.db.endTransaction();
			dh.close(); // закрываем подключение к БД
		}
	}
	
	@Override
    public void onBackPressed() {
		// Back with no recorded changes discards without asking. For a new request, this also
		// deletes the row inserted in onCreate.
		if (!modified) {
			// чистая форма
			discardTempChanges();
			
			// закрываем форму
			this.finish();
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Сохранить изменения в документе?");
			builder.setCancelable(true);
			builder.setPositiveButton("Да", new InventoryEquipSaveDialogListener(this));
			builder.setNeutralButton("Нет", new InventoryEquipExitDialogListener(this));
			// A null listener just closes the dialog and keeps the form open.
			builder.setNegativeButton("Отмена", null);
			
			final AlertDialog alert = builder.create();
			alert.show();		
		}
	}
	
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	Log.v(TAG , "requestCode " + requestCode + " resultCode " + resultCode);
        // This switches on resultCode, not requestCode. Only 101 from the parameters form marks
        // the request modified and reloads the list.
        switch(resultCode) {
            case 101:
            	modified = true;

            	reloadTempvalsValues();
            	refreshFilteredList();

            	break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	// Открытие формы параметров оборудования
	static void editEquipment(final InventoryEquipActivity activity, final String idEquipment) {
		final Intent intent = new Intent(activity, InventoryParamsActivity.class);
		intent.putExtra("id_record", activity.idRecord);
		intent.putExtra("id_equipment", idEquipment);
		intent.putExtra("readOnly", activity.readOnly);
		// Request code 0 is not checked; onActivityResult acts on resultCode only.
		activity.startActivityForResult(intent, 0);
	}

	// Подтверждение удаления инвентаризации оборудования
	static void confirmDeleteEquipment(final InventoryEquipActivity activity, final String idEquipment, final String equipmentName) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("Удалить инвентаризацию \n'" + equipmentName + "'?");
		builder.setCancelable(true);
		builder.setPositiveButton("Да", new InventoryEquipRecordDialogListener(activity, idEquipment));
		builder.setNegativeButton("Отмена", null);
		builder.create().show();
	}

	// Сохранение клиента и адреса в заголовке заявки
	final void saveHeader(final DatabaseHelper dh) {
		final ContentValues cv = new ContentValues();
		cv.put("id_customer", customerId);
		cv.put("id_address", addressId);
		cv.put("name", customerName);
		cv.put("address", addressName);
		dh.db.beginTransaction();
		try {
			dh.db.update("inventory_equip", cv, "id_record=?", new String[] {idRecord});
			dh.db.setTransactionSuccessful();
		} finally {
			dh.db.endTransaction();
		}
	}

	// Удаление значений параметров оборудования из временной таблицы
	static void deleteEquipment(final InventoryEquipActivity activity, final String idEquipment) {
		final DatabaseHelper dh = new DatabaseHelper(activity);
		dh.open();
		dh.db.beginTransaction();
		try {
			// Only this equipment's temp rows for this record are removed; the archive keeps them
			// until the request is saved.
			dh.db.delete("temp_inventory_equip_data", "id_record=? AND id_equipment=?", new String[] {activity.idRecord, idEquipment});
			dh.db.setTransactionSuccessful();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			dh.db.endTransaction();
			dh.close(); // закрываем подключение к БД
		}
	}
	
	// Загрузка списка из БД
	final void reloadTempvalsValues() {
		alEquipAll.clear();
		final DatabaseHelper dh = new DatabaseHelper(this);
		dh.open();
		
		try {
			// The temp table is not filtered by id_record in the join. This relies on it holding
			// only the open request's rows, since copyTempvalsFromArchive, saveRequest and
			// discardTempChanges each clear the whole table. GROUP BY folds the several parameter
			// rows of one equipment into a single list item.
			String sSql = "SELECT equipment.id_equipment AS id_equipment, equipment.name AS name, " +
			"temp_inventory_equip_data.id_record_data IS NOT NULL AS flag, " +
			"customers_equipment.id_equipment IS NOT NULL AS available " +
			"FROM equipment LEFT JOIN temp_inventory_equip_data ON equipment.id_equipment = temp_inventory_equip_data.id_equipment " +
			"LEFT JOIN customers_equipment ON customers_equipment.id_customer=? AND customers_equipment.id_address=? AND " +
			"customers_equipment.id_equipment = equipment.id_equipment ";
			
			String[] sArgs;
			if (readOnly) {
				// Для заявки в режиме чтения берем только записи из временной таблицы
				sSql += "WHERE temp_inventory_equip_data.id_record=? ";
				// The argument order must follow the placeholders: customer and address in the
				// second join, then the record in WHERE. In read-only mode, only equipment with
				// temp rows for this record is listed.
				sArgs = new String[] {customerId, addressId, idRecord};
			} else {
				// Для заявки в работе берем список доступного оборудования
				// с указанием, есть ли там временные изменения
				sArgs = new String[] {customerId,addressId};
			}
			// Comparisons in SQLite yield 1 or 0, so items with temp values sort first, then those
			// bound to this customer and address.
			sSql += "GROUP BY equipment.id_equipment ORDER BY flag DESC, available DESC";
			final Cursor c = dh.db.rawQuery(sSql, sArgs);
			while (c.moveToNext()) {
				final EquipmentListItem eio = new EquipmentListItem(this);
				eio.loadFromCursor(c);
				
				alEquipAll.add(eio);
			}
			c.close();
		} catch (final Exception e) {
	        e.printStackTrace();
		} finally {
			dh.close(); // закрываем подключение к БД
		}
    }
    
	// Фильтрация списка
	final void refreshFilteredList() {
		alEquipFiltered.clear();

		if ((filterText == null)||(filterText.equals(""))) {
			alEquipFiltered.addAll(alEquipAll);			        	
		} else  {
			// Each space becomes a wildcard, so the words must appear in order. For example, "pump
			// 2" becomes "(.*)pump(.*)2(.*)", which matches "pump no 2". The words are quoted, so
			// they match literally, and only the name is lowercased.
			final String sFilter = "(.*)" + java.util.regex.Pattern.quote(filterText.trim()).replace(" ", "\\E(.*)\\Q") + "(.*)";
			for (final EquipmentListItem eio : alEquipAll) {
				if (eio.name
						.toLowerCase(Locale.getDefault())
						.matches(sFilter)
						) {
					alEquipFiltered.add(eio);
				}
			}
	    }
		
	    // "передаем" адаптеру данные из массива
		final ItemListAdapter im_ra = new ItemListAdapter(this, alEquipFiltered);
        lvEqipSelected.setAdapter(im_ra);
	}
	
	// Инициализация подписи клиента и адреса
	final void refreshHeaderLabels() {
		// Если не было заполнено, берем имя, адрес из БД
		final DatabaseHelper dh = new DatabaseHelper(this);
		dh.open();
		
		// The name and address are looked up only when still null. A missing row gives the "[НЕ
		// НАЙДЕН]" label, which saveRequest then stores in the name and address columns.
		if (customerName == null) {
			final Cursor c2 = dh.db.query("customers", new String[] {"name"}, "id_customer=?", new String[] {customerId}, null, null, null);
			if (c2.moveToFirst()) {
				customerName = c2.getString(0);
			} else {
				customerName = "[НЕ НАЙДЕН]";
			}
			c2.close();
		}
		if (addressName == null) {
			final Cursor c2 = dh.db.query("address", new String[] {"address"}, "id_address=?", new String[] {addressId}, null, null, null);
			if (c2.moveToFirst()) {
				addressName = c2.getString(0);
			} else {
				addressName = "[НЕ НАЙДЕН]";
			}
			c2.close();
		}
		dh.close(); // закрываем подключение к БД
		
		tvViewClient.setText(customerName);
		tvViewAddress.setText(addressName);
	}

	// Копирование значений параметров из архива во временную таблицу
	private void copyTempvalsFromArchive() {
		// Если заявка с идентификатором (не создается новая)

	    // Заполняем список назначенного оборудования из архива БД
	    final DatabaseHelper dh = new DatabaseHelper(this);
	    dh.open();
    	dh.db.beginTransaction();
        try {
    		// очищаем ранее записанные изначально параметры
		    dh.db.delete("temp_inventory_equip_data", null, null);

    		// теперь переносим сохраненные значения параметров
		    final Cursor c3 = dh.db.query("inventory_equip_data", new String[] {"*"}, "id_record=?", new String[] {idRecord}, null, null, null);
			while (c3.moveToNext()) {
			    final ContentValues cv3 = new ContentValues();
			    cv3.put("id_equipment", c3.getString(c3.getColumnIndex("id_equipment")));
			    cv3.put("id_param", c3.getString(c3.getColumnIndex("id_param")));
			    cv3.put("value", c3.getString(c3.getColumnIndex("value")));
			    cv3.put("id_record", idRecord);
	        	dh.db.insertOrThrow("temp_inventory_equip_data", null, cv3);
			}
		    c3.close();
		    
		    dh.db.setTransactionSuccessful();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			dh.db.endTransaction();
			dh.close(); // закрываем подключение к БД
		}
	}
		
	// обновление размещения
	protected void updateLocation() {
		final String sLocation = ((AClientApp)this.getApplication()).getLocationId();
		// A null location means location tracking is off, and the record is left unchanged.
		if (sLocation == null) {
			final Context context = this;
			final int duration = Toast.LENGTH_SHORT;
	
			final Toast toast = Toast.makeText(context, "Определение координат выключено", duration);
			toast.show();
		} else {
        	final ContentValues cv = new ContentValues();
		    cv.put("id_location", sLocation);
		    final DatabaseHelper dh = new DatabaseHelper(this);
		    dh.open();
		    dh.db.beginTransaction();
		    // There is no catch here, so an update error propagates after the rollback and the
		    // success toast is not shown.
		    try {
	        	dh.db.update("inventory_equip", cv, "id_record=?", new String[] {idRecord});
			    dh.db.setTransactionSuccessful();
			} finally {
				dh.db.endTransaction();
				dh.close(); // закрываем подключение к БД
			}
		    
			final Context context = this;
			final int duration = Toast.LENGTH_SHORT;
	
			final Toast toast = Toast.makeText(context, "Координаты обновлены", duration);
			toast.show();
		}
	}
	@Override
	protected void setupContent() {
		tableName = "inventory_equip";
		idColumn = "id_record";
		dateColumn = "record_datetime";
	}

	/** Leaving without saving: a new request is deleted and the temporary values dropped. */
	@Override
	protected void saveDocument() {
		discardTempChanges();
	}

	/** Runs in the background from reloadDocument: the task link, then the values. */
	@Override
	protected boolean saveTask() {
		super.saveTask();
		saveRequest();
		return true;
	}

	@Override
	protected void onCustomerChanged() {
		super.onCustomerChanged();
		// The equipment at the new customer and address comes first in the list.
		refreshHeaderLabels();
		reloadTempvalsValues();
		refreshFilteredList();
	}
}

