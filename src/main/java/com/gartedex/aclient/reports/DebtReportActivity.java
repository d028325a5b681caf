package com.gartedex.aclient.reports;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.external.DateSlider.DateSlider;
import com.external.DateSlider.DefaultDateSlider;

import java.util.ArrayList;
import java.util.Calendar;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.R;

/**
 * Debt report for one client or all clients. When debtViewMethod is true the report loads without
 * a period. When it is false, the period comes from the two date buttons. The chosen view is
 * stored in sys_params under debt_view_method.
 */
public class DebtReportActivity extends Activity {

	
	String customerId, addressId;
	
	LinearLayout llPeriod;
	Button buttBegin, buttEnd;
	ImageButton ibSelectClient;
	
	TextView tvLoadingInfo;
	ProgressBar pbDebtLoading;
	
	ListView lvDebtItems;
	
	int selectedClientIndex = 0,
		lastSelectedIndex = 0;
	
	boolean debtViewMethod = true,
			replaceDebtToBalance = false;
	
	ArrayList items = new ArrayList();
	
	DebtLoadTask loadTask;
	
	String dateFrom, dateTo;
	
	boolean useOldDatePicker = false;
	
	/**
	 * Replaced in onCreate by the format built from the prefDecimalCount preference, which
	 * defaults to 2.
	 */
	String decimalFormat = "%2.2f";
	
	boolean idle = true, cancelRequested = false;
	
