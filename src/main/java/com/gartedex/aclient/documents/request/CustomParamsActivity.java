/*
 * Shows and edits the custom parameter values of one request. onCreate reads the request id, a
 * read-only flag and a semicolon-separated list of missing parameter ids from the intent.
 * buildParamViews then joins custom_params with this request's request_params rows and creates one
 * control per parameter through ExchangeHelper, recording each control's view id in paramViewIds.
 * saveParamValues later walks the same join, reads every control back by that id and inserts or
 * updates its request_params row. It returns false when a required or missing parameter is empty,
 * and the back press and validation dialog use that result to decide whether to leave.
 */
package com.gartedex.aclient.documents.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DataCallback;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.ExchangeHelper;
import com.gartedex.aclient.ParamItem;
import com.gartedex.aclient.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CustomParamsActivity extends Activity {
	LinearLayout container;
	/**
	 * Parameter whose control receives a copied file in onActivityResult; when it is null no copy
	 * is attempted.
	 */
	String pendingParamId;
	String cameraFilePath;
	String requestId = "00000000-0000-0000-0000-000000000000";
	boolean readOnly = false;
	/**
	 * Parameter ids from the req_params extra; buildParamViews marks them required and
	 * saveParamValues treats them as required even when required_param is 0.
	 */
	ArrayList missingParams = new ArrayList();
	/**
	 * Maps parameter id to the integer view id given to its control, the only link saveParamValues
	 * has from a database row back to its control.
	 */
	HashMap paramViewIds = new HashMap();
	private DataCallback paramActionListener = new CustomParamsCallback(this);

	/**
	 * Saves the controls first so the count reflects what is on screen, then counts this request's
	 * stored rows whose parameter is required and whose value is empty or NULL. Any nonzero count
	 * gives false; a query failure leaves the result true.
	 */
	private boolean allRequiredFilled(){
		saveParamValues();
		BaseDatabase database = new DatabaseHelper(this);
		boolean result = true;
		synchronized(DatabaseHelper.class) {
			try {
				database.openDefault();

				String query = "SELECT COUNT(*) FROM request_params " +
                        "LEFT JOIN custom_params " +
                            "ON custom_params.id_param=request_params.id_param " +
                        "WHERE custom_params.required_param=1 AND " +
                            "request_params.id_request=? AND " +
                            "(request_params.value='' OR request_params.value ISNULL)";
				Cursor cursor =	database.database.rawQuery(query, new String[]{
						requestId
				});
				if(cursor.moveToFirst() && cursor.getInt(0) != 0)
					result = false;
				
				cursor.close();
			} catch(Exception exception1) {
				Crashlytics.logException(exception1);
				exception1.printStackTrace();
			} finally {
				database.close();
			}
		}

		return result;
	}

	/**
	 * When saveParamValues reports everything required filled, the activity finishes with
	 * RESULT_CANCELED; otherwise it stays open behind a dialog.
	 */
	final void showValidationDialog() {

		boolean success = saveParamValues();
		if(!success) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("\u041d\u0435 \u0431\u044b\u043b\u0438 \u0437\u0430\u043f\u043e\u043b\u043d\u0435\u043d\u044b \u043e\u0431\u044f\u0437\u0430\u0442\u0435\u043b\u044c\u043d\u044b\u0435 \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b!");
				String s = "\u041e\u0442\u043c\u0435\u043d\u0430";
				// With missing parameters the dialog gets a confirm-style positive button and a
				// different negative label; otherwise it gets a plain positive button with
				// CustomParamsCancelListener.
				if(missingParams.size() > 0) {
					builder.setTitle("\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u0441\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0437\u0430\u044f\u0432\u043a\u0443!");
					builder.setPositiveButton("\u0412\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f \u043a \u0437\u0430\u044f\u0432\u043a\u0435", new CustomParamsConfirmListener(this));
					s = "\u0417\u0430\u043f\u043e\u043b\u043d\u0438\u0442\u044c";
				} else {
					builder.setTitle("\u0423\u0432\u0435\u0434\u043e\u043c\u043b\u0435\u043d\u0438\u0435");
					builder.setPositiveButton("\u041e\u043a", new CustomParamsCancelListener(this));
				}
				// A null listener means the negative button only dismisses the dialog.
				builder.setNegativeButton(s, null);
				builder.show();
		}
		else
		{
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Collects non-null template strings, newest _id first; buildParamViews passes a fresh copy of
	 * this list to each TEXT control.
	 */
	private ArrayList loadTemplateValues() {
		ArrayList ret = new ArrayList();
		BaseDatabase database = new DatabaseHelper(this);
		synchronized(DatabaseHelper.class) {
			try {
				database.openDefault();
				Cursor cursor = database.database.query("templates", new String[] {
					"value"
					}, null, null, null, null, "_id DESC");
				while(cursor.moveToNext())
					if(!cursor.isNull(0))
						ret.add(cursor.getString(0));
				cursor.close();
			} catch(Exception exception) {
				Crashlytics.logException(exception);
				exception.printStackTrace();
			} finally {
				database.close();
			}
		}

		return ret;
	}

	/**
	 * Returns false if any required or missing parameter's control is empty, but still writes the
	 * empty value. Rows whose parameter has no recorded view id, or whose view is no longer in the
	 * container, are skipped. An exception part way leaves earlier writes in place.
	 */
	private boolean saveParamValues() {
		BaseDatabase database = new DatabaseHelper(this);
		boolean result = true;
		synchronized(DatabaseHelper.class) {
			try {
				database.openDefault();
				ContentValues values = new ContentValues();
				Cursor cursor = database.database.rawQuery("SELECT custom_params.id_param AS id_param, custom_params.label AS label, custom_params.default_value AS default_value, custom_params.type AS type, " +
						"custom_params.control_params AS control_params, custom_params.required_param AS required_param, " +
                        "request_params.id_request AS id_request, request_params.id_request_param AS id_request_param, request_params.value AS value " +
						"FROM custom_params LEFT JOIN request_params ON (request_params.id_param = custom_params.id_param) AND (request_params.id_request = ?) ", new String[]{
						requestId
                });
				// The moveToFirst guard keeps the do-while from reading an empty cursor.
				if(cursor.moveToFirst()) do {
					String id = cursor.getString(cursor.getColumnIndex("id_param"));
					Integer viewId = (Integer)paramViewIds.get(id);
					String type = cursor.getString(cursor.getColumnIndex("type"));
					int requiredParam = cursor.getInt(cursor.getColumnIndex("required_param"));

					if(viewId != null) {
						View view = container.findViewById(viewId);
						if(view != null) {
							String s1 = ExchangeHelper.readViewValue(type, view);
							if(TextUtils.isEmpty(s1) && (requiredParam == 1 || missingParams.contains(id)))
								result = false;
		
							values.clear();
							values.put("id_request", requestId);
							values.put("id_param",id);
							values.put("value", s1);
		
							// A NULL id_request_param means the LEFT JOIN found no stored value
							// for this request yet, so a new row is inserted; otherwise that row
							// is updated by its id.
							if(cursor.isNull(cursor.getColumnIndex("id_request_param")))
								database.database.insert("request_params", null, values);
							else
								database.database.update("request_params", values, "id_request_param=?", new String[]{cursor.getString(cursor.getColumnIndex("id_request_param"))});
						}
					}
				}
				while(cursor.moveToNext());
				cursor.close();
			} catch(Exception exception2) {
				Crashlytics.logException(exception2);
				exception2.printStackTrace();
			} finally {
				database.close();
			}
		}

		return result;
	}

	/**
	 * Clears the container and rebuilds one control per custom parameter, returning the number of
	 * rows read. Rows of an unlisted type are counted and mapped but get no control.
	 */
	public int buildParamViews() {
		container.removeAllViews();
		ArrayList arraylist = loadTemplateValues();
		BaseDatabase drequaldatabase = new DatabaseHelper(this);
		int count = 0;
		synchronized(DatabaseHelper.class) {
			try {
				drequaldatabase.openDefault();
				Cursor cursor = drequaldatabase.database.rawQuery("SELECT custom_params.id_param AS id_param, custom_params.code1c AS code1c, custom_params.label AS label, custom_params.default_value AS default_value, custom_params.type AS type, " +
						"custom_params.control_params AS control_params, custom_params.required_param AS required_param, " +
						"request_params.id_request AS id_request, request_params.id_request_param AS id_request_param, request_params.value AS value " +
						"FROM custom_params LEFT JOIN request_params ON (request_params.id_param = custom_params.id_param) AND (request_params.id_request = ?) ", new String[]{
						String.valueOf(requestId)
				});
				// View ids start at 200 and step by 100 (first row 200, second 300), because i is
				// raised before each use.
				int i = 100;

				while(cursor.moveToNext()) {
					count++;
					i += 100;
					ParamItem paramitem = new ParamItem();
					paramitem.paramId = cursor.getString(cursor.getColumnIndex("id_param"));
					paramitem.label = !cursor.isNull(cursor.getColumnIndex("label")) ? cursor.getString(cursor.getColumnIndex("label")) : "";
					paramitem.type = !cursor.isNull(cursor.getColumnIndex("type")) ? cursor.getString(cursor.getColumnIndex("type")) : "";
					paramitem.defaultValue = !cursor.isNull(cursor.getColumnIndex("default_value")) ? cursor.getString(cursor.getColumnIndex("default_value")) : "";
					paramitem.controlParams = !cursor.isNull(cursor.getColumnIndex("control_params")) ? cursor.getString(cursor.getColumnIndex("control_params")) : "";
					paramitem.value = cursor.getString(cursor.getColumnIndex("value"));
					paramitem.required = cursor.getInt(cursor.getColumnIndex("required_param"));

					// A parameter listed in missingParams is shown as required even if the table
					// says it is optional.
					if(paramitem.required == 0 && missingParams.contains(paramitem.paramId))
						paramitem.required = 1;

					// The id is recorded before the type dispatch, so saveParamValues can look up
					// any row; for an unlisted type findViewById finds nothing and the row is
					// skipped there.
					paramViewIds.put(paramitem.paramId, i);
					if("TEXT".equals(paramitem.type))
						ExchangeHelper.createSelectView(container, this, i, readOnly, paramitem, new ArrayList(arraylist));
					else if("FIXEDTEXT".equals(paramitem.type))
						ExchangeHelper.createPlainField(container, this, i, readOnly, paramitem, false);
					else if("NUMBER".equals(paramitem.type))
						ExchangeHelper.createNumberView(container, this, i, readOnly, paramitem);
					else if("CHECKBOX".equals(paramitem.type))
						ExchangeHelper.createCheckBox(container, this, i, readOnly, paramitem);
					else if("RADIOGROUP".equals(paramitem.type))
						ExchangeHelper.createRadioGroup(container, this, i, readOnly, paramitem);
					else if("DATE".equals(paramitem.type))
						ExchangeHelper.createDateView(container, this, i, readOnly, paramitem);
					else if("TIME".equals(paramitem.type))
						ExchangeHelper.createTimeView(container, this, i, readOnly, paramitem);
					else if("WEEK_DAY".equals(paramitem.type))
						ExchangeHelper.createMultiSelectView(container, this, i, readOnly, paramitem);
					else if("BUTTON".equals(paramitem.type))
						ExchangeHelper.createButton(container, this, i, readOnly, paramitem, paramActionListener);
					else if("LINKTEXT".equals(paramitem.type))
						ExchangeHelper.createContactView(container, this, i, readOnly, paramitem);
					else if("LIST".equals(paramitem.type)) {
						// LIST options come from the parameter's control_params string rather than
						// from the row's value.
						List list = ExchangeHelper.loadCustomParams(this, paramitem.controlParams);
						ExchangeHelper.createDropdownField(container, this, i, readOnly, paramitem, list);
					}else if("RANGE".equals(paramitem.type))
						ExchangeHelper.createButtonView(container, this, i, readOnly, paramitem);
				}
				cursor.close();
			} catch(Exception exception1) {
				Crashlytics.logException(exception1);
				exception1.printStackTrace();
			} finally {
				drequaldatabase.close();
			}
		}
		return count;
	}

	@Override
	protected void onActivityResult(int i, int j, Intent intent) {
		Log.v("CustomParamsActivity", (new StringBuilder("onActivityResult requestCode ")).append(i).append(" resultCode ").append(j).append(" data ").append(intent).toString());
		// Request code 3333 (the picked image) and 222 (the file chosen in the file browser) with
		// RESULT_OK (-1) are handled. The file is copied into param_files/ and the new file name is
		// stored as the control's tag.
		if((i == 3333 || i == 222) && j == -1) {
			// The request code is passed on so copyParamFile can tell the two sources apart; the
			// camera path is passed along with it. A null result, including the case with no
			// pending parameter, shows the failure toast.
			String s = pendingParamId == null ? null : ExchangeHelper.copyParamFile(this, i, intent, cameraFilePath);
			Log.v("CustomParamsActivity", (new StringBuilder("newPhotoFile ")).append(s).toString());
			if(s != null) {
				Integer controlId = (Integer)paramViewIds.get(pendingParamId);
				if(controlId != null) {
					View control = container.findViewById(controlId);
					if(control != null)
						control.setTag(s);
				}
			} else {
				Toast.makeText(this, "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0439 \u0444\u0430\u0439\u043b", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(i, j, intent);
	}

	@Override
	public void onBackPressed() {
		// In read-only mode nothing is saved or validated before leaving.
		if(readOnly)
			super.onBackPressed();
		else
			showValidationDialog();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.custom_params);
		requestId = getIntent().getStringExtra("id_request");
		readOnly = getIntent().getBooleanExtra("readOnly", false);

		// The force flag and a non-empty missing list both override the auto-hide preference
		// below.
		boolean forseShow = getIntent().getBooleanExtra("force", false);
		String req_params = getIntent().getStringExtra("req_params");
		if(req_params != null && req_params.length() > 0) {
			// A value such as "a;b" yields ids "a" and "b"; split drops trailing empty pieces.
			String as[] = req_params.split(";");
			if(as.length > 0)
				missingParams.addAll(Arrays.asList(as));
		}
		ScrollView scrollView = (ScrollView)findViewById(R.id.svCustomParams);
		container = (LinearLayout)findViewById(R.id.layoutParams);
		View btnSave = findViewById(R.id.btnSaveDocument);
		View btnCancel = findViewById(R.id.btnCancelDocument);
		SharedPreferences sharedpreferences = AppPreferences.from(this);
		boolean olddatepicker = sharedpreferences.getBoolean("prefOldDatePicker", false);
		boolean oldtimepicker = sharedpreferences.getBoolean("prefOldTimePicker", false);
		boolean hideparams = sharedpreferences.getBoolean("prefAutoHideParams", false);
		if(readOnly) {
			btnSave.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
		}
		// Listeners are attached even in read-only mode; the buttons are only hidden there.
		btnSave.setOnClickListener(new CustomParamsSaveListener(this));
		btnCancel.setOnClickListener(new CustomParamsDoneListener(this));
		if(forseShow || missingParams.size() > 0)
			hideparams = false;

		// With no parameters at all the activity closes at once with RESULT_CANCELED.
		int countParams = buildParamViews();
		if(countParams == 0)
		{
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}		
		else if(hideparams && allRequiredFilled()){
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(getActionBar() != null)
			getActionBar().setTitle("\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0437\u0430\u044f\u0432\u043a\u0438");
		return super.onCreateOptionsMenu(menu);
	}
}
