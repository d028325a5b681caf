/*
 * Shows request statistics for the current day, week, month, quarter and year. On every start,
 * onStart builds each period's begin and end Calendar in turn and calls getTotals. getTotals runs
 * two aggregate queries over the requests table and stores the results in shared fields, which are
 * then copied into that period's six text views. Every getTotals call overwrites the same fields,
 * so each period's views must be filled before the next call. Sums and weights use the decimal
 * pattern read from preferences in onCreate.
 */
package com.gartedex.aclient.reports;

import com.crashlytics.android.Crashlytics;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.gartedex.aclient.AbstractActivity;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.R;

import java.util.Calendar;
import java.util.Locale;

public class StatisticsActivity extends AbstractActivity
{
	/**
	 * Each period has one view per figure: request count, sum and weight over all requests, plus
	 * the same three (the Acc views) for the status-filtered subset.
	 */
	TextView tvReqADay, tvSumADay,tvWeightADay,tvReqAWeek,tvSumAWeek,tvWeightAWeek,
		tvReqAMonth,tvSumAMonth,tvWeightAMonth,tvReqAQuater,tvSumAQuater,tvWeightAQuater,
		tvReqAYear,tvSumAYear,tvWeightAYear,tvAccADay,tvAccAWeek,tvAccAMonth,tvAccAYear,tvAccAQuater,tvAccSumADay,tvAccSumAWeek,tvAccSumAMonth,
		tvAccSumAQuater,tvAccSumAYear,tvAccWeightADay,tvAccWeightAWeek,tvAccWeightAMonth,tvAccWeightAQuater,tvAccWeightAYear;
	/**
	 * These are the results of the latest getTotals call. They are assigned, not added to, so they
	 * hold one period at a time rather than running totals.
	 */
	int requestCount = 0, accCount = 0;
	double sumtotal = 0, weightTotal = 0, accSumTotal = 0, accWeightTotal = 0;
	/**
	 * Format for sums and weights; this literal applies only until onCreate replaces it.
	 */
	String decFmt = "%2.2f";
	
    /**
     * Fills the result fields for requests whose req_datetime lies between dateBegin and dateEnd,
     * both ends inclusive. The second query adds a status condition to the same range, so its
     * count never exceeds the first.
     */
    private void getTotals(Calendar dateBegin, Calendar dateEnd) {
		// A new helper is made on each call and closed in the finally block.
		BaseDatabase db = new DatabaseHelper(this);
		
		// Locking on DatabaseHelper.class serialises this open, query and close sequence with
		// other code that locks the same class object.
		synchronized (DatabaseHelper.class) {
			// Both bounds are formatted by AppUtils.formatDate and compared with the stored values
			// as text inside the SQL.
			String filter = " where (requests.req_datetime >= '" + AppUtils.formatDate(dateBegin) +
				"' and requests.req_datetime <= '" + AppUtils.formatDate(dateEnd) + "')";
			String s = "select count(*), sum(requests.req_sum), sum(requests.req_weight), sum(requests.req_positions), sum(requests.req_count) from requests " + filter;

			try	{
				db.openDefault();
				Cursor cursor = db.database.rawQuery(s, null);
				// An aggregate query without GROUP BY returns exactly one row, so this branch is
				// expected to run; otherwise the fields keep the previous period's values.
				if (cursor.moveToFirst())
				{
					requestCount = cursor.getInt(0);
					// getDouble reads the sums at full double precision.
					sumtotal = cursor.getDouble(1);
					weightTotal = cursor.getDouble(2);
				}
				cursor.close();

				// Appending keeps the date range and adds the status test. A NULL status makes
				// both comparisons not true, so such rows are left out of the second query.
				filter += " AND (requests.status = '(Отправлен)' OR requests.status NOT IN ('(В работе)', '(На отправку)'))";
				String ss = "select count(*), sum(requests.req_sum), sum(requests.req_weight), sum(requests.req_positions), sum(requests.req_count) from requests " + filter;
				cursor = db.database.rawQuery(ss, null);
				if (cursor.moveToFirst())
				{
					accCount = cursor.getInt(0);
					accSumTotal = cursor.getDouble(1);
					accWeightTotal = cursor.getDouble(2);
				}
				cursor.close();

			} catch (Exception e) {
				// On any failure the error goes to Crashlytics and the app log. The fields are
				// left as they were, or half updated if only the first query succeeded.
				Crashlytics.logException(e);
				AppUtils.logError("getTotals(): " + e.getMessage());
				e.printStackTrace();
			} finally {
				// Closing in finally releases the database even when a query throws.
				db.close();
			}
		}
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_stats);
		
