/*
 * Builds an editable form for the custom parameters of one request and writes the entered values
 * back to the local database. onCreate reads the intent extras and calls buildParamViews, which
 * joins custom_params with this request's request_params rows, creates a widget for each
 * recognised type and records each parameter's view id in viewIds. saveParams later runs the same
 * join, finds each widget through viewIds, reads its value by type, and inserts or updates
 * request_params. onBackPressed and checkRequiredFilled both rely on saveParams, so
 * buildParamViews must run before either.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

public class CustomParamsActivity extends Activity
{
	/**
	 * Replaced in onCreate by the "id_request" intent extra and bound into every query as the
	 * request filter.
	 */
	String			requestId			= "00000000-0000-0000-0000-000000000000";
	boolean			readOnly			= false;
	/**
	 * Parameter ids from the "req_params" extra; they count as required even when their
	 * required_param column is 0. A non-empty list also disables auto-hide in onCreate and changes
	 * the dialog in onBackPressed.
	 */
	ArrayList		requiredParams		= new ArrayList();
	ScrollView		scrollView;
	LinearLayout	paramsLayout;
	/**
	 * onActivityResult resets this view's tag to an empty string when request 1 comes back without
	 * RESULT_OK.
	 */
	View			pendingView;
	/**
	 * Both picker flags are loaded from the application preferences in onCreate.
	 */
	boolean			oldDatePicker		= false;
	boolean			oldTimePicker		= false;
	/**
	 * Maps id_param to the view id given in buildParamViews; saveParams finds widgets only through
	 * this map.
	 */
	HashMap			viewIds				= new HashMap();

	/**
	 * Writes every value it reads, even when a required one is blank, and returns false in that
	 * case. Example: a required TEXT holding "  " is stored as "  ", but the trim test marks the
	 * save as failed.
	 */
	private boolean saveParams()
	{
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		boolean saveOK = true;
		dbHelper.open();
		try
		{
			ContentValues values = new ContentValues();

			// проверка обязательных полей
			Cursor cursorParams = dbHelper.db
					.rawQuery(
							"select custom_params.id_param as id_param, custom_params.label as label, custom_params.default_value as default_value, custom_params.type as type, custom_params.control_params, "+
							"custom_params.required_param as required_param, request_params.id_request as id_request, request_params.id_request_param as id_request_param,  "+
							"request_params.value as value from custom_params left join request_params on (request_params.id_param = custom_params.id_param)and(request_params.id_request = ?)"
							, new String[]
							{ requestId });

			// With no parameter rows nothing is written and the method returns true.
			if (cursorParams.moveToFirst())
			{
				do
				{
					String id_param = cursorParams.getString(cursorParams
							.getColumnIndex("id_param"));
					// buildParamViews maps every row, so a null here means the parameter was added
					// after the form was built.
					Integer resId = (Integer) viewIds.get(id_param);
					String type = cursorParams.getString(cursorParams.getColumnIndex("type"));
					int requiredParam = cursorParams.getInt(cursorParams.getColumnIndex("required_param"));
					String value = null;
					if (resId != null)
					{
						View view = paramsLayout.findViewById((int) resId);
						// Null when the parameter's type matched no branch in buildParamViews, so
						// no widget with this id exists; such rows are neither checked nor saved.
						if (view != null)
						{
							// The class comparison is exact, so a subclass of EditText or Button
							// would not match and the value would stay null.
							if ((type.equals("TEXT")) && (view != null)
									&& (view.getClass() == EditText.class))
							{
								value = ((EditText) view).getText().toString();
							}
							if ((type.equals("NUMBER")) && (view != null)
									&& (view.getClass() == EditText.class))
							{
								value = ((EditText) view).getText().toString();
							}
							if ((type.equals("CHECKBOX")) && (view.getClass())==CheckBox.class)
							{
								value = ((CheckBox) view).isChecked()?"1":"0";
							}
							if ((type.equals("RADIOGROUP")) && (view.getClass())==RadioGroup.class)
							{
								// getCheckedRadioButtonId gives -1 with nothing selected, so rb is
								// null and value stays null. Otherwise the stored value is the
								// option's position: the third button gives "2".
								RadioButton rb = (RadioButton) findViewById(((RadioGroup) view).getCheckedRadioButtonId());
								if(rb != null)
									value = String.valueOf(((RadioGroup) view).indexOfChild(rb));
							}
							if (((type.equals("DATE"))||(type.equals("TIME"))) && (view.getClass())==Button.class)
							{
								value = ((Button) view).getText().toString();
							}
							// BUTTON values are kept in the view tag, which buildParamViews and
							// onActivityResult set.
							if ((type.equals("BUTTON")) && (view.getClass())==Button.class)
							{
								value = String.valueOf(((Button) view).getTag());
							}
							// A parameter is required if its column says so or its id arrived in
							// the "req_params" extra.
							if ((requiredParam == 1)||(requiredParams.contains(id_param)))
							{
								if((value==null)||(value.equals("")) || (value.trim().equals("")))
								{
									saveOK = false;
								}
							}
							// сохранение данных
							values.clear();
							values.put("id_request", requestId);
							values.put("id_param", id_param);
							values.put("value", value);
							// A null id_request_param means the left join found no saved row for
							// this request, so one is inserted; otherwise that exact row is
							// updated by its id.
							if (cursorParams.isNull(cursorParams.getColumnIndex("id_request_param")))
							{
								dbHelper.db.insert("request_params", null, values);
							}
							else
							{
								dbHelper.db.update("request_params", values, "id_request_param=?", new
										String[]
										{ cursorParams.getString(cursorParams
												.getColumnIndex("id_request_param")) });
							}
						}
					}
				} while (cursorParams.moveToNext());
			}
			cursorParams.close();
		}
		finally
		{
			dbHelper.close();
		}
		return saveOK;
	}

	/**
	 * Returns the number of parameter rows read, including rows whose type builds no widget;
	 * onCreate closes the screen when it is 0. The layout is cleared first, so calling it again
	 * rebuilds the form.
	 */
	private int buildParamViews()
	{
		int counter = 0;
		paramsLayout.removeAllViews();
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		dbHelper.open();
		Cursor cursorParams = dbHelper.db
				.rawQuery(
						"select custom_params.id_param as id_param, custom_params.code1c as code1c, custom_params.label as label, custom_params.default_value as default_value, "+
						"custom_params.type as type, custom_params.control_params, custom_params.required_param as required_param, request_params.id_request "+
						"as id_request, request_params.id_request_param as id_request_param,  request_params.value as value from custom_params "+
						"left join request_params on (request_params.id_param = custom_params.id_param)and(request_params.id_request = ?)"
						, new String[]
						{ String.valueOf(requestId) });
		startManagingCursor(cursorParams);
		// Ids are raised by 100 before use, so parameters get 200, 300, 400 and so on. Radio
		// buttons take the ids after their group's id, so a group can hold 99 options before
		// reaching the next parameter's id.
		int resId = 100;
		while (cursorParams.moveToNext())
		{
			counter++;
			String id_param = cursorParams.getString(cursorParams.getColumnIndex("id_param"));
			
			resId += 100;
			
			HashMap map1 = new HashMap();
			map1.put(id_param, resId);
			viewIds.put(id_param, resId);
			String label = cursorParams.getString(cursorParams.getColumnIndex("label"));
			String type = cursorParams.getString(cursorParams.getColumnIndex("type"));
			String default_value = cursorParams.getString(cursorParams.getColumnIndex("default_value"));
			// Turning a null default into "" lets the equals and length calls below run without a
			// null check.
			if (default_value == null)
			{
				default_value = "";
			}
			String value = cursorParams.getString(cursorParams.getColumnIndex("value"));
			// Keeps this marker when no saved row exists; each branch then shows the default
			// instead of the saved value.
			String id_request_param = "00000000-0000-0000-0000-000000000000";
			if (!cursorParams.isNull(cursorParams.getColumnIndex("id_request_param")))
			{
				id_request_param = cursorParams.getString(cursorParams
						.getColumnIndex("id_request_param"));
			}
			
			int required_param = cursorParams.getInt(cursorParams.getColumnIndex("required_param"));
			// Promotes parameters named in the extra list so their labels are drawn in red as
			// well.
			if ((required_param == 0)&&(requiredParams.contains(id_param)))
			{
				required_param = 1;
			}
			if (type.equals("TEXT"))
			{
				TextView tvParamName = new TextView(this);
				tvParamName.setTextAppearance(this, android.R.style.TextAppearance_Medium);
				if (required_param == 1)
				{
					// Required labels are drawn in red with a suffix added through Html.fromHtml.
					tvParamName.setText(Html
							.fromHtml("<font color='red'>"+label+" (обязательно для заполнения)</font>"));
				}
				else
				{
					tvParamName.setText(label);
				}
				paramsLayout.addView(tvParamName);
				EditText edValue = new EditText(this);
				// вставка того, что пользователь ввел ранее или val по умолчанию
				if (id_request_param.equals("00000000-0000-0000-0000-000000000000"))
				{
					edValue.setText(default_value);
				}
				else
				{
					edValue.setText(value);
				}
				edValue.setSingleLine(true);
				edValue.setEnabled(!readOnly);
				edValue.setFocusable(!readOnly);
				edValue.setId(resId);
				String control_params = cursorParams.getString(cursorParams
						.getColumnIndex("control_params"));
				// Non-empty control_params in edit mode adds a drop-down button beside the field.
				// The semicolon-separated options go to ParamButtonClickListener together with the
				// EditText it fills.
				if ((control_params != null) && (control_params.length() > 0)&&(!readOnly))
				{
					LinearLayout ll = new LinearLayout(this);
					// Weight 1 lets the text field take the width that the weight-0 button leaves.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1.0);
					params.gravity = Gravity.CENTER_VERTICAL;
					edValue.setLayoutParams(params);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					ll.addView(edValue);
					ImageButton ibDropDown = new ImageButton(this);
					ibDropDown.setImageResource(R.drawable.ic_arrow_down2);
					ibDropDown.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 0));
					ll.addView(ibDropDown);
					
					paramsLayout.addView(ll);
					// показать список выбора
					String controlParams[] = control_params.split(";");
					ibDropDown.setOnClickListener(new ParamButtonClickListener(this, controlParams, edValue));
				}
				else
				{
					paramsLayout.addView(edValue);
				}
			}
			if (type.equals("NUMBER"))
			{
				TextView tvParamName = new TextView(this);
				tvParamName.setTextAppearance(this, android.R.style.TextAppearance_Medium);
				if (required_param == 1)
				{
					tvParamName.setText(Html
							.fromHtml("<font color='red'>"+label+" (обязательно для заполнения)</font>"));
				}
				else
				{
					tvParamName.setText(label);
				}
				paramsLayout.addView(tvParamName);
				EditText edValue = new EditText(this);
				// The two flags occupy different bits, so adding them equals OR-ing them: numeric
				// input that allows a decimal point.
				edValue.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
				// вставка того, что пользователь ввел ранее или val по умолчанию
				if ("00000000-0000-0000-0000-000000000000".equals(id_request_param))
				{
					edValue.setText(default_value);
				}
				else
				{
					edValue.setText(value);
				}
				edValue.setSingleLine(true);
				edValue.setEnabled(!readOnly);
				edValue.setFocusable(!readOnly);
				edValue.setId(resId);
				paramsLayout.addView(edValue);
			}
			if (type.equals("CHECKBOX"))
			{
				CheckBox cbValue = new CheckBox(this);
				cbValue.setTextAppearance(this, android.R.style.TextAppearance_Medium);
				cbValue.setText(label);
				// Checked state follows "1" from the default or the saved value, matching the
				// "1"/"0" that saveParams writes.
				if (id_request_param.equals("00000000-0000-0000-0000-000000000000"))
				{
					if (default_value.equals("1"))
					{
						cbValue.setChecked(true);
					}
					else
					{
						cbValue.setChecked(false);
					}
				}
				else
				{
					if (value != null)
					{
						cbValue.setChecked(value.equals("1"));
					}
					else
					{
						cbValue.setChecked(false);
					}
				}
				cbValue.setId(resId);
				cbValue.setEnabled(!readOnly);
				paramsLayout.addView(cbValue);
			}
			// The group label is never drawn in red, even for a required parameter.
			if (type.equals("RADIOGROUP"))
			{
				TextView tvParamName = new TextView(this);
				tvParamName.setTextAppearance(this, android.R.style.TextAppearance_Medium);
				tvParamName.setText(label);
				paramsLayout.addView(tvParamName);
				RadioGroup rgValue = new RadioGroup(this);
				rgValue.setId(resId);
				rgValue.setEnabled(!readOnly);
				String control_params = cursorParams.getString(cursorParams
						.getColumnIndex("control_params"));
				int i;
				// If no option index matches, the check at the end selects a button only when one
				// inside this group has this id.
				int selectedId = 345;
				if (control_params != null)
				{
					i = 0;
					String controlParams[] = control_params.split(";");
					int valueInt = 0;
					if (id_request_param.equals("00000000-0000-0000-0000-000000000000"))
					{
						try
						{
							// A bad default leaves valueInt at 0 and shows a toast, so the first
							// option is checked. Example: default "abc" shows the toast and
							// selects option 0. A bad saved value is ignored in the same way
							// without a message.
							valueInt = Integer.valueOf(default_value);
						}
						catch (Exception ex)
						{
							Toast.makeText(this,
									"Неверно задано значение по умолчанию для [" + label + "]",
									Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						try
						{
							valueInt = Integer.valueOf(value);
						}
						catch (Exception ex)
						{
						}
					}
					// ID кнопок считаются от ID группы
					int buttonId = resId + 1;
					for (String option : controlParams)
					{
						RadioButton rbOption = new RadioButton(this);
						rbOption.setTextAppearance(this, android.R.style.TextAppearance_Medium);
						rbOption.setText(option);
						rbOption.setId(buttonId);
						// Selection is by position; a negative or too-large stored index matches
						// no option.
						if (i == valueInt)
						{
							selectedId = buttonId;
						}
						rbOption.setEnabled(!readOnly);
						rgValue.addView(rbOption);
						buttonId++;
						i++;
					}
				}
				if (rgValue.findViewById(selectedId) != null)
				{
					rgValue.check(selectedId);
				}
				paramsLayout.addView(rgValue);
			}
			if (type.equals("DATE"))
			{
				TextView tvParamName = new TextView(this);
				tvParamName.setTextAppearance(this, android.R.style.TextAppearance_Medium);
				if (required_param == 1)
				{
					tvParamName.setText(Html
							.fromHtml("<font color='red'>"+label+" (обязательно для заполнения)</font>"));
				}
				else
				{
					tvParamName.setText(label);
				}
				paramsLayout.addView(tvParamName);
				Button btn = new Button(this);
				btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				btn.setId(resId);
				// Unlike TEXT, a non-empty saved value wins whether or not a saved row id exists;
				// next comes the default, and last today's date shifted by control_params.
				if ((value != null)&&(value.length()>0))
				{
					btn.setText(value);					
				}
				else
				{
					if ((default_value != null)&&(default_value.length()>0))
					{
						btn.setText(default_value);
					}
					else
					{
						// control_params задаёт смещение в днях от текущей даты
						String control_params = cursorParams.getString(cursorParams
								.getColumnIndex("control_params"));
						Calendar c = Calendar.getInstance();
						if((control_params != null)&&(control_params.length()>0))
						{
							int i = 0;
							try
							{
								// Example: control_params "3" shows the date three days after
								// today. A non-numeric value prints the stack trace and shifts by
								// 0.
								i = Integer.parseInt(control_params);
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
							c.add(Calendar.DATE, i);
						}
						btn.setText(Utils.formatDate(c));
					}
				}
				btn.setEnabled(!readOnly);
				paramsLayout.addView(btn);
				if (!readOnly)
				{
					// Pickers are attached only in edit mode; the disabled button already blocks
					// clicks.
					btn.setOnClickListener(new DatePickerClickListener(this, btn));
				}
			}
			
			if (type.equals("TIME"))
			{
				TextView tvParamName = new TextView(this);
				tvParamName.setTextAppearance(this, android.R.style.TextAppearance_Medium);
				if (required_param == 1)
				{
					tvParamName.setText(Html
							.fromHtml("<font color='red'>"+label+" (обязательно для заполнения)</font>"));
				}
				else
				{
					tvParamName.setText(label);
				}
				paramsLayout.addView(tvParamName);
				Button btn = new Button(this);
				btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				btn.setId(resId);
				if ((value != null)&&(value.length()>0))
				{
					btn.setText(value);					
				}
				else
				{
					if ((default_value != null)&&(default_value.length()>0))
					{
						btn.setText(default_value);
					}
					else
					{
						// With no saved value and no default, the button shows the current time.
						btn.setText(Utils.formatTime(Calendar.getInstance()));
					}
				}
				btn.setEnabled(!readOnly);
				paramsLayout.addView(btn);
				if (!readOnly)
				{
					btn.setOnClickListener(new TimePickerClickListener(this, btn));
				}
			}
			
			// The label is the button text and the parameter value lives in the tag, starting as
			// the default or saved value. A click is handled by ButtonParamClickListener with the
			// raw control_params.
			if (type.equals("BUTTON"))
			{
				Button btn = new Button(this);
				btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				if (required_param == 1)
				{
					btn.setText(Html
							.fromHtml("<font color='red'>"+label+" (обязательно для заполнения)</font>"));
				}
				else
				{
					btn.setText(label);
				}
				if (id_request_param.equals("00000000-0000-0000-0000-000000000000"))
				{
					btn.setTag(default_value);
				}
				else
				{
					btn.setTag(value);
				}

				String control_params = cursorParams.getString(cursorParams.getColumnIndex("control_params"));
				Log.v("CustomParamsActivity", "PT_BUTTON controlParams " + control_params);
				Log.v("CustomParamsActivity", "PT_BUTTON idRequestParam " + id_request_param);
				
				btn.setOnClickListener(new ButtonParamClickListener(this, btn, control_params));
				btn.setId(resId);
				paramsLayout.addView(btn);
			}
		}
		// Closed here directly, because on API 11 and above the override below does not hand the
		// cursor to the activity.
		cursorParams.close();
		dbHelper.close();
		return counter;
	}

	/**
	 * Passes the cursor to the activity's management only below API 11; on newer versions the
	 * caller closes it itself.
	 */
	@Override
	public void startManagingCursor(Cursor cursorParams)
	{
		// логика startManagingCursor в sdk 11 заменена
		if (Build.VERSION.SDK_INT < 11)
		{
			super.startManagingCursor(cursorParams);
		}
	}

	/**
	 * Saves the widgets first so the database matches the screen, then counts this request's saved
	 * rows whose required_param is 1 and whose value is empty or null. Ids from the extra list are
	 * not part of this count. Returns true when the count is 0 or the query returns no row.
	 */
	private boolean checkRequiredFilled()
	{
		boolean val = true;
		saveParams();
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		dbHelper.open();
		try
		{
			Cursor cursor = dbHelper.db
					.rawQuery(
							"SELECT COUNT(*) FROM request_params LEFT JOIN custom_params ON custom_params.id_param=request_params.id_param WHERE custom_params.required_param=1 AND request_params.id_request=? AND (request_params.value='' OR request_params.value ISNULL)"
							, new String[]
							{ requestId });
			if (cursor.moveToFirst())
			{
				val = (cursor.getInt(0) == 0);
			}
			cursor.close();
		}
		finally
		{
			dbHelper.close();
		}
		return val;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 1 is handled. A cancelled or failed result clears the pending button's
		// tag, so saveParams then reads "" and a required image parameter fails.
		if (requestCode == 1)
		{
			if (resultCode != Activity.RESULT_OK)
			{
				if (pendingView != null)
				{
					pendingView.setTag("");
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Уведомление");
				builder.setMessage("Изображение не было сохранено!");
				builder.setNegativeButton("Ок", null);
				builder.show();
			}
		}
	}

	/**
	 * Read-only screens leave without saving. Otherwise values are saved even if the check fails;
	 * the dialog then decides between going back and staying to fill the form.
	 */
	@Override
	public void onBackPressed()
	{
		if (readOnly)
		{
			super.onBackPressed();
			return;
		}
		boolean canBack = saveParams();
		if (!canBack)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Не были заполнены обязательные параметры!");

			// With ids from the extra list, the positive button goes through
			// ReturnToRequestListener and "Заполнить" just closes the dialog. Without them, "Ок"
			// goes through OkDialogClickListener and "Отмена" stays on the form.
			if (requiredParams.size()>0)
			{
				builder.setTitle("Невозможно сохранить заявку!");
				builder.setPositiveButton("Вернуться к заявке", new ReturnToRequestListener(this));
				builder.setNegativeButton("Заполнить", null);
			}
			else
			{
				builder.setTitle("Уведомление");
				builder.setPositiveButton("Ок", new OkDialogClickListener(this));
				builder.setNegativeButton("Отмена", null);
			}
			builder.show();
		}
		else
		{
			// A successful save still reports RESULT_CANCELED; the values are already in the
			// database.
			setResult(RESULT_CANCELED);
			super.onBackPressed();
		}
	}

	/**
	 * Steps run in order: extras, layout and header, preferences, then building the form, since
	 * buildParamViews needs requestId, readOnly and requiredParams.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_params);
		requestId = getIntent().getStringExtra("id_request");
		readOnly = getIntent().getBooleanExtra("readOnly", false);
		boolean skipHide = getIntent().getBooleanExtra("force", false);

		String req_params = getIntent().getStringExtra("req_params");
		if(req_params!=null)
		{
			// Example: "a;b" adds ids "a" and "b" to the required list.
			String reqs[] = req_params.split(";");
			if(reqs.length>0)
			{
				requiredParams.addAll(Arrays.asList(reqs));
			}
		}
		
		scrollView = (ScrollView) findViewById(R.id.svCustomParams);
		paramsLayout = (LinearLayout) findViewById(R.id.layoutParams);
		LinearLayout labelLayout = (LinearLayout) findViewById(R.id.llParamsLabel);
		TextView tvLabel = new TextView(this);
		tvLabel.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		tvLabel.setTypeface(null,Typeface.BOLD);
		tvLabel.setPadding(7, 7, 7, 7);
		tvLabel.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		tvLabel.setText("Параметры заявки");
		tvLabel.setBackgroundResource(R.drawable.toolbar);		
		labelLayout.addView(tvLabel);

		oldDatePicker = ((AClientApp) getApplication()).getBooleanPreference("prefOldDatePicker");
		oldTimePicker = ((AClientApp) getApplication()).getBooleanPreference("prefOldTimePicker");
		boolean hideParams = ((AClientApp) getApplication()).getBooleanPreference("prefAutoHideParams");

		// The "force" extra or any extra required ids keep the form on screen.
		if ((skipHide)||(requiredParams.size()>0))
		{
			hideParams = false;
		}
		if (buildParamViews() == 0)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
		else
		{
			if (hideParams)
			{
				// checkRequiredFilled saves the widgets, so with auto-hide on and every required
				// value present, the defaults are written and the screen closes at once.
				if (checkRequiredFilled())
				{
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		}
	}

	// позволяет диалогам выйти без сохранения параметров
	void superOnBackPressed()
	{
		// Calls Activity's back handling directly, skipping the save and required-value checks in
		// the override above; the result code stays whatever was set before.
		super.onBackPressed();
	}
}
