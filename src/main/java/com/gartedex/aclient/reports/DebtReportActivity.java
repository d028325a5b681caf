/*
 * Shows a debt report for one customer or for all of them, loaded in the background by
 * DebtReportLoader, which is handed the activity itself and a flag saying whether a period
 * applies. onCreate reads the stored view choice, the debt-to-balance option and the customer
 * parameters used as extra columns, fills the period buttons with the first of the current month
 * through today, and starts a first load. loadDebts restarts loading: it flags and cancels any
 * running loader, waits on loadingComplete, then starts a new one. Leaving with back writes the
 * chosen view to sys_params.
 */
package com.gartedex.aclient.reports;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.external.CustomClasses.DateTimeDialog;
import com.external.DateSlider.DefaultDateSlider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.R;
import com.gartedex.aclient.ValueItem;

/**
 * Debt report for one client or all clients. When viewByMethod is true the report loads without
 * a period. When it is false, the period comes from the two date buttons. The chosen view is
 * stored in sys_params under debt_view_method.
 */
public class DebtReportActivity extends Activity {

	
	String customerId, addressId;
	
	LinearLayout periodLayout, contractsLayout;
	Button beginButton, endButton;
	ImageButton ibSelectClient;
	
	TextView loadingInfoView, totalSumView, totalOversumView, totalOverdaysView;
	ProgressBar loadingProgress;
	
	ListView debtListView;
	Spinner contractSpinner;
	
	// requestCounter counts the customers loaded so far, retryCounter holds how many there are.
	int requestCounter = 0,
		retryCounter = 0;
	
	boolean viewByMethod = true,
			replaceDebtToBalance = false,
			onlyDebtors = false;
	
	List debtItems = new ArrayList();
	
	// the customer parameters shown as extra columns (customers_params.debt_field=1)
	List<ValueItem> columnLabels = new ArrayList<ValueItem>();
	
	// id of the chosen contract; empty for all contracts
	String selectedClientName = "";
	
	DebtReportLoader loadTask;
	
	/**
	 * Database-format bounds of the period, set in onCreate and rewritten by loadDebts only when a
	 * period is used.
	 */
	String dateFrom, dateTo;
	
	/**
	 * Set from the prefOldDatePicker preference; true makes pickDate use DateTimeDialog instead of
	 * DefaultDateSlider.
	 */
	boolean useOldDatePicker = false;
	
	/**
	 * Replaced in onCreate by AppUtils.decimalFormat with the prefDecimalCount preference, default
	 * 2.
	 */
	String decimalFormat = "%2.2f";
	
	/**
	 * loadingComplete starts true, so the first loadDebts call does not wait; after a cancel,
	 * loadDebts spins until it is true again.
	 */
	boolean loadingComplete = true, cancelRequested = false;
	
	/**
	 * Opens a date picker initialised with the date shown on the button.
	 */
	void pickDate(final Button button) {
		
		// The date shown on the button is parsed so the picker opens on it; both picker variants
		// get a listener bound to this same button.
		Calendar cal = AppUtils.parseDisplayDate(button.getText().toString());
		
		if (!useOldDatePicker) {
			new DefaultDateSlider(this, new DebtDateSetListener(this, button), cal).show();
		} else {
			new DateTimeDialog(this, new DebtDateCallbackListener(this, button), cal, 1).show();
		}
	}
	
