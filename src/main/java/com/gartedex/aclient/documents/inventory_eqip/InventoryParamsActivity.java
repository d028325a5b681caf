/*
 * Shows and edits the extra parameters of one piece of equipment inside an inventory record.
 * onCreate reads the record id, equipment id and read-only flag from the intent, builds the header
 * and buttons, then loadParams finds the equipment type and builds one input per visible
 * parameter, remembering each generated view id in paramViewIds. saveParams reruns the same query,
 * reads those inputs back and inserts or updates rows in temp_inventory_equip_data. Both database
 * passes lock DatabaseHelper.class, and saving relies on loadParams having set equipTypeId and
 * paramViewIds first.
 */
package com.gartedex.aclient.documents.inventory_eqip;

import com.crashlytics.android.Crashlytics;
import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.ExchangeHelper;
import com.gartedex.aclient.ParamItem;
import com.gartedex.aclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InventoryParamsActivity extends Activity {

	/**
	 * Overwritten in onCreate from the id_record extra and bound as the first argument of
	 * paramsQuery.
	 */
	String recordId = "00000000-0000-0000-0000-000000000000";
	String equipmentId;
	/**
	 * When true the save and cancel buttons are hidden and leaving with back writes nothing.
	 */
	boolean readOnly = false;
	/**
	 * Set by saveParams once at least one non-empty value is written; onBackPressed then reports
	 * result 101.
	 */
	boolean changed = false;

	LinearLayout paramsLayout;
	TextView equipmentNameView;
	/**
	 * Built once in onCreate; loadParams and saveParams bind record id, equipment id and type id
	 * to it in that order.
	 */
	String paramsQuery;
	/**
	 * Filled by loadParams from the equipment row; saveParams reuses it, so it must run after a
	 * load.
	 */
	String equipTypeId;
	/**
	 * Maps parameter id to the view id assigned while loading, which is how saveParams finds each
	 * input again.
	 */
	HashMap paramViewIds = new HashMap();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_params);

		//Получаем ID документа
		recordId = getIntent().getStringExtra("id_record");
		equipmentId = getIntent().getStringExtra("id_equipment");
		readOnly = getIntent().getBooleanExtra("readOnly", false);

		//Получаем пустышку для элементов дополнительных параметров
		LinearLayout paramsLabel = (LinearLayout) findViewById(R.id.llParamsLabel);
		paramsLayout = (LinearLayout) findViewById(R.id.layoutParams);
		View saveButton = findViewById(R.id.btnSaveDocument);
		View cancelButton = findViewById(R.id.btnCancelDocument);

		//Получаем настройки выбора даты и времени (значения не используются)
		SharedPreferences prefs = AppPreferences.from(this);
		prefs.getBoolean("prefOldDatePicker", false);
		prefs.getBoolean("prefOldTimePicker", false);

		//Запрос для получения списка параметров доп.управляющих настроек
		paramsQuery = "SELECT equipment_params.ROWID as _id," +
			" temp_inventory_equip_data.id_record_data," +
			" equipment_params.id_param," +
			" equipment_params.label," +
			" equipment_params.type," +
			" equipment_params.default_value," +
			" equipment_params.control_params," +
			" equipment_params.visibility," +
			" temp_inventory_equip_data.value" +
			" FROM equipment_params" +
			" LEFT JOIN temp_inventory_equip_data ON temp_inventory_equip_data.id_param = equipment_params.id_param AND" +
			" temp_inventory_equip_data.id_record=? AND temp_inventory_equip_data.id_equipment=?" +
			" WHERE equipment_params.id_equip_type=? AND equipment_params.visibility=1 ORDER BY _id";

		//Наименование оборудования
		equipmentNameView = new TextView(this);
		equipmentNameView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		equipmentNameView.setPadding(7, 7, 7, 7);
		paramsLabel.addView(equipmentNameView);

		// Read-only mode hides both buttons, so the screen can only be left with back, which skips
		// saving in that mode.
		if (readOnly) {
			saveButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
		}
		saveButton.setOnClickListener(new InventoryParamsSaveClickListener(this));
		cancelButton.setOnClickListener(new InventoryParamsCancelClickListener(this));
		// Must come after equipmentNameView is created, since loadParams writes the equipment name
		// into it.
		loadParams();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// getActionBar can return null when the theme has no action bar, hence the check.
		if (getActionBar()!=null)
			getActionBar().setTitle("Инвентаризация");
		return super.onCreateOptionsMenu(menu);
	}

	//Инициация отображения списка дополнительных параметров
	public void loadParams() {
		// Removes inputs from any earlier load so a repeated call does not duplicate them.
		paramsLayout.removeAllViews();
		BaseDatabase db = new DatabaseHelper(this);
		int paramsFound = 0;
		// Takes the same class lock as saveParams, so the two database passes never overlap each
		// other.
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				//Получаем связанный тип оборудования
				Cursor equip = db.database.query("equipment", new String[]{"name", "id_equip_type"}, "id_equipment=?", new String[]{equipmentId}, null, null, null, "1");
				// Only the first matching equipment row is read; if none exists, equipTypeId and
				// the name header keep their previous values.
				if (equip.moveToFirst()) {
					equipTypeId = equip.getString(equip.getColumnIndex("id_equip_type"));
					equipmentNameView.setText(Html.fromHtml("Наименование оборудования: <b>" + equip.getString(equip.getColumnIndex("name")) + "</b>"));
				}
				equip.close();

				// The LEFT JOIN keeps every visible parameter of this type, with value and
				// id_record_data null when nothing is stored yet for this record and equipment.
				Cursor paramsCursor = db.database.rawQuery(paramsQuery, new String[]{recordId, equipmentId, equipTypeId});
				// Ids start at 100 and grow by 200 before use, so the first parameter gets 300,
				// the second 500, and so on.
				int viewID = 100;
				while (paramsCursor.moveToNext()) {
					paramsFound++;
					viewID += 200;
					ParamItem paramItem = new ParamItem();
					paramItem.paramId = paramsCursor.getString(paramsCursor.getColumnIndex("id_param"));
					// Null label, type, default and control values become empty strings, while
					// value stays null when no data row was joined.
					paramItem.label = !paramsCursor.isNull(paramsCursor.getColumnIndex("label")) ? paramsCursor.getString(paramsCursor.getColumnIndex("label")) : "";
					paramItem.type = !paramsCursor.isNull(paramsCursor.getColumnIndex("type")) ? paramsCursor.getString(paramsCursor.getColumnIndex("type")) : "";
					paramItem.defaultValue = !paramsCursor.isNull(paramsCursor.getColumnIndex("default_value")) ? paramsCursor.getString(paramsCursor.getColumnIndex("default_value")) : "";
					paramItem.controlParams = !paramsCursor.isNull(paramsCursor.getColumnIndex("control_params")) ? paramsCursor.getString(paramsCursor.getColumnIndex("control_params")) : "";
					paramItem.value = paramsCursor.getString(paramsCursor.getColumnIndex("value"));
					// Every parameter gets a map entry, including BUTTON or unknown types that
					// create no view; saveParams then finds no view for them and skips them.
					paramViewIds.put(paramItem.paramId, viewID);
					if ("TEXT".equals(paramItem.type)) {
						// TEXT uses the select view with an empty list of choices.
						List dropdownValues = new ArrayList();
						ExchangeHelper.createSelectView(paramsLayout, this, viewID, readOnly, paramItem, dropdownValues);
					} else if ("FIXEDTEXT".equals(paramItem.type)) {
						ExchangeHelper.createPlainField(paramsLayout, this, viewID, readOnly, paramItem, true);
						//Число
					} else if ("NUMBER".equals(paramItem.type)) {
						ExchangeHelper.createNumberView(paramsLayout, this, viewID, readOnly, paramItem);
						//Check Box
					} else if ("CHECKBOX".equals(paramItem.type)) {
						ExchangeHelper.createCheckBox(paramsLayout, this, viewID, readOnly, paramItem);
						//Radio
					} else if ("RADIOGROUP".equals(paramItem.type)) {
						ExchangeHelper.createRadioGroup(paramsLayout, this, viewID, readOnly, paramItem);
						//Дата
					} else if ("DATE".equals(paramItem.type)) {
						ExchangeHelper.createDateView(paramsLayout, this, viewID, readOnly, paramItem);
						//Время
					} else if ("TIME".equals(paramItem.type)) {
						ExchangeHelper.createTimeView(paramsLayout, this, viewID, readOnly, paramItem);
						//День недели
					} else if ("WEEK_DAY".equals(paramItem.type)) {
						ExchangeHelper.createMultiSelectView(paramsLayout, this, viewID, readOnly, paramItem);
					} else if ("BUTTON".equals(paramItem.type)) {
						//Кнопки не отображаются
					} else if ("LINKTEXT".equals(paramItem.type)) {
						ExchangeHelper.createContactView(paramsLayout, this, viewID, readOnly, paramItem);
					} else if ("RANGE".equals(paramItem.type)) {
						ExchangeHelper.createButtonView(paramsLayout, this, viewID, readOnly, paramItem);
						//Список
					} else if ("LIST".equals(paramItem.type)) {
						// LIST choices are built from control_params by loadCustomParams.
						List dropdownValues = ExchangeHelper.loadCustomParams(this, paramItem.controlParams);
						ExchangeHelper.createDropdownField(paramsLayout, this, viewID, readOnly, paramItem, dropdownValues);
					}
				}
				paramsCursor.close();
			} catch (Exception e) {
				// Exceptions are logged and reported instead of thrown; one raised before any row
				// is read leaves the count at zero and closes the screen below.
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		// Zero parameters means nothing to show, so a toast asks the user to run an exchange and
		// the activity finishes.
		if (paramsFound == 0) {
			Toast.makeText(this, "Данных для этого оборудования не существует! Произведите обмен!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	//Сохранение дополнительных параметров
	public void saveParams() {
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				// One ContentValues is reused for every row and cleared before each fill.
				ContentValues cv = new ContentValues();
				// Requerying yields the current id_record_data for each parameter, which decides
				// between insert and update.
				Cursor paramsCursor = db.database.rawQuery(paramsQuery, new String[]{recordId, equipmentId, equipTypeId});
				while (paramsCursor.moveToNext()) {
					String paramId = paramsCursor.getString(paramsCursor.getColumnIndex("id_param"));
					// Null for a parameter that loadParams never saw.
					Integer viewIdInt = (Integer) paramViewIds.get(paramId);
					String paramType = paramsCursor.getString(paramsCursor.getColumnIndex("type"));
					if (viewIdInt != null) {
						// A missing view or an empty value skips the row, so a field left empty
						// keeps whatever is already stored; any other value sets changed.
						View paramView = paramsLayout.findViewById(viewIdInt);
						//Пропускаем, если не нашли элемент
						if (paramView == null) continue;
						//Получаем данные элемента
						String val = ExchangeHelper.readViewValue(paramType, paramView);
						//Пропускаем, если пустое значение
						if (TextUtils.isEmpty(val)) continue;
						//Есть данные
						changed = true;

						//Сохраняем новое или обновленное значение параметра
						cv.clear();
						cv.put("id_record", recordId);
						cv.put("id_equipment", equipmentId);
						cv.put("id_param", paramId);
						cv.put("value", val);
						// No joined row means nothing is stored yet for this parameter, record and
						// equipment, so it is inserted; otherwise that row is updated by its
						// id_record_data.
						if (paramsCursor.isNull(paramsCursor.getColumnIndex("id_record_data"))) {
							//Вставка нового значения
							db.database.insert("temp_inventory_equip_data", null, cv);
						} else {
							//Существует. Обновляем
							db.database.update("temp_inventory_equip_data", cv, "id_record_data=?", new String[]{paramsCursor.getString(paramsCursor.getColumnIndex("id_record_data"))});
						}
					}
				}
				paramsCursor.close();
			} catch (Exception e) {
				// Failures are logged, not rethrown, so callers still set the result and finish
				// even if nothing was saved.
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}

	//При выходе сохраняем параметры, если форма не только для чтения
	@Override
	public void onBackPressed() {
		// Saving runs before super.onBackPressed finishes the activity so the result still reaches
		// the caller; 101 is set only if a value was written.
		if (!readOnly) {
			saveParams();
			if (changed)
				setResult(101);
		}
		super.onBackPressed();
	}


}
