/*
 * Builds a sales report for one customer or for all customers over a date range. loadData fills
 * one flat list in which each customer item is followed by its per-product items, and the
 * customer's totals are summed from those products. The range is held twice: as display text on
 * the two date buttons and as database-format strings in beginDate and endDate. refreshReport
 * reads the buttons, rebuilds the strings and starts a new LoadReportTask after stopping the
 * running one. The static methods take the activity as a parameter and work only through its
 * fields.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.external.DateSlider.DefaultDateSlider;

import java.util.ArrayList;
import java.util.Calendar;

public class SalesReportActivity extends Activity {

	/**
	 * Mixed list of CustomerSalesItem and ProductSalesItem objects, cleared at the start of each
	 * load.
	 */
	ArrayList items = new ArrayList();
	
	String customerId;
	String addressId;
	
	ListView itemsView;
	Button beginButton;
	Button endButton;
	
	ImageButton clientButton;
	
	/**
	 * Range bounds in the database date format, passed as the two BETWEEN arguments of the product
	 * query.
	 */
	String beginDate;
	String endDate;
	
	LoadReportTask reportTask;
	
	boolean oldDatePicker = false;
	
	/**
	 * Format handed to every item; onCreate replaces it from the decimal-count preference when
	 * that can be read.
	 */
	String decimalFormat = "%2.2f";
	
	static void loadData(SalesReportActivity activity)
	{
		String[] selectionArgs = null;
		activity.items.clear();
		
		DatabaseHelper helper = new DatabaseHelper(activity);
		helper.open();
		try
		{
			String selection;
			// A null id, or the all-zero id that selectClient puts first, loads every customer;
			// any other id loads that one customer only.
			if (activity.customerId != null && !"00000000-0000-0000-0000-000000000000".equals(activity.customerId))
			{
				selection = "id_customer=?";
				selectionArgs = new String[] {activity.customerId};
			}
			else
			{
				selection = null;
			}
			
			Cursor cursor = helper.db.query("customers", new String[] {"id_customer", "name"},
					selection, selectionArgs, null, null, "name_lower");
			while (cursor.moveToNext())
			{
				// A customer is added before its products, so it comes first in the list, and its
				// totals are added to afterwards on the same object. A customer with no sales in
				// the range still appears, with zero totals.
				CustomerSalesItem customer = new CustomerSalesItem(activity.decimalFormat);
				customer.id = cursor.getString(cursor.getColumnIndex("id_customer"));
				customer.name = cursor.getString(cursor.getColumnIndex("name"));
				activity.items.add(customer);
				
				// Lines are grouped per product within the range. Two lines of one product with
				// counts 2 and 3 at price 10 give req_sum 50; req_weight multiplies the counts by
				// the product weight the same way.
				String sql = "SELECT request_data.id_product, " +
						"products.name, " +
						"SUM(request_data.count * request_data.price) as req_sum, " +
						"SUM(request_data.count * products.weight) as req_weight " +
						"FROM request_data " +
						"LEFT JOIN requests ON requests.id_request = request_data.id_request " +
						"LEFT JOIN products ON products.id_product = request_data.id_product " +
						"WHERE requests.id_customer=? AND requests.req_datetime BETWEEN ? AND ? " +
						"GROUP BY request_data.id_product";
				Cursor productCursor = helper.db.rawQuery(sql,
						new String[] {customer.id, activity.beginDate, activity.endDate});
				while (productCursor.moveToNext())
				{
					ProductSalesItem product = new ProductSalesItem(activity.decimalFormat);
					product.sum = productCursor.getDouble(productCursor.getColumnIndex("req_sum"));
					product.weight = productCursor.getDouble(productCursor.getColumnIndex("req_weight"));
					product.name = productCursor.getString(productCursor.getColumnIndex("name"));
					activity.items.add(product);
					customer.totalSum += product.sum;
					customer.totalWeight += product.weight;
					// A cancel stops the inner loop and then the outer one, so the list holds only
					// what was loaded so far.
					if (activity.cancelRequested)
						break;
				}
				productCursor.close();
				if (activity.cancelRequested)
					break;
			}
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			helper.close();
		}
		
		Log.v("SalesReportActivity", "SalesReport loadData finish");
		// This runs after the finally block, and the catch above swallows any exception, so it is
		// set to true even when a query threw.
		activity.dataLoaded = true;
	}
	
	static void pickDate(SalesReportActivity activity, Button button)
	{
		// The button's own text gives the starting date. The preference decides between the slider
		// and the platform date picker, and each listener gets the button it should update.
		Calendar calendar = Utils.parseDate(button.getText().toString());
		if (!activity.oldDatePicker)
		{
			new DefaultDateSlider(activity, new SliderDateSetListener(activity, button), calendar).show();
		}
		else
		{
			new DatePickerDialog(activity, new PickerDateSetListener(activity, button),
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
					.show();
		}
	}
	
	static void refreshReport(SalesReportActivity activity, boolean updateDates)
	{
		// The running load is asked to stop both through the flag that loadData polls and through
		// the task itself.
		if (activity.reportTask != null)
		{
			activity.cancelRequested = true;
			activity.reportTask.cancel(true);
		}
		
		// wait until the running load stops
		while (!activity.dataLoaded) {}
		
		if (updateDates)
		{
			Calendar begin = Utils.parseDate(activity.beginButton.getText().toString());
			Calendar end = Utils.parseDate(activity.endButton.getText().toString());
			// When the begin date is after the end date, the two are swapped and both buttons are
			// rewritten, so the screen and the query agree.
			if (begin.compareTo(end) == 1)
			{
				Calendar swap = begin;
				begin = end;
				end = swap;
				activity.endButton.setText(Utils.formatDate(end));
				activity.beginButton.setText(Utils.formatDate(begin));
			}
			// The times are widened to whole days, with begin at 00:00:00 and end at 23:59:59, so
			// BETWEEN includes every request on both end dates.
			begin.set(Calendar.HOUR_OF_DAY, 0);
			begin.set(Calendar.MINUTE, 0);
			begin.set(Calendar.SECOND, 0);
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);
			activity.beginDate = Utils.formatDbDate(begin);
			activity.endDate = Utils.formatDbDate(end);
		}
		
		activity.reportTask = new LoadReportTask(activity, activity);
		activity.reportTask.execute(new Boolean[] {updateDates});
	}
	
	static void selectClient(SalesReportActivity activity)
	{
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		// The first choice is the all-zero id, which loadData treats as no customer filter.
		ids.add("00000000-0000-0000-0000-000000000000");
		names.add("Все");
		
		DatabaseHelper helper = new DatabaseHelper(activity);
		helper.open();
		int selected;
		try
		{
			Cursor cursor = helper.db.query("customers", new String[] {"id_customer", "name"},
					null, null, null, null, "name_lower");
			selected = 0;
			int index = 0;
			while (cursor.moveToNext())
			{
				String id = cursor.getString(0);
				ids.add(id);
				names.add(cursor.getString(1));
				// the first entry is "all customers"
				selected = id.equals(activity.customerId) ? index + 1 : selected;
				// Because of that first entry, the customer at cursor position index sits at
				// choice index + 1. If no customer matches customerId, selected stays 0 and the
				// first entry is checked.
				index++;
			}
			cursor.close();
		}
		finally
		{
			helper.close();
		}
		
		if (names.size() == 0)
		{
			Toast.makeText(activity, "Список клиентов пуст!", Toast.LENGTH_SHORT).show();
		}
		else
		{
			names.trimToSize();
			CharSequence[] choices = names.toArray(new String[names.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Клиенты");
			builder.setSingleChoiceItems(choices, selected, new ClientSelectListener(activity, ids));
			builder.create().show();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		if (reportTask != null)
			reportTask.cancel(true);
		
		super.onBackPressed();
	}
	
	/**
	 * refreshReport spins until this is true, and loadData sets it true when it ends; volatile
	 * makes a write on one thread visible to another.
	 */
	volatile boolean dataLoaded = true;
	/**
	 * Polled inside both of loadData's loops so a running load can stop early.
	 */
	volatile boolean cancelRequested = false;
	
	@Override
	protected void onCreate(Bundle aSavedInstanceState)
	{		
		super.onCreate(aSavedInstanceState);
		
		setContentView(R.layout.salesreport_view);
		
		customerId = this.getIntent().getStringExtra("id_customer");
		addressId = this.getIntent().getStringExtra("id_address");

		beginButton = (Button) this.findViewById(R.id.buttBegin);
		endButton = (Button) this.findViewById(R.id.buttEnd);
		clientButton = (ImageButton) this.findViewById(R.id.ibSelectClient);
		itemsView = (ListView) this.findViewById(R.id.lvSalesItems);
		
		beginButton.setOnClickListener(new BeginButtonListener(this));
		endButton.setOnClickListener(new EndButtonListener(this));
		clientButton.setOnClickListener(new ClientButtonListener(this));
		
		// endDate and the end button are set from the current moment before the same Calendar
		// object is moved to midnight on the first of the month. As a result the end keeps today's
		// date and time, while begin gets the start of the month.
		Calendar end = Calendar.getInstance();
		endDate = Utils.formatDbDate(end);
		endButton.setText(Utils.formatDate(end));
		
		Calendar begin = end;
		begin.set(Calendar.DAY_OF_MONTH, 1);
		begin.set(Calendar.HOUR_OF_DAY, 0);
		begin.set(Calendar.MINUTE, 0);
		begin.set(Calendar.SECOND, 0);
		beginDate = Utils.formatDbDate(begin);
		beginButton.setText(Utils.formatDate(begin));
		
		try
		{
			AClientApp clientApp = (AClientApp) getApplication();
			oldDatePicker = clientApp.getBooleanPreference("prefOldDatePicker");
			// If a preference cannot be read, the exception is logged and the defaults above stay.
			decimalFormat = Utils.getDecimalFormat(clientApp.getIntPreference("prefDecimalCount", 2));
		}
		catch (Exception e)
		{
			Log.v("SalesReportActivity", e.getMessage());
		}

		// The first load passes false because the range strings were just set above.
		reportTask = new LoadReportTask(this,this);
		reportTask.execute(new Boolean[] {false});
	}

	@Override
	protected void onDestroy()
	{
		if (reportTask != null)
			reportTask.cancel(true);
		
		super.onDestroy();
	}
}