	/**
	 * Cancels the running load and starts a new one; with usePeriod the period is taken from the date buttons.
	 */
	void loadDebts(boolean usePeriod) {
		
		// The old loader is flagged through cancelRequested and cancelled before a new one
		// replaces it in loadTask.
		if (loadTask != null) {
			cancelRequested = true;
			loadTask.cancel(true);
		}
		
		// wait until the previous task reports that it is idle
		while (!loadingComplete) {}
		
		if (usePeriod) {
			Calendar begin = AppUtils.parseDisplayDate(beginButton.getText().toString());
			Calendar end = AppUtils.parseDisplayDate(endButton.getText().toString());
			
			// A begin later than end is swapped and both buttons redrawn, so a begin of the 20th
			// and an end of the 10th become the 10th to the 20th.
			if (begin.compareTo(end) == 1) {
				Calendar swap = begin;
				begin = end;
				end = swap;
				beginButton.setText(AppUtils.toDisplayDate(begin));
				endButton.setText(AppUtils.toDisplayDate(end));
			}
			
			// Clock fields are set before conversion: begin to hour 0 with zero minutes and
			// seconds, end to hour 23 with 59 minutes and 59 seconds.
			begin.set(Calendar.HOUR, 0);
			begin.set(Calendar.MINUTE, 0);
			begin.set(Calendar.SECOND, 0);
			
			end.set(Calendar.HOUR, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);
			
			dateFrom = AppUtils.toDbDate(begin);
			dateTo = AppUtils.toDbDate(end);
		}
		
		// A fresh loader is created each time and receives usePeriod as its argument.
		loadTask = new DebtReportLoader(this, this);
		loadTask.execute(usePeriod);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of the client picker (request 6000): another customer starts with all contracts.
		if ((requestCode == 6000) && (resultCode == RESULT_OK) && (data != null)) {
			String pickedId = data.getStringExtra("id_customer");
			// Only a different customer reloads; selectedClientName is cleared so the choice
			// starts over, and the period applies whenever viewByMethod is false.
			if (pickedId != null && !pickedId.equals(customerId)) {
				customerId = pickedId;
				selectedClientName = "";
				loadDebts(!viewByMethod);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		
		DatabaseHelper db = new DatabaseHelper(this);
		db.open();
		
		try {
			// Update when the debt_view_method row exists, insert it otherwise; the boolean is
			// stored as 1 or 0, which onCreate compares with 1.
			Cursor sp = db.database.query("sys_params", new String[]{"value"}, "param=?", new String[]{"debt_view_method"}, null, null, null);
			ContentValues sp_item_values = new ContentValues();
			
			sp_item_values.put("value", viewByMethod);
			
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
		
		// The running load is cancelled only after the view choice has been saved.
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
		periodLayout = (LinearLayout)findViewById(R.id.llPeriod);
		beginButton = (Button)findViewById(R.id.buttBegin);
		endButton = (Button)findViewById(R.id.buttEnd);
		ibSelectClient = (ImageButton)findViewById(R.id.ibSelectClient);
		loadingInfoView = (TextView)findViewById(R.id.tvLoadingInfo);
		loadingProgress = (ProgressBar)findViewById(R.id.pbDebtLoading);
		debtListView = (ListView)findViewById(R.id.lvDebtItems);
		contractsLayout = (LinearLayout)findViewById(R.id.llContracts);
		contractSpinner = (Spinner)findViewById(R.id.spContracts);
		totalSumView = (TextView)findViewById(R.id.tvTotalSum);
		totalOversumView = (TextView)findViewById(R.id.tvTotalOversum);
		totalOverdaysView = (TextView)findViewById(R.id.tvTotalOverdays);
        
		
		DatabaseHelper db = new DatabaseHelper(this);
		db.open();
		
		try {
			
			Cursor sp = db.database.query("sys_params", new String[]{"value"}, "param=?", new String[]{"debt_view_method"}, null, null, null);
	        if (sp.moveToFirst()) {
	        	// A stored 1 selects the view without a period; with no row the default true
	        	// stays.
	        	viewByMethod = (sp.getInt(0) == 1);
	        }
	        sp.close();
	        
	        sp = db.database.query("sys_params", new String[]{"value"}, "param=?", new String[]{"prefReplaceDebtToBalance"}, null, null, null);
	        if (sp.moveToFirst()) {
	        	if (!sp.isNull(0)) {
	        		// Any value containing "true" turns on replaceDebtToBalance; a null or missing
	        		// value leaves it false.
	        		if (sp.getString(0).indexOf("true") >= 0) replaceDebtToBalance = true;
	        	}
	        }
	        sp.close();
	        
	        // the customer parameters marked for the debt report become extra columns
	        sp = db.database.query("customers_params", new String[]{"id_param", "label"}, "debt_field=?", new String[]{"1"}, null, null, null);
	        while (sp.moveToNext()) {
	        	ValueItem label = new ValueItem();
	        	label.id = sp.getString(0);
	        	label.name = sp.getString(1);
	        	columnLabels.add(label);
	        }
	        sp.close();
	        
		} finally {
			db.close();
		}
        
		
		// Without a period the date row is hidden; otherwise radio1 is checked to match the stored
		// view.
		if (viewByMethod) {
			periodLayout.setVisibility(LinearLayout.GONE);
		} else {
			rgViewType.check(R.id.radio1);
		}
		
		rgViewType.setOnCheckedChangeListener(new GroupCheckedListener(this));
		beginButton.setOnClickListener(new BeginClickListener(this));
		endButton.setOnClickListener(new DebtRefreshClickListener(this));
		ibSelectClient.setOnClickListener(new DebtCustomerPickClickListener(this));
		((CheckBox)findViewById(R.id.cbOnlyDebtors)).setOnCheckedChangeListener(new CheckedChangeListener(this));
		contractSpinner.setOnItemSelectedListener(new DebtSpinnerListener(this));
		
		
		// Default period runs from the first of this month at 00:00 to now; opened on the 17th, it
		// covers the 1st to the 17th.
		Calendar cal = Calendar.getInstance();
		
    	dateTo = AppUtils.toDbDate(cal);
    	
    	endButton.setText(AppUtils.toDisplayDate(cal));
    	
    	cal.set(Calendar.DAY_OF_MONTH, 1);
    	cal.set(Calendar.HOUR_OF_DAY, 0);
    	cal.set(Calendar.MINUTE, 0);
    	
    	dateFrom = AppUtils.toDbDate(cal);
    	
    	beginButton.setText(AppUtils.toDisplayDate(cal));
	
		
		useOldDatePicker = ((AClientApp)getApplication()).getBooleanPreference("prefOldDatePicker");
		
		decimalFormat = AppUtils.decimalFormat(((AClientApp)getApplication()).getIntPreference("prefDecimalCount", 2));
		
		// The first load is started directly with false, so it runs without a period whatever the
		// stored view; later loads go through loadDebts.
		loadTask = new DebtReportLoader(this, this);
    	loadTask.execute(false);
	}
	
	@Override
	protected void onDestroy() {
		
		// A running load is cancelled when the screen is destroyed, as onBackPressed also does.
		if (loadTask != null) {
			
			loadTask.cancel(true);
		}
		
		super.onDestroy();
	}
}
