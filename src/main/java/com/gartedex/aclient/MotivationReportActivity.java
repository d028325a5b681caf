package com.gartedex.aclient;

import android.view.View;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.external.DateSlider.DefaultDateSlider;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Мотивация - отчет
 */
public class MotivationReportActivity extends Activity {
	
	int pageIndex = 0;
	int rowCount = 0;
	
	boolean customerFixed; // режим отчета по переданному клиенту
	boolean viewByMethod = true; // Режим просмотра, сохраняется в sys_params
	
	// Компоненты формы
	Button buttEnd; // дата окончания
	Button buttBegin; // дата начала
	ImageButton ibClient; // выбор клиента
	LinearLayout llClients; // Лэйаут для клиентов
	ListView lvListItems; // Собственно список
	TextView tvLoadingInfo; // Текст ожидания загрузки
	ProgressBar pbLoading; // Прогресс загрузки
	ProgressBar pbLoadingLarge;
	TextView tvTotalValue1;
	TextView tvTotalValue2;
	ImageButton ibExpand;
	
	ArrayList itemList = new ArrayList();
	ArrayList groupList = new ArrayList();
	
	String beginDate, endDate; // выбранные даты
	String customerId; // выбранный id клиента
	
	MotivationLoadTask loadTask; // фоновая загрузка отчета
	
	/**
	 * loadReady starts true, so the first reloadReport does not wait.
	 */
	boolean detailsShown, loadReady = true, loadCancelled;
	
	boolean oldDatePickerFlag; // Признак того, что используем виджет для выбора даты более старой версии
	
	/**
	 * This format is used until onCreate replaces it from the prefDecimalCount preference, with 2
	 * decimals if that preference is unset.
	 */
	String decimalFormat = "%2.2f";
	