	/**
	 * Shows the list of clients ("all" first) and lets the user pick one.
	 */
	private void showClientSelector() {
		
		// ids and names are filled in step, so the dialog's index "which" maps straight to ids.
		final ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		
		ids.add("00000000-0000-0000-0000-000000000000");
		names.add("Все");
		
		DatabaseHelper db = new DatabaseHelper(this);
		db.open();
		
		int checkedIndex;
		
		try {
			Cursor c = db.database.query("customers", new String[]{"id_customer", "name"}, null, null, null, null, "name_lower");
			
			// Stays 0, the first entry, when customerId is null or matches no row.
			checkedIndex = 0;
			int index = 0;
			
			while (c.moveToNext()) {
				String id = c.getString(0);
				ids.add(id);
				names.add(c.getString(1));
				
				// the first entry is "all", so client positions are shifted by one
				checkedIndex = id.equals(customerId) ? index + 1 : checkedIndex;
				index++;
			}
			c.close();
		} finally {
			db.close();
		}
		
		if (names.size() == 0) {
			Toast.makeText(this, "Список клиентов пуст!", Toast.LENGTH_SHORT).show();
		} else {
			names.trimToSize();
			
			CharSequence[] choices = names.toArray(new String[names.size()]);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Клиенты");
			builder.setSingleChoiceItems(choices, checkedIndex, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					customerId = ids.get(which);
					dialog.dismiss();
					// The period is used only in the period view, which is when debtViewMethod is
					// false.
					loadDebts(!debtViewMethod);
				}
			});
			builder.create().show();
		}
	}
	
	/**
	 * Opens a date picker initialised with the date shown on the button.
	 */
	private void showDatePicker(final Button button) {
		
		// The picker opens on the date currently shown on the button, not on today.
		Calendar cal = AppUtils.parseDisplayDate(button.getText().toString());
		
		if (!useOldDatePicker) {
			new DefaultDateSlider(this, new DateSlider.OnDateSetListener() {
				
				public void onDateSet(DateSlider view, Calendar selectedDate) {
					button.setText(AppUtils.toDisplayDate(selectedDate));
					// Picking a date always reloads with the period from both buttons.
					loadDebts(true);
				}
			}, cal).show();
		} else {
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar selected = Calendar.getInstance();
					selected.set(year, monthOfYear, dayOfMonth);
					button.setText(AppUtils.toDisplayDate(selected));
					loadDebts(true);
				}
			}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
		}
	}
	
	/**
	 * Cancels the running load and starts a new one; with usePeriod the period is taken from the date buttons.
	 */
	private void loadDebts(boolean usePeriod) {
		
		if (loadTask != null) {
			// The flag is set before cancel so it is already true when the cancellation takes
			// effect.
			cancelRequested = true;
			loadTask.cancel(true);
		}
		
		// wait until the previous task reports that it is idle
		while (!idle) {}
		
		if (usePeriod) {
			Calendar begin = AppUtils.parseDisplayDate(buttBegin.getText().toString());
			Calendar end = AppUtils.parseDisplayDate(buttEnd.getText().toString());
			
			if (begin.compareTo(end) == 1) {
				begin = (Calendar) end.clone();
				buttEnd.setText(AppUtils.toDisplayDate(begin));
				buttBegin.setText(AppUtils.toDisplayDate(end));
			}
			
			begin.set(Calendar.HOUR, 0);
			begin.set(Calendar.MINUTE, 0);
			begin.set(Calendar.SECOND, 0);
			
			end.set(Calendar.HOUR, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);
			
			dateFrom = AppUtils.toDbDate(begin);
			dateTo = AppUtils.toDbDate(end);
		}
		
		loadTask = new DebtLoadTask(this, this);
		loadTask.execute(usePeriod);
	}
	
	@Override
	public void onBackPressed() {
		
		DatabaseHelper db = new DatabaseHelper(this);
		db.open();
		
		try {
			Cursor sp = db.database.query("sys_params", new String[]{"value"}, "param=?", new String[]{"debt_view_method"}, null, null, null);
			ContentValues sp_item_values = new ContentValues();
			
			// Written as a boolean and read back in onCreate as an integer equal to 1.
			sp_item_values.put("value", debtViewMethod);
			
			// Updates the existing row, or inserts one with the param key when none exists yet.
			if (sp.moveToFirst()) {
				db.database.update("sys_params", sp_item_values, "param=?", new String[]{"debt_view_method"});
			} else {
				sp_item_values.put("param", "debt_view_method");
				db.database.insert("sys_params", null, sp_item_values);
			}
			
	        sp.close();
		} finally {
			db.close();
		}
		
		// The setting is saved before the load is cancelled and the screen closes.
		if (loadTask != null) loadTask.cancel(true);
		
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.debtreport_view);
		
		customerId = getIntent().getStringExtra("id_customer");
		addressId = getIntent().getStringExtra("id_address");
	
		RadioGroup rgViewType = (RadioGroup)findViewById(R.id.rgViewType);
		llPeriod = (LinearLayout)findViewById(R.id.llPeriod);
		buttBegin = (Button)findViewById(R.id.buttBegin);
		buttEnd = (Button)findViewById(R.id.buttEnd);
		ibSelectClient = (ImageButton)findViewById(R.id.ibSelectClient);
		tvLoadingInfo = (TextView)findViewById(R.id.tvLoadingInfo);
		pbDebtLoading = (ProgressBar)findViewById(R.id.pbDebtLoading);
		lvDebtItems = (ListView)findViewById(R.id.lvDebtItems);
        
		
		DatabaseHelper db = new DatabaseHelper(this);
		db.open();
		
		try {
			
			Cursor sp = db.database.query("sys_params", new String[]{"value"}, "param=?", new String[]{"debt_view_method"}, null, null, null);
	        if (sp.moveToFirst()) {
	        	debtViewMethod = (sp.getInt(0) == 1);
	        }
	        sp.close();
	        
	        sp = db.database.query("sys_params", new String[]{"value"}, "param=?", new String[]{"prefReplaceDebtToBalance"}, null, null, null);
	        if (sp.moveToFirst()) {
	        	if (!sp.isNull(0)) {
	        		// Any stored value containing "true" switches this on. Otherwise it keeps its
	        		// false default.
	        		if (sp.getString(0).indexOf("true") >= 0) replaceDebtToBalance = true;
	        	}
	        }
	        sp.close();
	        
		} finally {
			db.close();
		}
        
		
		if (debtViewMethod) {
			llPeriod.setVisibility(LinearLayout.GONE);
		} else {
			// The initial selection is set before the listener is attached, so it does not trigger
			// a second load.
			rgViewType.check(R.id.radio1);
		}
		
		
		rgViewType.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if (checkedId == R.id.radio0) {
					debtViewMethod = true;
					llPeriod.setVisibility(LinearLayout.GONE);
				} else {
					debtViewMethod = false;
					llPeriod.setVisibility(LinearLayout.VISIBLE);
				}
				
				// Every switch of the view reloads immediately, with the period only in the period
				// view.
				loadDebts(!debtViewMethod);
				
			}
		});
		
		
		buttBegin.setOnClickListener(new OnClickListener() {
	    	
			public void onClick(View v) {
				showDatePicker(buttBegin);
	    	}
		});
		
		
		buttEnd.setOnClickListener(new OnClickListener() {
	    	
			public void onClick(View v) {
				showDatePicker(buttEnd);
	    	}
		});
		
		
		ibSelectClient.setOnClickListener(new OnClickListener() {		
			
			public void onClick(View v) {
				showClientSelector();
			}
		});
		
		
		Calendar cal = Calendar.getInstance();
		
    	// dateTo is taken before cal is moved to the 1st. For example, on the 15th the period runs
    	// from the 1st to the 15th of the current month.
    	dateTo = AppUtils.toDbDate(cal);
    	
    	buttEnd.setText(AppUtils.toDisplayDate(cal));
    	
    	cal.set(Calendar.DAY_OF_MONTH, 1);
    	
    	dateFrom = AppUtils.toDbDate(cal);
    	
    	buttBegin.setText(AppUtils.toDisplayDate(cal));
	
		
		useOldDatePicker = ((AClientApp)getApplication()).getBooleanPref("prefOldDatePicker");
		
		decimalFormat = AppUtils.decimalFormat(((AClientApp)getApplication()).getIntPref("prefDecimalCount", 2));
		
		// The first load ignores the period and uses the saved view setting.
		loadTask = new DebtLoadTask(this, this);
    	loadTask.execute(false);
	}
	
	@Override
	protected void onDestroy() {
		
		if (loadTask != null) {
			
			loadTask.cancel(true);
		}
		
		super.onDestroy();
	}
}
