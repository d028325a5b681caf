/*
 * Shows and edits the parameter values of one equipment record. onCreate reads the record id,
 * equipment id, read-only and flag options from the launching intent, wires the buttons, builds
 * one shared SQL query and calls loadParams. loadParams runs that query and creates one input view
 * per parameter row, remembering each view id in paramViews. saveParams reruns the same query and
 * uses those ids to read the views back, inserting or updating rows in temp_equipment_data_data.
 * Leaving with back saves unless read-only, and reports result 101 when a value was written.
 */
package com.gartedex.aclient.documents.equipment_data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.ExchangeHelper;
import com.gartedex.aclient.ParamItem;
import com.gartedex.aclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EquipmentParamsActivity extends Activity {
	
	/**
	 * Replaced in onCreate by the id_record extra; bound as the first query argument and written
	 * into every saved row.
	 */
	String recordId = "00000000-0000-0000-0000-000000000000";	
	String equipmentId;		
	LinearLayout paramsLayout;	
	/**
	 * Built once in onCreate and shared by loadParams and saveParams, so both walk the same
	 * parameter rows in the same order.
	 */
	String paramsQuery;
	TextView labelView;
	boolean readOnly = false;
	/**
	 * Maps each id_param to the Integer view id given to it in loadParams; saveParams finds views
	 * only through this map.
	 */
	HashMap paramViews = new HashMap();
	/**
	 * Sent to the query as "1" or "0" to choose parameter rows; rows flagged -1 are included
	 * either way.
	 */
	boolean flag = false;
	/**
	 * Set when saveParams writes any non-empty value; nothing here resets it.
	 */
	boolean modified = false;
	
	public void loadParams(){
		
		paramsLayout.removeAllViews();
		
		BaseDatabase dh = new DatabaseHelper(this);
		// Shares the class-wide lock with saveParams, so this database work does not interleave
		// with other code locking DatabaseHelper.class.
		synchronized (DatabaseHelper.class) {
			Cursor cursor = null;
			int added = 0;
			// Incremented before use, so ids start at 300 and step by 200, e.g. the third
			// parameter gets 100+3*200 = 700.
			int generatedId = 100;
			try {
				dh.openDefault();								
				
				
				// Only the equipment name is needed for the heading, so at most one row is read.
				Cursor c = dh.database.query("equipment", new String[] {"name"}, "id_equipment=?", new String[] {equipmentId}, null, null, null, "1");
				if(c.moveToFirst())
				{	
					labelView.setText(Html.fromHtml("Наименование: <b>"+c.getString(c.getColumnIndex("name"))+"</b>"));	
				}
				else
				{
					// With no equipment row, the heading shows an "adding" label instead of a
					// name.
					labelView.setText(Html.fromHtml("<b>Добавление</b>"));
				}
				c.close();
				
				// Order matters: recordId and equipmentId fill the join's placeholders, the flag
				// string fills the WHERE placeholder.
				cursor = dh.database.rawQuery(paramsQuery, new String[] {recordId, equipmentId, flag?"1":"0"});	
				while(cursor.moveToNext()){

					added++;
					generatedId+=200;

					ParamItem item = new ParamItem();			
					item.paramId = cursor.getString(cursor.getColumnIndex("id_param"));
					// Nullable descriptive columns become empty strings; value is kept as read and
					// is null when no saved row joins.
					item.label = cursor.isNull(cursor.getColumnIndex("label"))?"":cursor.getString(cursor.getColumnIndex("label"));
					item.type = cursor.isNull(cursor.getColumnIndex("type"))?"":cursor.getString(cursor.getColumnIndex("type"));
					item.defaultValue = cursor.isNull(cursor.getColumnIndex("default_value"))?"":cursor.getString(cursor.getColumnIndex("default_value"));
					item.controlParams = cursor.isNull(cursor.getColumnIndex("control_params"))?"":cursor.getString(cursor.getColumnIndex("control_params"));					
					item.value = cursor.getString(cursor.getColumnIndex("value"));
					// Registered before the type check, so rows that get no view, such as BUTTON
					// or an unknown type, still have an id that saveParams then skips.
					paramViews.put(item.paramId, Integer.valueOf(generatedId));				
					
					if("TEXT".equals(item.type)){
						//создание простого текстового поля
						ExchangeHelper.createSelectView(paramsLayout, this, generatedId, readOnly, item, new ArrayList());
						
					}else
					if("FIXEDTEXT".equals(item.type)){
						//создание поля только для чтения 
						ExchangeHelper.createPlainField(paramsLayout, this, generatedId, readOnly, item, true);
					}else
					if("NUMBER".equals(item.type)){
						//создание числового поля
						ExchangeHelper.createNumberView(paramsLayout, this, generatedId, readOnly, item);
						
					}else
					if("CHECKBOX".equals(item.type)){
						//создание поля флажков
						ExchangeHelper.createCheckBox(paramsLayout, this, generatedId, readOnly, item);
						
					}else
					if("RADIOGROUP".equals(item.type)){
						//создание поля выбора одного значения из набора
						ExchangeHelper.createRadioGroup(paramsLayout, this, generatedId, readOnly, item);
						
					}else
					if("DATE".equals(item.type)){
						//создание поля выбора даты
						ExchangeHelper.createDateView(paramsLayout, this, generatedId, readOnly, item);
						
					}else
					if("TIME".equals(item.type)){
						//создание поля выбора времени
						ExchangeHelper.createTimeView(paramsLayout, this, generatedId, readOnly, item);
						
					}else
					if("WEEK_DAY".equals(item.type)){
						//создание поля множественного выбора дней недели
						ExchangeHelper.createMultiSelectView(paramsLayout, this, generatedId, readOnly, item);
						
					}
					else if("BUTTON".equals(item.type)){
						//для кнопок поле не создаётся
						
					}
					else if("LINKTEXT".equals(item.type)){
						ExchangeHelper.createContactView(paramsLayout, this, generatedId, readOnly, item);
						
					}
					else if("RANGE".equals(item.type)){
						ExchangeHelper.createButtonView(paramsLayout, this, generatedId, readOnly, item);
						
					}
					else if("LIST".equals(item.type)){
						//создание поля выбора значения из предметной области
						
						List items = ExchangeHelper.loadCustomParams(this, item.controlParams);
						
						// The choices passed here were loaded from control_params just above.
						ExchangeHelper.createDropdownField(paramsLayout, this, generatedId, readOnly, item, items);
					}
				}
				cursor.close();
			} 
			catch (Exception e)
			{
				// Failures are logged and printed rather than rethrown, so rows already added stay
				// on screen.
				Crashlytics.logException(e);
				e.printStackTrace();
			} 
			finally
			{	
				dh.close();
			}
			
			// Zero means the query returned no rows or failed before the first, so the user is
			// told to run an exchange and the screen closes.
			if(added==0){
				Toast.makeText(this, "Данных для оборудования не существует! Произведите обмен!", Toast.LENGTH_SHORT).show();
				finish();
			}		
			
		}
		
		
	}
	
	/**
	 * Must run after loadParams, since only parameters registered in paramViews are read back; the
	 * rerun query supplies id_record_data, which chooses between insert and update.
	 */
	public void saveParams(){
		BaseDatabase dh = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				dh.openDefault();								
				ContentValues cv = new ContentValues();
				Cursor cursor = dh.database.rawQuery(paramsQuery, new String[] {recordId, equipmentId, flag?"1":"0"});							
				while(cursor.moveToNext()){											
					String paramId = cursor.getString(cursor.getColumnIndex("id_param"));
					Integer viewId = (Integer)paramViews.get(paramId);
					String type = cursor.getString(cursor.getColumnIndex("type"));
					
					if(viewId!=null){
						View view = paramsLayout.findViewById(viewId.intValue());
						// A registered id with no view, such as a BUTTON row, is skipped.
						if(view==null) continue;
						String value = ExchangeHelper.readViewValue(type, view);
						// Empty values are not written, so clearing a field leaves any stored
						// value as it was.
						if(TextUtils.isEmpty(value)) continue;	
						// Set before writing, so even rewriting identical text counts as modified.
						modified = true;
						cv.clear();
						cv.put("id_record", recordId);
						cv.put("id_equipment", equipmentId);
						cv.put("id_param", paramId);
						cv.put("value", value);
						
						// новая запись, если значения ещё нет, иначе обновление
						if(cursor.isNull(cursor.getColumnIndex("id_record_data"))){						
							dh.database.insert("temp_equipment_data_data", null, cv);
						}else{						
							dh.database.update("temp_equipment_data_data", cv, "id_record_data=?", new String[] {cursor.getString(cursor.getColumnIndex("id_record_data"))});
						}						
					}				
				}
				cursor.close();
			} 
			catch (Exception e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			} 
			finally
			{	
				dh.close();
			}
			
	
			}
	}
	@Override
	public void onBackPressed() {
		// Read-only screens skip saving and leave the result untouched; otherwise 101 is set only
		// if saveParams wrote a value.
		if(!readOnly){
			saveParams();
			
			if(modified)
				setResult(101);
		}
		super.onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_params);
		recordId = getIntent().getStringExtra("id_record");
		equipmentId = getIntent().getStringExtra("id_equipment");
		readOnly = getIntent().getBooleanExtra("readOnly", false);
		flag = getIntent().getBooleanExtra("flag", false);
		
		LinearLayout llParamsLabel = (LinearLayout)findViewById(R.id.llParamsLabel);
		paramsLayout = (LinearLayout)findViewById(R.id.layoutParams);
		View btnSave = findViewById(R.id.btnSaveDocument);
		View btnCancel = findViewById(R.id.btnCancelDocument);
		SharedPreferences prefs = AppPreferences.from(this);
		prefs.getBoolean("prefOldDatePicker", false);
		prefs.getBoolean("prefOldTimePicker", false);
		
		
		
		// Created in code and filled by loadParams, so it must exist before loadParams runs.
		labelView = new TextView(this);
		labelView.setTextAppearance(this, android.R.style.TextAppearance_Medium);		
		labelView.setPadding(7, 7, 7, 7);
		llParamsLabel.addView(labelView);
		
		if(readOnly)
		{
			// Only the buttons are hidden; their listeners are still attached below.
			btnSave.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);			
		}
		
		btnSave.setOnClickListener(new SaveParamsClickListener(this));
		btnCancel.setOnClickListener(new CancelParamsClickListener(this));
		
		
		
		// The LEFT JOIN keeps each selected parameter even without a saved value, giving null
		// value and id_record_data; ordering by ROWID keeps load and save in step.
		paramsQuery = "SELECT equipment_data_params.ROWID as _id, "+
						"temp_equipment_data_data.id_record_data, "+
						"equipment_data_params.id_param, "+
						"equipment_data_params.label, "+
						"equipment_data_params.type, "+
						"equipment_data_params.default_value, "+		
						"equipment_data_params.control_params, "+
						"equipment_data_params.visibility, "+		
						"equipment_data_params.flag, "+
						"temp_equipment_data_data.value "+						
						"FROM equipment_data_params "+
						"LEFT JOIN temp_equipment_data_data ON "+
						"temp_equipment_data_data.id_param = equipment_data_params.id_param AND "+
						"temp_equipment_data_data.id_record=? AND "+
						"temp_equipment_data_data.id_equipment=? "+
						"WHERE equipment_data_params.flag=? OR equipment_data_params.flag=-1 "+
						"ORDER BY _id";
		
				
		// Runs after paramsQuery and labelView are set, since loadParams uses both.
		loadParams();
		
		
		// Stretches the window to full width, placed at the left and centered vertically.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		getWindow().setAttributes(lp);
		
	}	
	
}
