/*
 * Edits one equipment hand-over or return document, which is a passon_equip row plus one
 * passon_equip_data row per checked equipment item. onCreate either inserts a new row under a
 * fresh UUID or reads an existing row and decides from its status whether the document is sent. A
 * sent document makes the list read-only and hides the editing controls. loadEquipment fills items
 * and keeps each item's loaded price and check mark so hasChanges can compare against them.
 * applyFilter shows a subset of items, and saveEquipment replaces all data rows in one
 * transaction. recordId, customerId and addressId feed every query, so they must be settled before
 * the first load.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class PassOnEqipActivity extends Activity {
	EditText filterEdit; // Поле фильтра
	ListView listView; 
	RadioButton passOnRadio; // Выбор типа документа
	RadioButton returnRadio;
	TextView customerView; // Имя клиента
	TextView addressView; // Адрес клиента
	TextView docLabel;

	String recordId;
	String customerId;
	String addressId;
	
	String customerName;
	String addressName;

	protected String filterText; // Текущий текст фильтра
	String emptyId = "00000000-0000-0000-0000-000000000000";
	
	/**
	 * Any value other than 1 is treated as a return throughout: by the query in loadEquipment and
	 * by the radio and label choice in onCreate.
	 */
	int type = 1; // 1 - передача, иначе возврат
	/**
	 * Set in onCreate from the record's status. When true, each loaded item is read-only, and the
	 * filter, edit buttons, radios and save, cancel and location menu items are hidden or
	 * disabled.
	 */
	boolean sent = false; // Документ отправлен
	/**
	 * True only for a document inserted by onCreate; discardChanges deletes the passon_equip row
	 * only in that case.
	 */
	boolean isNew = false; // Документ новый
	/**
	 * In this class only loadEquipment assigns it, and only to true; changeType asks for
	 * confirmation while it holds.
	 */
	boolean hasPrices = false; // true, если есть хотя бы одна галка или одна цена
	
	/**
	 * Holds all rows of the last loadEquipment; hasChanges and saveEquipment walk this list, not
	 * the filtered one.
	 */
	final ArrayList<ListItem> items = new ArrayList<ListItem>();
	/**
	 * Rebuilt from items by applyFilter on each call.
	 */
	final ArrayList<ListItem> filteredItems = new ArrayList<ListItem>();

	// Заполнить список оборудования	
	final void loadEquipment() {
		// Cleared first so a reload after a type change keeps no rows from the other query.
		items.clear();
		
		DatabaseHelper dh = new DatabaseHelper(PassOnEqipActivity.this);
		dh.open();
		try {
			String sql;
			String[] args;
			// A hand-over lists the whole equipment catalogue; a return lists only equipment the
			// customer has at the current address.
			if (type == 1) {
				sql = "SELECT equipment.id_equipment AS id_equipment, " +
						"equipment.name AS name, passon_equip_data.price AS price " +
						"FROM equipment " +
						"LEFT JOIN passon_equip_data ON equipment.id_equipment = passon_equip_data.id_equipment ";
				// Если уже отправлено, то ключ поиска в условии выборки, иначе в условии соединения:
				if (sent) {
					// Rows with no passon_equip_data match have a NULL id_record, so this WHERE
					// keeps only equipment saved in this record.
					sql += "WHERE passon_equip_data.id_record=? ";
					sql += "ORDER BY price DESC";
					args = new String[] {recordId};
				} else {
					// Appended right after the LEFT JOIN, this becomes part of its ON clause, so
					// every catalogue item stays and only this record's prices are joined.
					sql += "AND passon_equip_data.id_record=? ";
					// SQLite sorts NULL lowest, so DESC puts priced (checked) rows first and
					// unjoined ones last.
					sql += "ORDER BY price DESC";
					args = new String[] {recordId};
				}
			} else {
				sql = "SELECT customers_equipment.id_equipment AS id_equipment, " +
						"equipment.name AS name, passon_equip_data.price AS price " +
						"FROM customers_equipment " +
						"LEFT JOIN passon_equip_data ON passon_equip_data.id_equipment = customers_equipment.id_equipment AND passon_equip_data.id_record=? " +
						"LEFT JOIN equipment ON customers_equipment.id_equipment = equipment.id_equipment " +
						"WHERE customers_equipment.id_customer=? AND customers_equipment.id_address=? ";
				// Here the record filter is already in the ON clause, so a sent document repeats
				// it in WHERE to drop the customer's equipment not in this record; args follow
				// placeholder order: join, customer, address, then WHERE.
				if (sent) {
					sql += "AND passon_equip_data.id_record=? ";
					sql += "ORDER BY price DESC";
					args = new String[] {recordId, customerId, addressId, recordId};
				} else {
					sql += "ORDER BY price DESC";
					args = new String[] {recordId, customerId, addressId};
				}
			}
			Cursor c = dh.db.rawQuery(sql, args);
			
			while (c.moveToNext()) {
				EquipmentItem it = new EquipmentItem(this);
				it.readOnly = sent;
				
				it.id = c.getString(c.getColumnIndex("id_equipment"));				
				it.name = c.getString(c.getColumnIndex("name"));
				int colIndex = c.getColumnIndex("price");
				// A NULL price means no data row was joined, so the item starts unchecked at 0;
				// any stored price, even 0, marks it checked.
				it.price = c.isNull(colIndex) ? 0 : c.getFloat(colIndex);
				it.savedPrice = it.price;
				it.checked = !c.isNull(colIndex) ? true : false;
				it.savedChecked = it.checked;
				
				items.add(it);
				if (!hasPrices && (it.price > 0 || it.checked)) {
					hasPrices = true;
				}
			}

			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dh.close();
		}
		
        // The adapter gets the full list rather than filteredItems, so a reload shows every row
        // whatever the filter text is.
        RemainsAdapter adapter = new RemainsAdapter(PassOnEqipActivity.this, items);  
        listView.setAdapter(adapter); 
	}; // loadEquipment
	
	// Выбор клиента из списка
	final void selectCustomer() {
		DatabaseHelper dh = new DatabaseHelper(this);
		dh.open();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		Cursor c = dh.db.query("customers", new String[] {"id_customer", "name"}, null, null, null, null,
				"name_lower");
		// A value of -1 leaves no entry preselected when the current customer is absent; with
		// duplicate ids the last match wins.
		int selected = -1;
		int index = 0;
		while (c.moveToNext()) {
			String id = c.getString(0);
			ids.add(id);
			names.add(c.getString(1));
			selected = id.equals(customerId) ? index : selected;
			index++;
		}
		c.close();
		dh.close();
		
		if (names.size() == 0) {
			Toast.makeText(this, "Список клиентов пуст!", Toast.LENGTH_SHORT).show();
		} else {
			names.trimToSize();
			CharSequence[] choices = names.toArray(new String[names.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Выберите клиента");
			// The ids list is parallel to choices by index, so the listener can map a picked
			// position to a customer id.
			builder.setSingleChoiceItems(choices, selected, new CustomerChoiceListener(this, ids));
			builder.create().show();
		}
	}
	
	// Смена типа документа (с подтверждением, если есть изменения)
	final void changeType(int newType) {
		// Switching at once is allowed only when nothing is edited and no loaded item carried a
		// price or check mark; otherwise a dialog asks first.
		if (!hasChanges() && !hasPrices) {
			type = newType;
			loadEquipment();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Все изменения будут отменены?");
			builder.setCancelable(true);
			builder.setPositiveButton("Ок", new TypeChangeConfirmListener(this, newType));
			builder.setNegativeButton("Отмена", new TypeChangeCancelListener(this));
			builder.create().show();
		}
	}
	
	/**
	 * Writes the customer and address ids and names to the current record. It uses the caller's
	 * open helper and leaves closing to the caller, as selectAddress does.
	 */
	private void updateRecord(DatabaseHelper dh) {
		ContentValues values = new ContentValues();
		values.put("id_customer", customerId);
		values.put("id_address", addressId);
		values.put("name", customerName);
		values.put("address", addressName);
		dh.db.beginTransaction();
		try {
			dh.db.update("passon_equip", values, "id_record=?", new String[] {recordId});
			dh.db.setTransactionSuccessful();
		} finally {
			dh.db.endTransaction();
		}
	}
	
	/**
	 * Both deletes run in one transaction: a new document's header row is always removed, and its
	 * data rows only when forceDelete is true. An exception skips setTransactionSuccessful, so
	 * neither delete is kept.
	 */
	private void discardChanges(boolean forceDelete) {
		DatabaseHelper dh = new DatabaseHelper(this);
		dh.open();
		dh.db.beginTransaction();
		try {
			if (isNew) {
				dh.db.delete("passon_equip", "id_record=?", new String[] {recordId});
			}
			if (forceDelete) {
				dh.db.delete("passon_equip_data", "id_record=?", new String[] {recordId});
			}
			dh.db.setTransactionSuccessful();
			AppUtils.log("Изменения отменены");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dh.db.endTransaction();
			dh.close();
		}
	}
	
	/**
	 * Looks up only the names that are still null, so a caller forces a reload by nulling them
	 * first; a missing row shows the not-found marker instead of failing.
	 */
	final void showCustomerAndAddress() {
		DatabaseHelper dh = new DatabaseHelper(this);
		dh.open();

		if (customerName == null) {
			Cursor c = dh.db.query("customers", new String[] {"name"}, "id_customer=?", new String[] {customerId}, 
					null, null, null);
			customerName = c.moveToFirst() ? c.getString(0) : "[НЕ НАЙДЕН]";
			c.close();
		}
		
		if (addressName == null) {
			Cursor c = dh.db.query("address", new String[] {"address"}, "id_address=?", new String[] {addressId}, 
					null, null, null);
			addressName = c.moveToFirst() ? c.getString(0) : "[НЕ НАЙДЕН]";
			c.close();
		}
		dh.close();
		
		customerView.setText(customerName);
		addressView.setText(addressName);
	}
	
	// Выбор адреса клиента из списка
	final void selectAddress() {
		DatabaseHelper dh = new DatabaseHelper(this);
		dh.open();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		Cursor c = dh.db.query("address", new String[] {"id_address", "address"}, "id_customer=?",
				new String[] {customerId}, null, null, null);
		// Defaults to 0, unlike in selectCustomer, so the first address is taken when the current
		// one is not in the customer's list.
		int selected = 0;
		int index = 0;
		while (c.moveToNext()) {
			String id = c.getString(0);
			ids.add(id);
			names.add(c.getString(1));
			selected = id.equals(addressId) ? index : selected;
			index++;
		}
		c.close();
		
		// The address is applied before the dialog appears. For example, with addresses A and B
		// and a current address not among them, addressId becomes A and the record is updated, and
		// only then is the choice offered.
		addressId = ids.size() > 0 ? ids.get(selected) : "00000000-0000-0000-0000-000000000000";
		// With no addresses, addressId gets this same literal, so the record is not updated and
		// the names keep their current values.
		if (!"00000000-0000-0000-0000-000000000000".equals(addressId)) {
			// Nulling both names makes showCustomerAndAddress read them again, and updateRecord
			// then stores those fresh names.
			customerName = null;
			addressName = null;
			showCustomerAndAddress();
			updateRecord(dh);
		}
		dh.close();
		
		if (names.size() == 0) {
			Toast.makeText(this, "Список адресов для клиента пуст!", Toast.LENGTH_SHORT).show();
		} else {
			names.trimToSize();
			CharSequence[] choices = names.toArray(new String[names.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Выберите адрес");
			builder.setSingleChoiceItems(choices, selected, new AddressChoiceListener(this, ids));
			builder.create().show();
		}
	}
	
	// Сохранить несохранённые изменения
	final void saveEquipment() {
		DatabaseHelper dh = new DatabaseHelper(this);
		dh.open();
		
		// The header update, delete and reinsert form one transaction. Any exception, including
		// one from insertOrThrow, skips setTransactionSuccessful, so the old data rows stay.
		dh.db.beginTransaction();
		try {
			// Обновляем документ
			ContentValues values = new ContentValues();
			values.put("name", customerName);
			values.put("address", addressName);
			values.put("type", type);
			values.put("id_location", ((AClientApp) getApplication()).getLocationId());
			// The location id is taken from the application at save time and may be null, as
			// refreshLocation's check shows.
			dh.db.update("passon_equip", values, "id_record=?", new String[] {recordId});
			
			// Удалить всё оборудование
			dh.db.delete("passon_equip_data", "id_record=?", new String[] {recordId});
			
			// Вставить заново
			for (ListItem li : items) {
				// loadEquipment adds only EquipmentItem objects, which this cast relies on.
				EquipmentItem ei = (EquipmentItem) li;
				values.clear();
				// Only checked items are stored, each under a new random id; an unchecked item's
				// price is dropped.
				if (ei.checked) {
					values.put("id_record_data", UUID.randomUUID().toString());
					values.put("id_record", recordId);
					values.put("id_equipment", ei.id);
					values.put("price", ei.price);
					dh.db.insertOrThrow("passon_equip_data", null, values);
				}
			}
			
			AppUtils.log("Изменения сохранены");
			dh.db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dh.db.endTransaction();
			dh.close();
		}
	};
	
	// Отфильтровать список по тексту фильтра
	final void applyFilter() {
		filteredItems.clear();
		if (filterText != null && !filterText.equals("")) {
			// Слова фильтра ищутся по порядку, между ними может быть что угодно
			String[] words = filterText.trim().split(" ");
			StringBuilder pattern = new StringBuilder("(.*)");
			for (String word : words) {
				pattern.append(Pattern.quote(word)).append("(.*)");
			}
			String regex = pattern.toString();
			for (ListItem li : items) {
				// Only the name is lowercased here, so matching ignores case only if filterText is
				// already lowercase; matches() needs the whole name, which the surrounding (.*)
				// groups allow.
				if (((EquipmentItem) li).name.toLowerCase(Locale.getDefault()).matches(regex)) {
					filteredItems.add(li);
				}
			}
		} else {
			filteredItems.addAll(items);
		}
		RemainsAdapter adapter = new RemainsAdapter(this, filteredItems);
		listView.setAdapter(adapter);
	}
	
	// true, если есть несохранённые изменения
	final boolean hasChanges() {
		// Stops at the first item whose price or check mark differs from what loadEquipment read,
		// whether or not the filter hides it.
		for (ListItem li : items) {
			EquipmentItem ei = (EquipmentItem) li;
			if (ei.price != ei.savedPrice || ei.checked != ei.savedChecked) {
				return true;
			}
		}
		return false;
	};

	private void refreshLocation() {
		String coordinates = ((AClientApp) getApplication()).getLocationId();
		// A null location id means positioning is off; the record is then left unchanged and only
		// a toast is shown.
		if (coordinates != null) {
			ContentValues values = new ContentValues();
			values.put("id_location", coordinates);
			DatabaseHelper dh = new DatabaseHelper(this);
			dh.open();
			dh.db.beginTransaction();
			try {
				dh.db.update("passon_equip", values, "id_record=?", new String[] {recordId});
				dh.db.setTransactionSuccessful();
			} finally {
				dh.db.endTransaction();
				dh.close();
			}
			Toast.makeText(this, "Координаты обновлены", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "Определение координат выключено", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// With no edits the document closes through discardChanges(false), which removes the
		// header row of an unedited new document but never its data rows.
		if (!hasChanges()) {
			discardChanges(false);
			finish();
		} else {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage("Сохранить изменения в заявке?");
	    	builder.setCancelable(true);
	    	builder.setPositiveButton("Да", new SaveDialogYesListener(this));
	    	builder.setNeutralButton("Нет", new SaveDialogNoListener(this));
	    	// A null listener lets Cancel just close the dialog and keep the activity open.
	    	builder.setNegativeButton("Отмена", null);
	    	AlertDialog alert = builder.create();
	    	alert.show();    	
		}
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passon_eqip_view);
		
		// Intent values act as defaults; for an existing record they are replaced by the stored
		// ones below.
		recordId = getIntent().getStringExtra("idRecord");	
		customerId = getIntent().getStringExtra("id_customer");
		addressId = getIntent().getStringExtra("id_address");
		customerName = getIntent().getStringExtra("customerName");
		addressName = getIntent().getStringExtra("addressName");
		
		LinearLayout llFilterLayout = (LinearLayout) findViewById(R.id.llFilterLayout); // Фильтр по номенклатуре
		filterEdit = (EditText) findViewById(R.id.etFindFilter);
		ImageButton buttClearFilter = (ImageButton) findViewById(R.id.buttClearFilter); // Очистить фильтр по номенклатуре
		listView = (ListView) findViewById(R.id.lvEqipSelected); // Остатки по выбранному клиенту
		
		passOnRadio = (RadioButton) findViewById(R.id.rbPassOn); // Передача
		returnRadio = (RadioButton) findViewById(R.id.rbReturn); // Возврат
		ImageButton buttAdd = (ImageButton) findViewById(R.id.ibEditCustomer); // Редактировать клиента
		ImageButton buttCopy = (ImageButton) findViewById(R.id.ibEditAddress); // Редактировать адрес 
		
		customerView = (TextView) findViewById(R.id.tvViewClient);
		addressView = (TextView) findViewById(R.id.tvViewAddress);
		docLabel = (TextView) findViewById(R.id.tvDocLabel);
		
		ImageButton ibAddress = (ImageButton) findViewById(R.id.ibAddress);
		
		// A null or emptyId record id means a new document. A row is inserted at once under a
		// fresh UUID, so later updates and data rows have a record to refer to.
		if (recordId == null || recordId.equals(emptyId)) {
			// Новый документ:
			isNew = true;
			boolean isAutoSend = ((AClientApp) getApplication()).getBooleanPref("prefAutosetOnSend");
			recordId = UUID.randomUUID().toString();
			ContentValues values = new ContentValues();
			values.put("id_record", recordId);
			values.put("id_address", addressId);
			values.put("id_customer", customerId);
			// With the auto-send preference the new document gets to_send=1 immediately; otherwise
			// to_send is left unset.
			if (isAutoSend) {
				values.put("to_send", 1);
				values.put("status", "(На отправку)");
			} else {
				values.put("status", "(В работе)");
			}
			values.put("record_datetime", AppUtils.formatDateTime(Calendar.getInstance()));
			
			DatabaseHelper dh = new DatabaseHelper(this);
			dh.open();
			dh.db.beginTransaction();
			try {
				dh.db.insert("passon_equip", null, values);
				dh.db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dh.db.endTransaction();
				dh.close();
			}
			// Called after the insert so its update has a row to change; it also shows a toast.
			refreshLocation();
		} else {
			DatabaseHelper dh = new DatabaseHelper(this);
			dh.open();
			try {
				Cursor c = dh.db.query("passon_equip", new String[] {"*"}, "id_record=?", new String[] {recordId}, 
						null, null, null);
				// If the record is not found, the intent values and type 1 stay in place and the
				// document stays editable.
				if (c.moveToFirst()) {
					customerId = c.getString(c.getColumnIndex("id_customer"));
					addressId = c.getString(c.getColumnIndex("id_address"));
					customerName = c.getString(c.getColumnIndex("name"));
					addressName = c.getString(c.getColumnIndex("address"));
					type = c.getInt(c.getColumnIndex("type"));
					
					// Документ считается отправленным, если его статус не входит в список редактируемых
					String status = c.getString(c.getColumnIndex("status"));
					// sent ends false as soon as the status equals any editable status and true
					// when none matches. With an empty list the loop does not run and sent keeps
					// its initial false.
					for (String s : DocumentTypes.editableStatuses) {
						sent = !s.equals(status);
						if (!sent) break;
					}
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dh.close();
			}
		}
		
		// Runs after the ids, names and sent are settled, because both methods read the ids and
		// loadEquipment copies sent into each item.
		showCustomerAndAddress();
		loadEquipment();
		
		if (isNew) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("Новая заявка на возврат/передачу оборудования: ");
			buffer.append(customerName); buffer.append(" "); buffer.append(addressName);
			AppUtils.log(buffer.toString());
		} else {
			StringBuffer buffer = new StringBuffer();
			buffer.append("Редактирование заявки на возврат/передачу оборудования: ");
			buffer.append(customerName); buffer.append(" "); buffer.append(addressName);
			AppUtils.log(buffer.toString());			
		}
				
		buttAdd.setOnClickListener(new EditCustomerListener(this));
		buttCopy.setOnClickListener(new EditAddressListener(this));
		ibAddress.setOnClickListener(new AddressListListener(this));
		
		if (type == 1) {
			passOnRadio.setChecked(true);
			docLabel.setText("Заявка на передачу оборудования");
		} else {
			returnRadio.setChecked(true);
			docLabel.setText("Заявка на возврат оборудования");
		}
		
		passOnRadio.setOnClickListener(new PassOnCheckListener(this));
		returnRadio.setOnClickListener(new ReturnCheckListener(this));
		
        filterEdit.addTextChangedListener(new FilterTextWatcher(this));
        buttClearFilter.setOnClickListener(new ClearFilterListener(this));
        
        filterEdit.clearFocus();

        llFilterLayout.setVisibility(sent ? View.GONE : View.VISIBLE);
        buttAdd.setVisibility(sent ? View.GONE : View.VISIBLE);
        buttCopy.setVisibility(sent ? View.GONE : View.VISIBLE);
        passOnRadio.setEnabled(!sent);
        returnRadio.setEnabled(!sent);
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.remains_menu, menu);
		MenuItem menuItem = menu.findItem(R.id.itSaveRequest);
		// Each item is checked for null first, so the menu resource may lack any of them.
		if (menuItem != null) {
			menuItem.setVisible(!sent);
		}
		menuItem = menu.findItem(R.id.itCancelRequest);
		if (menuItem != null) {
			menuItem.setVisible(!sent);
		}
		menuItem = menu.findItem(R.id.itRefreshLocation);
		if (menuItem != null) {
			menuItem.setVisible(!sent);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itSaveRequest: {
			// saveEquipment only prints its errors, so finish runs even when nothing was stored.
			saveEquipment();
			finish();
			break;
		}
		case R.id.itCancelRequest: {
			// Keeps the data rows but removes a new document's header row.
			discardChanges(false);
			finish();
			break;
		}
		case R.id.itRefreshLocation: {
			refreshLocation();
			break;
		}
		default: 
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