	/**
	 * Диалог выбора клиента (первый пункт - все клиенты)
	 */
	static void showClientsDialog(MotivationReportActivity activity) {
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		// Item 0 is "Все" (all clients), so each customer's position in the dialog is its cursor
		// index plus one.
		ids.add("00000000-0000-0000-0000-000000000000");
		names.add("Все");
		DatabaseHelper dbHelper = new DatabaseHelper(activity);
		dbHelper.open();
		int selected;
		try {
			Cursor cursor = dbHelper.database.query("customers", new String[] { "id_customer", "name" }, null, null, null, null, "name_lower");
			selected = 0;
			int index = 0;
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				ids.add(id);
				names.add(cursor.getString(1));
				// выбранный клиент смещен на 1 из-за пункта "Все"
				selected = id.equals(activity.customerId) ? index + 1 : selected;
				index++;
			}
			cursor.close();
		} finally {
			dbHelper.close();
		}
		if (names.size() == 0) {
			Toast.makeText(activity, "Список клиентов пуст!", Toast.LENGTH_SHORT).show();
		} else {
			names.trimToSize();
			CharSequence[] items = names.toArray(new String[names.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Клиенты");
			builder.setSingleChoiceItems(items, selected, new ClientSelectListener(activity, ids));
			builder.create().show();
		}
	}
	
	/**
	 * Выбор даты для кнопки
	 */
	static void showDatePicker(MotivationReportActivity activity, Button button) {
		Calendar calendar = AppUtils.parseDate(button.getText().toString());
		if (!activity.oldDatePickerFlag) {
			new DefaultDateSlider(activity, new DateSliderSetListener(activity, button), calendar).show();
		} else {
			// DatePickerDialog takes Calendar's zero-based month as it is.
			new DatePickerDialog(activity, new DatePickerSetListener(activity, button), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
		}
	}
	
	/**
	 * Перезапуск загрузки отчета. Если updateDates - период берется с кнопок дат
	 */
	static void reloadReport(MotivationReportActivity activity, boolean updateDates) {
		if (activity.loadTask != null) {
			// loadCancelled is set before every cancel of loadTask.
			activity.loadCancelled = true;
			activity.loadTask.cancel(true);
		}
		// Ждем завершения предыдущей загрузки
		while (!activity.loadReady) {}
		if (updateDates) {
			Calendar begin = AppUtils.parseDate(activity.buttBegin.getText().toString());
			Calendar end = AppUtils.parseDate(activity.buttEnd.getText().toString());
			if (begin.compareTo(end) == 1) {
				begin = (Calendar) end.clone();
				activity.buttEnd.setText(AppUtils.formatDate(begin));
				activity.buttBegin.setText(AppUtils.formatDate(end));
			}
			begin.set(Calendar.HOUR, 0);
			begin.set(Calendar.MINUTE, 0);
			begin.set(Calendar.SECOND, 0);
			end.set(Calendar.HOUR, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);
			activity.beginDate = AppUtils.formatDateTime(begin);
			activity.endDate = AppUtils.formatDateTime(end);
		}
		// A new task is created each time because a task instance runs only once. The flag tells
		// it whether the period was rebuilt from the date buttons.
		activity.loadTask = new MotivationLoadTask(activity, activity);
		activity.loadTask.execute(new Boolean[] { Boolean.valueOf(updateDates) });
	}
	
	/**
	 * Кнопка назад. Сохраняем режим просмотра
	 */
	@Override
	public void onBackPressed() {
		// Сохраняем флаг отображения отчета
		if (!customerFixed) { // только если не режим отчета по клиенту
			// The view mode is not saved in single-client mode, where viewByMethod is forced true
			// and would overwrite the stored choice.
			DatabaseHelper dbHelper = new DatabaseHelper(this);
			dbHelper.open();
			try {
				Cursor cursor = dbHelper.database.query("sys_params", new String[] { "value" }, "param=?", new String[] { "motivation_view_method" }, null, null, null);
				ContentValues cv = new ContentValues();
				// The Boolean is stored as 1 or 0, which onCreate reads back with getInt(0) == 1.
				cv.put("value", Boolean.valueOf(viewByMethod));
				if (cursor.moveToFirst()) { // Update
					dbHelper.database.update("sys_params", cv, "param=?", new String[] { "motivation_view_method" });
				} else { // Insert
					cv.put("param", "motivation_view_method");
					dbHelper.database.insert("sys_params", null, cv);
				}
				cursor.close();
			} finally {
				dbHelper.close();
			}			
		}
		// Stops the background load as the screen closes.
		loadCancelled = true;
		if (loadTask != null)
			loadTask.cancel(true);
		super.onBackPressed();
	}
	
	/**
	 * Создание активити
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.motivationreport_view);
		
		// id клиента
		customerId = getIntent().getStringExtra("id_customer");
		
		// Находим вью компоненты
		RadioGroup rgViewType = (RadioGroup) findViewById(R.id.rgViewType);
		tvTotalValue1 = (TextView) findViewById(R.id.tvTotalValue1);
		tvTotalValue2 = (TextView) findViewById(R.id.tvTotalValue2);
		buttBegin = (Button) findViewById(R.id.buttBegin);
		buttEnd = (Button) findViewById(R.id.buttEnd);
		ibClient = (ImageButton) findViewById(R.id.ibSelectClient);
		llClients = (LinearLayout) findViewById(R.id.llClients);
		lvListItems = (ListView) findViewById(R.id.lvListItems);
		tvLoadingInfo = (TextView) findViewById(R.id.tvLoadingInfo);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		pbLoadingLarge = (ProgressBar) findViewById(R.id.pbLoadingLarge);
		ibExpand = (ImageButton) findViewById(R.id.ibExpand);
		
		// Режим просмотра - по последнему отчету
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		dbHelper.open();
		try {
			Cursor cursor = dbHelper.database.query("sys_params", new String[] { "value" }, "param=?", new String[] { "motivation_view_method" }, null, null, null);
			if (cursor.moveToFirst()) {
				viewByMethod = (cursor.getInt(0) == 1 ? true : false);
			}
			cursor.close();
		} finally {
			dbHelper.close();
		}			
		
		// Если передан id клиента - то отчет всегда в разрезе клиента
		if (customerId != null) {
			// A passed client forces the per-client view regardless of the stored setting and
			// turns off saving that setting on exit.
			viewByMethod = true;
			customerFixed = true;
		}
		
		// Режим просмотра - Радиогруппа
		if (!viewByMethod) {
			// 8 is View.GONE: the client row is hidden and takes no space.
			llClients.setVisibility(View.GONE);
			rgViewType.check(R.id.radio1);
		}
		rgViewType.setOnCheckedChangeListener(new ViewTypeChangeListener(this));	
				
		//Обработчики кнопок
		buttBegin.setOnClickListener(new BeginDateClickListener2(this)); // начальный день
		buttEnd.setOnClickListener(new EndDateClickListener2(this)); // конечный день
		ibClient.setOnClickListener(new ClientPickClickListener(this)); // список	
		// обработчик нажатия на итем грида
		lvListItems.setOnItemClickListener(new ReportItemClickListener(this));
		// Выпадающий список
		ibExpand.setOnClickListener(new ExpandClickListener(this));
		
		// Период по умолчанию - с 1 числа текущего месяца по сегодня
        Calendar ccal = Calendar.getInstance();; 
		// Default period, e.g. on the 17th: from the 1st to the 17th of this month. beginDate
		// keeps the current time of day because only the day field changes.
		endDate = AppUtils.formatDateTime(ccal);			
		buttEnd.setText(AppUtils.formatDate(ccal)); // Кнопка выбора даты окончания - текущая дата		
		// Выбор по умолчанию - начиная с 1 числа месяца
		ccal.set(Calendar.DATE, 1);			
		beginDate = AppUtils.formatDateTime(ccal);		
		buttBegin.setText(AppUtils.formatDate(ccal));
		
		// Считываем и сохраняем значение флага
		oldDatePickerFlag = ((AClientApp) getApplication()).getBooleanPref("prefOldDatePicker");
		decimalFormat = AppUtils.getDecimalFormat(((AClientApp) getApplication()).getIntPref("prefDecimalCount", 2)); 
		
		// Запускает фоновый поток загрузки всех списков
		loadTask = new MotivationLoadTask(this, this); // фоновый таск для загрузки всего			
		// The initial load passes false, so beginDate and endDate set above are used as they are.
		loadTask.execute(new Boolean[] {false});		
	}

	/**
	 * при выходе
	 */
	@Override
	protected void onDestroy() { 
		// Выставляем признак о том, что закрылись
		loadCancelled = true;
		// The task may outlive the activity, so it is flagged and cancelled here as well.
		if (loadTask != null)
			loadTask.cancel(true);
		super.onDestroy();
	}

	
}
