package com.gartedex.aclient;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;

// Параметры оборудования при инвентаризации
public class InventoryParamsActivity extends Activity {

	String recordId = "00000000-0000-0000-0000-000000000000"; 					// ID записи
	String equipmentId; 														// ID оборудования
	String equipType; 															// ID типа оборудования
	
	boolean readOnly; 															// Редактирование данных запрещено
	boolean dataChanged; 														// данные изменены!
	boolean oldDatePicker; 														// Признак того что используем виджет для выбора даты более старой версии
	boolean oldTimePicker;
	
	TextView titleView; 														// Поле для наименования
	LinearLayout paramsLayout; 													// Поле для вывода параметров
	String paramsQuery; 														// Запрос для получения параметров
	
	/**
	 * Коллекция параметров (ID_PARAM, ID)
	 */
	HashMap paramIds = new HashMap();
	
	/**
	 * Заполнение вьюшек
	 */
	private void loadParams() {
		// Очищаем параметры
		paramsLayout.removeAllViews();
		// Считываем из базы данных
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		// Rebuilds the form from scratch: one widget per visible parameter of the equipment type,
		// with its view id recorded in paramIds for onBackPressed. paramsQuery binds recordId and
		// equipmentId into the join and equipType into WHERE, in that order.
		dbHelper.open();
		// Считываем наименование типа
		Cursor cursor2 = dbHelper.database.query("equipment", new String[] {"name", "id_equip_type"}, "id_equipment=?", new String[] { equipmentId }, null, null, null, "1");
		// If the equipment row is missing, equipType is empty and the title is not set.
		if (cursor2.moveToFirst()) {
			equipType = cursor2.getString(cursor2.getColumnIndex("id_equip_type"));
			// заголовок
			titleView.setText(Html.fromHtml("Наименование оборудования: <b>" + cursor2.getString(cursor2.getColumnIndex("name")) + "</b>"));
		} else {
			equipType = "";
		}
		cursor2.close();
		// заполняем
		Cursor cursor = dbHelper.database.rawQuery(paramsQuery, new String[] { recordId, equipmentId, equipType });
		// The override manages the cursor only below API 11. The cursor is closed explicitly at
		// the end in either case.
		startManagingCursor(cursor);
		// View ids step by 200 per parameter: the first gets 300, the second 500, the third 700.
		// Radio buttons take ids from currentId + 1 upward, e.g. 301, 302 for the first
		// parameter.
		int currentId = 100;
		int count = 0;
		while (cursor.moveToNext()) {
			count++;
			currentId += 200;
			String idRecordData;
			// A NULL id_record_data means the LEFT JOIN found no saved value for this record. The
			// all-zero id then tells the branches below to show default_value.
			if (cursor.isNull(cursor.getColumnIndex("id_record_data"))) { idRecordData = "00000000-0000-0000-0000-000000000000"; } else { idRecordData = cursor.getString(cursor.getColumnIndex("id_record_data")); }
			String idParam = cursor.getString(cursor.getColumnIndex("id_param"));
			String labelParam = "";
			if (!cursor.isNull(cursor.getColumnIndex("label"))) { labelParam = cursor.getString(cursor.getColumnIndex("label")); }
			String typeParam = ""; 
			if (!cursor.isNull(cursor.getColumnIndex("type"))) { typeParam = cursor.getString(cursor.getColumnIndex("type")); }
			String defValue = ""; 
			if (!cursor.isNull(cursor.getColumnIndex("default_value"))) { defValue = cursor.getString(cursor.getColumnIndex("default_value")); }
			String ctrlParams = "";
			if (!cursor.isNull(cursor.getColumnIndex("control_params"))) { ctrlParams = cursor.getString(cursor.getColumnIndex("control_params")); }
			// value is NULL when there is no saved row. Branches that read it check the marker or
			// null first.
			String value = cursor.getString(cursor.getColumnIndex("value"));
			// Запоминаем ID вьюшки для параметра, чтобы быстро найти ее при сохранении
			paramIds.put(idParam, currentId);
			//***************** Добавляем виджеты в лэйаут
			if (typeParam.equals("TEXT")) {
				// Метка
				TextView labelView = new TextView(this);
				labelView.setText(labelParam);
				labelView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
				paramsLayout.addView(labelView);						
				// Текстовое поле
				EditText editText = new EditText(this);
				// одна строка
				editText.setSingleLine(true);
				if (!"00000000-0000-0000-0000-000000000000".equals(idRecordData)) { // берем значение из базы
					defValue = value;
				}						
				editText.setText(defValue);
				// Доступность
				editText.setFocusable(!readOnly);
				editText.setEnabled(!readOnly);
				editText.setId(currentId);
				// The drop-down button appears only for editable fields that have options.
				// ctrlParams is a ";"-separated list, e.g. "A;B;C" gives three choices. The
				// EditText sits inside ll, and paramsLayout.findViewById still finds it because
				// the search covers nested views.
				if (ctrlParams != null && ctrlParams.length() > 0 && !readOnly) {
					// Добавляем для текстового поля веса = 1, для кнопки 0, чтобы кнопка имела свой фиксированный размер
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
					params.gravity = Gravity.CENTER_VERTICAL;
					editText.setLayoutParams(params);
					// Вместе с текстовым полем добавляем кнопку выпадающего списка - он вызывается только в том случае если есть параметры
					LinearLayout ll = new LinearLayout(this);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					ll.addView(editText); // добавляем edittext на лэйаут
					ImageButton imgButton = new ImageButton(this);
					imgButton.setImageResource(R.drawable.ic_arrow_down2);
					// Weight 0 keeps the button at its own width while the text field, with weight
					// 1, takes the rest of the row.
					imgButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0)); 
					ll.addView(imgButton);
					paramsLayout.addView(ll);
					String[] params2 = ctrlParams.split(";");
					imgButton.setOnClickListener(new ParamOptionsClickListener(this, params2, editText));
				} else { // Добавляем просто текстовое поле
					paramsLayout.addView(editText);
				}
				//***************** Добавляем виджеты в лэйаут
			} else if (typeParam.equals("NUMBER")) {
				// Метка
				TextView labelView = new TextView(this);
				labelView.setText(labelParam);
				labelView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
				paramsLayout.addView(labelView);						
				// Текстовое поле
				EditText editText = new EditText(this);
				// числовое поле
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				if (!"00000000-0000-0000-0000-000000000000".equals(idRecordData)) { // берем значение из базы
					defValue = value;
				}				
				editText.setText(defValue);
				// Доступность
				editText.setFocusable(!readOnly);
				editText.setEnabled(!readOnly);
				editText.setId(currentId);
				//***************** Добавляем виджеты в лэйаут
				paramsLayout.addView(editText);	
			} else if (typeParam.equals("FIXEDTEXT")) {
				// Метка
				TextView labelView = new TextView(this);
				labelView.setText(labelParam);
				labelView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
				paramsLayout.addView(labelView);						
				// Текстовое поле
				EditText editText = new EditText(this);
				// FIXEDTEXT always shows default_value, never the saved value, and onBackPressed
				// writes nothing for it.
				editText.setText(defValue);
				// фиксированное поле
				editText.setFocusable(false);
				editText.setEnabled(false);
				editText.setId(currentId);
				paramsLayout.addView(editText);	
			} else if (typeParam.equals("CHECKBOX")) {
				CheckBox chb = new CheckBox(this);
				chb.setText(labelParam);
				chb.setTextAppearance(this, android.R.style.TextAppearance_Medium);
				chb.setId(currentId);
				chb.setEnabled(!readOnly);
				boolean chbChecked;
				if (idRecordData.equals("00000000-0000-0000-0000-000000000000")) {
					chbChecked = (defValue.equals("1") ? true : false); // значение по умолчанию
				} else {
					// A saved row with a NULL value counts as unchecked.
					if (value != null) {
						chbChecked = (value.equals("1") ? true : false); // из базы
					} else {
						chbChecked = false;
					}
				}
				chb.setChecked(chbChecked);
				paramsLayout.addView(chb);				
			} else if (typeParam.equals("RADIOGROUP")) {
				// Метка
				TextView labelView = new TextView(this);
				labelView.setText(labelParam);
				labelView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
				paramsLayout.addView(labelView);						
				// Радио-группа
				RadioGroup radioGroup = new RadioGroup(this);
				radioGroup.setId(currentId);
				radioGroup.setEnabled(!readOnly); // вкл/выкл
				// Placeholder id. The group checks it only if a button with that id was added, so
				// an out-of-range index leaves nothing selected.
				int defaultRadioId = 345;
				// ctrlParams is never null here. An empty string splits into one empty item, so
				// the group gets one blank button.
				if (ctrlParams != null) {
					String[] params2 = ctrlParams.split(";");
					int intDefValue = 0;
					// Определяем выбранную радиокнопку по умолчанию
					if (idRecordData.equals("00000000-0000-0000-0000-000000000000")) {
						try {
							// Unparseable default text shows a toast and falls back to index 0.
							intDefValue = Integer.valueOf(defValue).intValue(); // значение по умолчанию
						} catch (Exception e) {
							Toast.makeText(this, "Неверно задано значение по умолчанию для [" + labelParam + "]", Toast.LENGTH_SHORT).show();
						}
					} else {
						try {
							// An unparseable stored value falls back to index 0 without a message.
							intDefValue = Integer.valueOf(value).intValue(); // из базы
						} catch (Exception e) {
						}
					}
					// Добавление элементов в radio-группу
					int innerId = currentId+1;
					int radioIndex = 0;
					for (String radioItem: params2) {
						RadioButton rb = new RadioButton(this);
						rb.setTextAppearance(this, android.R.style.TextAppearance_Medium);
						rb.setText(radioItem);
						rb.setId(innerId);
						// Доступность
						rb.setEnabled(!readOnly);
						// Добавление radiobutton в группу
						radioGroup.addView(rb);
						// The stored value is the zero-based child index, e.g. "2" selects the
						// third item.
						if (radioIndex == intDefValue) {
							defaultRadioId = innerId;
						}
						radioIndex++;
						innerId++;
					}
				}
				if (radioGroup.findViewById(defaultRadioId) != null) {
					radioGroup.check(defaultRadioId);
				}
				//***************** Добавляем виджеты в лэйаут
				paramsLayout.addView(radioGroup);
			} else if (typeParam.equals("DATE")) {
				// Метка
				TextView labelView = new TextView(this);
				labelView.setText(labelParam);
				labelView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
				paramsLayout.addView(labelView);						
				// Кнопка для выбора дат
				Button button = new Button(this);
				// Устанавливаем опр. размеры
				button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				button.setId(currentId);
				// Если значения нет - берем текущую дату со сдвигом на число дней из control_params
				if (value != null && value.length() > 0) {
					button.setText(value); // берем из базы
				} else if (defValue != null && defValue.length() > 0) {
					button.setText(defValue); // значение по умолчанию
				} else {
					// control_params is a day offset from today here, e.g. "-3" gives three days
					// ago. An unparseable offset leaves today's date.
					String dayDiff = cursor.getString(cursor.getColumnIndex("control_params"));
					Calendar ccal = Calendar.getInstance();
					if (dayDiff != null && dayDiff.length() > 0) {
						int iDiff = 0;
						try {
							iDiff = Integer.parseInt(dayDiff);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						ccal.add(Calendar.DATE, iDiff);
					}
					button.setText(AppUtils.formatDate(ccal));
				}
				// Доступность
				button.setEnabled(!readOnly);
				//***************** Добавляем виджеты в лэйаут
				paramsLayout.addView(button);
				// Read-only date buttons get no click listener in addition to being disabled.
				if (!readOnly) {
					button.setOnClickListener(new ParamDateClickListener(this, button));
				}
				
			} else if (typeParam.equals("TIME")) {
				// Метка
				TextView labelView = new TextView(this);
				labelView.setText(labelParam);
				labelView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
				paramsLayout.addView(labelView);	
				// Кнопка для выбора времени
				Button button = new Button(this);
				// Устанавливаем опр. размеры
				button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				button.setId(currentId);
				// Берем по умолчанию текущее время, если значение не пришло в параметры
				if (value != null && value.length() > 0) {
					button.setText(value); // берем из базы
				} else if (defValue != null && defValue.length() > 0) {
					button.setText(defValue); // значение по умолчанию
				} else {
					button.setText(AppUtils.formatTime(Calendar.getInstance()));
				}
				// Доступность
				button.setEnabled(!readOnly);
				//***************** Добавляем виджеты в лэйаут
				paramsLayout.addView(button);
				if (!readOnly) {
					button.setOnClickListener(new ParamTimeClickListener(this, button));
				}
				
			}
		}
		cursor.close(); // Закрываем курсор
		dbHelper.close(); // Закрываем базу данных
		// The type has no visible parameters: the user is told and the activity closes after the
		// database is closed.
		if (count == 0) {
			Toast.makeText(this, "Данных для этого оборудования не существует! Произведите обмен!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * Залипуха для старых версий андроида
	 */
	@Override
	public void startManagingCursor(Cursor cursor) {
		// From API 11 the cursor is left unmanaged and the caller closes it.
		if (Build.VERSION.SDK_INT < 11) {
			super.startManagingCursor(cursor);
		}
	}
	
	/**
	 * Перехватываем нажатие на кнопку Back. Сохраняем данные, если это не режим просмотра
	 */
	@Override
	public void onBackPressed() {
		// Saving runs only in edit mode and happens before super.onBackPressed closes the
		// activity.
		if (!readOnly) {
			// Сохраняем параметры
			DatabaseHelper dbHelper = new DatabaseHelper(this);
			dbHelper.open();
			try {
				View view;
				Integer currentId;
				String typeParam;
				String value;
				ContentValues cv = new ContentValues();
				// Re-runs the load query with the same arguments, so each row's id_param maps
				// through paramIds to the widget built for it. Rows with no widget are skipped.
				Cursor cursor = dbHelper.database.rawQuery(paramsQuery, new String[] { recordId, equipmentId, equipType });
				while (cursor.moveToNext()) {
					String paramId = cursor.getString(cursor.getColumnIndex("id_param"));
					currentId = (Integer)paramIds.get(paramId);
					typeParam = cursor.getString(cursor.getColumnIndex("type"));
					if (currentId != null) {
						view = paramsLayout.findViewById(currentId);
						if (view != null) {
							value = null;
							// The exact class comparison means a view of any other class yields no
							// value.
							if (typeParam.equals("TEXT") && view != null && view.getClass() == EditText.class) {
								value = ((EditText)view).getText().toString();
							}
							if (typeParam.equals("NUMBER") && view != null && view.getClass() == EditText.class) {
								value = ((EditText)view).getText().toString(); 
							}
							if (typeParam.equals("CHECKBOX") && view.getClass() == CheckBox.class) {
								value = (((CheckBox)view).isChecked() ? "1" : "0");
							}
							if (typeParam.equals("RADIOGROUP") && view.getClass() == RadioGroup.class) {
								RadioGroup group = (RadioGroup) view;
								// getCheckedRadioButtonId returns -1 when nothing is checked; no
								// view is found and nothing is saved. The saved value is the child
								// index, which is what loadParams reads back.
								RadioButton radioButton = (RadioButton) findViewById(group.getCheckedRadioButtonId());
								if (radioButton != null) {
									int idx = group.indexOfChild(radioButton);
									value = String.valueOf(idx);
								}
							}
							if ((typeParam.equals("DATE") || typeParam.equals("TIME")) && view.getClass() == Button.class) {
								value = ((Button)view).getText().toString();
							}
							// Only non-empty values are written, so an emptied field leaves any
							// stored row unchanged. dataChanged becomes true for any written
							// value, even one equal to the stored one.
							if (value != null && value.length() != 0) {
								// Вставка данных
								dataChanged = true;
								// Cleared for each row so that columns from the previous parameter
								// do not carry over.
								cv.clear();
								cv.put("id_record", recordId);
								cv.put("id_equipment", equipmentId);
								cv.put("id_param", paramId);
								cv.put("value", value);
								// NULL id_record_data means this record has no saved row yet, so
								// insert. Otherwise update that row by its id.
								if (cursor.isNull(cursor.getColumnIndex("id_record_data"))) { // данные добавляются впервые
									dbHelper.database.insert("temp_inventory_equip_data", null, cv);
								} else { // данные уже есть в базе, обновляем
									dbHelper.database.update("temp_inventory_equip_data", cv, "id_record_data=?", new String[] { cursor.getString(cursor.getColumnIndex("id_record_data")) });
								}
							}
						}
					}
				}
				cursor.close(); // закрываем курсор
			} finally {
				dbHelper.close(); // закрываем базу данных
			}
			if (dataChanged) {
				// Result code 101 tells the caller that data was written. With nothing written,
				// the result is left unset.
				setResult(101);
			}
			super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Активити создалось
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_params);
		
		// The record and equipment ids come from the intent, replacing the field default. readOnly
		// defaults to false, i.e. editable.
		recordId = getIntent().getStringExtra("id_record");
		equipmentId = getIntent().getStringExtra("id_equipment");
		readOnly = getIntent().getBooleanExtra("readOnly", false);
		
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.llParamsLabel);
		paramsLayout = (LinearLayout) findViewById(R.id.layoutParams);
		
		// Заголовок окна - Инвентаризация
		TextView labelTV = new TextView(this);
		labelTV.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		labelTV.setTypeface(null, Typeface.BOLD);
		labelTV.setPadding(7, 7, 7, 7);
		labelTV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		labelTV.setText("Инвентаризация");
		labelTV.setBackgroundResource(R.drawable.toolbar);
		titleLayout.addView(labelTV);
		
		// Считываем и сохраняем значение флага
		oldDatePicker = ((AClientApp) getApplication()).getBooleanPref("prefOldDatePicker");
		oldTimePicker = ((AClientApp) getApplication()).getBooleanPref("prefOldTimePicker");
		
		// Запрос для получения параметров оборудования
		paramsQuery = "SELECT " +
			"equipment_params.ROWID as _id, temp_inventory_equip_data.id_record_data, equipment_params.id_param, equipment_params.label, equipment_params.type, equipment_params.default_value, equipment_params.control_params, equipment_params.visibility, temp_inventory_equip_data.value FROM equipment_params " +
			"LEFT JOIN temp_inventory_equip_data ON temp_inventory_equip_data.id_param = equipment_params.id_param AND temp_inventory_equip_data.id_record=? AND temp_inventory_equip_data.id_equipment=? " +
			"WHERE equipment_params.id_equip_type=? AND equipment_params.visibility=1 ORDER BY _id";  
		
		// Надпись для наименования оборудования
		titleView = new TextView(this);
		// titleView must exist before loadParams, which sets its text.
		titleView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		titleView.setPadding(7, 7, 7, 7);
		titleLayout.addView(titleView);
		
		// Загрузка
		loadParams();
		
	}

}