		AppPreferences preferences = AppPreferences.from(this);
		// The pattern is built by AppPreferences from the prefDecimalCount setting, with 2 passed
		// as its default.
		decFmt = preferences.getFormatPattern("prefDecimalCount", 2);
	
		// Every view is looked up once here; onStart only writes to them, and the lifecycle runs
		// it after onCreate.
		tvReqADay = (TextView) findViewById(R.id.tvReqADay);
		tvSumADay = (TextView) findViewById(R.id.tvSumADay);
		tvWeightADay = (TextView) findViewById(R.id.tvWeightADay);
		tvAccADay = (TextView) findViewById(R.id.tvAccADay);
		tvAccSumADay = (TextView) findViewById(R.id.tvAccSumADay);
		tvAccWeightADay = (TextView) findViewById(R.id.tvAccWeightADay);
		
		tvReqAWeek = (TextView) findViewById(R.id.tvReqAWeek);
		tvSumAWeek = (TextView) findViewById(R.id.tvSumAWeek);
		tvWeightAWeek = (TextView) findViewById(R.id.tvWeightAWeek);
		tvAccAWeek = (TextView) findViewById(R.id.tvAccAWeek);
		tvAccSumAWeek = (TextView) findViewById(R.id.tvAccSumAWeek);
		tvAccWeightAWeek = (TextView) findViewById(R.id.tvAccWeightAWeek);
		
		tvReqAMonth = (TextView) findViewById(R.id.tvReqAMonth);
		tvSumAMonth = (TextView) findViewById(R.id.tvSumAMonth);
		tvWeightAMonth = (TextView) findViewById(R.id.tvWeightAMonth);
		tvAccAMonth = (TextView) findViewById(R.id.tvAccAMonth);
		tvAccSumAMonth = (TextView) findViewById(R.id.tvAccSumAMonth);
		tvAccWeightAMonth = (TextView) findViewById(R.id.tvAccWeightAMonth);
		
		tvReqAQuater = (TextView) findViewById(R.id.tvReqAQuater);
		tvSumAQuater = (TextView) findViewById(R.id.tvSumAQuater);
		tvWeightAQuater = (TextView) findViewById(R.id.tvWeightAQuater);
		tvAccAQuater = (TextView) findViewById(R.id.tvAccAQuater);
		tvAccSumAQuater = (TextView) findViewById(R.id.tvAccSumAQuater);
		tvAccWeightAQuater = (TextView) findViewById(R.id.tvAccWeightAQuater);
			
		tvReqAYear = (TextView) findViewById(R.id.tvReqAYear);
		tvSumAYear = (TextView) findViewById(R.id.tvSumAYear);
		tvWeightAYear = (TextView) findViewById(R.id.tvWeightAYear);
		tvAccAYear = (TextView) findViewById(R.id.tvAccAYear);
		tvAccSumAYear = (TextView) findViewById(R.id.tvAccSumAYear);
		tvAccWeightAYear = (TextView) findViewById(R.id.tvAccWeightAYear);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// getActionBar can return null, for example under a theme without an action bar, so the
		// title and up arrow are set only when one exists.
		if (getActionBar() != null)
		{
			getActionBar().setTitle("Статистика заявок");
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The up arrow enabled in onCreateOptionsMenu closes this screen.
			case android.R.id.home:
			{
				finish();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Today's range runs from 00:00:00 to 23:59:59 of the current date. It is rebuilt on every
		// start, so returning to the screen shows fresh figures.
		Calendar dateBegin = Calendar.getInstance();
		dateBegin.set(Calendar.HOUR_OF_DAY, 0);
		dateBegin.set(Calendar.MINUTE,0);
		dateBegin.set(Calendar.SECOND,0);
		
		Calendar dateEnd = Calendar.getInstance();
		dateEnd.set(Calendar.HOUR_OF_DAY, 23);
		dateEnd.set(Calendar.MINUTE,59);
		dateEnd.set(Calendar.SECOND,59);
		
		getTotals(dateBegin, dateEnd);
		
        // Counts print as plain integers. Sums and weights go through decFmt with Locale.US, so
        // the decimal separator is always a dot.
        tvReqADay.setText(String.valueOf(requestCount));
        tvSumADay.setText(String.format(Locale.US, decFmt, sumtotal));
        tvWeightADay.setText(String.format(Locale.US, decFmt, weightTotal));
        tvAccADay.setText(String.valueOf(accCount));
        tvAccSumADay.setText(String.format(Locale.US, decFmt, accSumTotal));
        tvAccWeightADay.setText(String.format(Locale.US, decFmt, accWeightTotal));
		
		// Week and year are read before dateBegin is cleared, because clear() wipes every field.
		int week = dateBegin.get(Calendar.WEEK_OF_YEAR);
		int year = dateBegin.get(Calendar.YEAR);
		// Late December days can already belong to week 1 of the next year, and early January
		// days to the last week of the previous one.
		if (week == 1 && dateBegin.get(Calendar.MONTH) == Calendar.DECEMBER) year++;
		if (week > 50 && dateBegin.get(Calendar.MONTH) == Calendar.JANUARY) year--;

		// With all fields cleared, setting WEEK_OF_YEAR and YEAR resolves to the first day of that
		// week at 00:00. Which day that is depends on the calendar's locale-dependent first day of
		// week.
		dateBegin.clear();
		dateBegin.set(Calendar.WEEK_OF_YEAR, week);
		dateBegin.set(Calendar.YEAR, year);

		dateEnd.clear();
		dateEnd.set(Calendar.WEEK_OF_YEAR, week);
		dateEnd.set(Calendar.YEAR, year);			
		// Reading DAY_OF_YEAR forces the week date to be computed, and adding 6 gives the week's
		// last day. For example, day 100 gives 106; in a 365-day year, day 362 gives 368, which
		// the default lenient calendar rolls to January 3 of the next year.
		dateEnd.set(Calendar.DAY_OF_YEAR, dateEnd.get(Calendar.DAY_OF_YEAR) + 6);
		dateEnd.set(Calendar.HOUR_OF_DAY, 23);
		dateEnd.set(Calendar.MINUTE, 59);

		getTotals(dateBegin,dateEnd);
		tvReqAWeek.setText(String.valueOf(requestCount));
		tvSumAWeek.setText(String.format(Locale.US, decFmt, sumtotal));
		tvWeightAWeek.setText(String.format(Locale.US, decFmt, weightTotal));
		tvAccAWeek.setText(String.valueOf(accCount));
		tvAccSumAWeek.setText(String.format(Locale.US, decFmt, accSumTotal));
		tvAccWeightAWeek.setText(String.format(Locale.US, decFmt, accWeightTotal));

		// The month range runs from the 1st at 00:00 to the last day given by getActualMaximum,
		// for example 30 in April.
		dateBegin = Calendar.getInstance();
		dateBegin.set(Calendar.DAY_OF_MONTH, dateBegin.getActualMinimum(Calendar.DAY_OF_MONTH));
		dateBegin.set(Calendar.HOUR_OF_DAY, 0);
		dateBegin.set(Calendar.MINUTE, 0);
		
		dateEnd = Calendar.getInstance();
		dateEnd.set(Calendar.DAY_OF_MONTH, dateEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
		
		getTotals(dateBegin,dateEnd);
		tvReqAMonth.setText(String.valueOf(requestCount));
		tvSumAMonth.setText(String.format(Locale.US, decFmt, sumtotal));
		tvWeightAMonth.setText(String.format(Locale.US, decFmt, weightTotal));
		tvAccAMonth.setText(String.valueOf(accCount));
		tvAccSumAMonth.setText(String.format(Locale.US, decFmt, accSumTotal));
		tvAccWeightAMonth.setText(String.format(Locale.US, decFmt, accWeightTotal));
		
		dateBegin = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so August is 7: 7 / 3 = 2, and (2 + 1 - 1) * 3 = 6, which
		// is July.
		int month = dateBegin.get(Calendar.MONTH);
		// first month of the current quarter
		month = ((month / 3) + 1 - 1) * 3;

		dateBegin.set(Calendar.MONTH, month);

		// reset the day so that moving to a shorter month does not roll over into the next one
		dateEnd.set(Calendar.DAY_OF_MONTH, 1);
		// dateEnd still holds the month-range Calendar. Its month becomes the quarter's third, for
		// example 6 + 2 = 8, September, and getActualMaximum below then gives that month's last
		// day, 30.
		dateEnd.set(Calendar.MONTH, dateBegin.get(Calendar.MONTH) + 2);
		dateBegin.set(Calendar.DAY_OF_MONTH, dateBegin.getActualMinimum(Calendar.DAY_OF_MONTH));
		dateBegin.set(Calendar.HOUR_OF_DAY, 0);
		dateBegin.set(Calendar.MINUTE, 0);
		dateEnd.set(Calendar.DAY_OF_MONTH, dateEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
		
		getTotals(dateBegin, dateEnd);
		tvReqAQuater.setText(String.valueOf(requestCount));
		tvSumAQuater.setText(String.format(Locale.US, decFmt, sumtotal));
		tvWeightAQuater.setText(String.format(Locale.US, decFmt, weightTotal));
		tvAccAQuater.setText(String.valueOf(accCount));
		tvAccSumAQuater.setText(String.format(Locale.US, decFmt, accSumTotal));
		tvAccWeightAQuater.setText(String.format(Locale.US, decFmt, accWeightTotal));
		
		dateBegin = Calendar.getInstance();
		// The year range starts on January 1 at 00:00 of the current year.
		dateBegin.set(Calendar.MONTH, 0);
		dateBegin.set(Calendar.DAY_OF_MONTH, dateBegin.getActualMinimum(Calendar.DAY_OF_MONTH));
		dateBegin.set(Calendar.HOUR_OF_DAY, 0);
		dateBegin.set(Calendar.MINUTE, 0);
		
		dateEnd = Calendar.getInstance();
		dateEnd.set(Calendar.MONTH, 11);
		// The end day is taken from dateBegin, which is in January; its 31 days equal December's,
		// so dateEnd lands on December 31.
		dateEnd.set(Calendar.DAY_OF_MONTH, dateBegin.getActualMaximum(Calendar.DAY_OF_MONTH));
		
		getTotals(dateBegin, dateEnd);
		tvReqAYear.setText(String.valueOf(requestCount));
		tvSumAYear.setText(String.format(Locale.US, decFmt, sumtotal));
		tvWeightAYear.setText(String.format(Locale.US, decFmt, weightTotal));
		tvAccAYear.setText(String.valueOf(accCount));
		tvAccSumAYear.setText(String.format(Locale.US, decFmt, accSumTotal));
		tvAccWeightAYear.setText(String.format(Locale.US, decFmt, accWeightTotal));
	}
}
