/*
 * Shows request totals for the current day, week, month, quarter and year, each as count, sum and
 * weight, once for all requests in the range and once for the subset that passes a status filter.
 * onCreate reads the decimal-places preference and binds the thirty text views. onStart then
 * builds each period's begin and end Calendar in turn and calls loadTotals, which overwrites the
 * six shared total fields. Because those fields are shared, each period's views must be filled
 * right after its own loadTotals call and before the next range is loaded. The figures are
 * recomputed every time onStart runs.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class StatisticsActivity extends Activity {

	/**
	 * Each period has two rows of three views: count, sum and weight of all requests in the range,
	 * then the same three for accepted requests.
	 */
	TextView reqADayText, sumADayText, weightADayText,
			 accADayText, accSumADayText, accWeightADayText,
			 reqAWeekText, sumAWeekText, weightAWeekText,
			 accAWeekText, accSumAWeekText, accWeightAWeekText,
			 reqAMonthText, sumAMonthText, weightAMonthText,
			 accAMonthText, accSumAMonthText, accWeightAMonthText,
			 reqAQuarterText, sumAQuarterText, weightAQuarterText,
			 accAQuarterText, accSumAQuarterText, accWeightAQuarterText,
			 reqAYearText, sumAYearText, weightAYearText,	
			 accAYearText, accSumAYearText, accWeightAYearText;
	
	/**
	 * Results of the latest loadTotals call; if that call throws, the values from the previous
	 * call stay in place and are shown again.
	 */
	int totalCount = 0;
	double totalSum = 0d, totalWeight = 0d;
	int acceptedCount = 0;
	double acceptedSum = 0d, acceptedWeight = 0d;
	
	/**
	 * These defaults hold only until onCreate replaces them from the prefDecimalCount preference.
	 */
	int decimalPlaces = 2;
	String numberFormat = "%2.2f";
	
	/**
	 * Opens its own helper on each call and closes it in finally, so it can be called once per
	 * period. Both bounds are inclusive and are inserted as formatted text literals, so they are
	 * compared with stored req_datetime values in whatever form AppUtils.formatDateTime produces.
	 */
	private void loadTotals(Calendar beginDate, Calendar endDate) {
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		
		dbHelper.open();
		
		String totalsSQL;
		String condition;
		// общая сумма
		condition = " where (requests.req_datetime >= '" + AppUtils.formatDateTime(beginDate) + "'" + 
					" and requests.req_datetime <= '" + AppUtils.formatDateTime(endDate) + "')";
		totalsSQL = "select count(*), sum(requests.req_sum), sum(requests.req_weight), "+
					  "sum(requests.req_positions), sum(requests.req_count) from requests " + condition;
		
		try {
			Cursor cursor = dbHelper.db.rawQuery(totalsSQL, null);
			if(cursor.moveToFirst()) {
				totalCount = cursor.getInt(0);
				totalSum = cursor.getDouble(1);
				totalWeight = cursor.getDouble(2);
			}
			cursor.close();
			
			// выполненные заявки
			condition = condition + " AND (requests.status = '(Отправлен)'" + 
										   " OR requests.status NOT IN ('(В работе)', '(На отправку)'))";
			// The accepted filter is appended with AND to the date condition, so accepted rows are
			// always a subset of the period's rows. A row counts as accepted when its status is
			// neither of the two in-progress values; a NULL status makes NOT IN yield NULL, so
			// such rows are excluded.
			totalsSQL = "select count(*), sum(requests.req_sum), sum(requests.req_weight), "+
					  	"sum(requests.req_positions), sum(requests.req_count) from requests " + condition;
			
			cursor = dbHelper.db.rawQuery(totalsSQL, null);
			if(cursor.moveToFirst()) {
				acceptedCount = cursor.getInt(0);
				acceptedSum = cursor.getDouble(1);
				acceptedWeight = cursor.getDouble(2);
			}
			cursor.close();
			
			
		}
		catch(Exception ex) {
			// The error is only logged, so onStart still fills the views, with whatever the fields
			// held before.
			AppUtils.log("getTotals(): " + ex.getMessage());
			ex.printStackTrace();	
		}
		finally {
			dbHelper.close();
		}
	}
	
	/**
	 * onStart calls setText on every one of these views without checks, so each id must exist in
	 * manager_stats.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.manager_stats);

		AClientApp app = (AClientApp) getApplication();
		// 2 is the fallback passed to getIntPreference; AppUtils.getNumberFormat turns the count
		// into the pattern later given to String.format.
		decimalPlaces = app.getIntPreference("prefDecimalCount" , 2);
		numberFormat = AppUtils.getNumberFormat(decimalPlaces);

		reqADayText = (TextView) findViewById(R.id.tvReqADay);
		sumADayText = (TextView) findViewById(R.id.tvSumADay);
		weightADayText = (TextView) findViewById(R.id.tvWeightADay);

		accADayText = (TextView) findViewById(R.id.tvAccADay);
		accSumADayText = (TextView) findViewById(R.id.tvAccSumADay);
		accWeightADayText = (TextView) findViewById(R.id.tvAccWeightADay);
		
		
		reqAWeekText = (TextView) findViewById(R.id.tvReqAWeek);
		sumAWeekText = (TextView) findViewById(R.id.tvSumAWeek);
		weightAWeekText = (TextView) findViewById(R.id.tvWeightAWeek);

		accAWeekText = (TextView) findViewById(R.id.tvAccAWeek);
		accSumAWeekText = (TextView) findViewById(R.id.tvAccSumAWeek);
		accWeightAWeekText = (TextView) findViewById(R.id.tvAccWeightAWeek);
		
		
		reqAMonthText = (TextView) findViewById(R.id.tvReqAMonth);
		sumAMonthText = (TextView) findViewById(R.id.tvSumAMonth);
		weightAMonthText = (TextView) findViewById(R.id.tvWeightAMonth);

		accAMonthText = (TextView) findViewById(R.id.tvAccAMonth);
		accSumAMonthText = (TextView) findViewById(R.id.tvAccSumAMonth);
		accWeightAMonthText = (TextView) findViewById(R.id.tvAccWeightAMonth);
		
		
		reqAQuarterText = (TextView) findViewById(R.id.tvReqAQuater);
		sumAQuarterText = (TextView) findViewById(R.id.tvSumAQuater);
		weightAQuarterText = (TextView) findViewById(R.id.tvWeightAQuater);

		accAQuarterText = (TextView) findViewById(R.id.tvAccAQuater);
		accSumAQuarterText = (TextView) findViewById(R.id.tvAccSumAQuater);
		accWeightAQuarterText = (TextView) findViewById(R.id.tvAccWeightAQuater);
		
		
		reqAYearText = (TextView) findViewById(R.id.tvReqAYear);
		sumAYearText = (TextView) findViewById(R.id.tvSumAYear);
		weightAYearText = (TextView) findViewById(R.id.tvWeightAYear);

		accAYearText = (TextView) findViewById(R.id.tvAccAYear);
		accSumAYearText = (TextView) findViewById(R.id.tvAccSumAYear);
		accWeightAYearText = (TextView) findViewById(R.id.tvAccWeightAYear);
	}

	/**
	 * The day range runs from today 00:00:00 to 23:59:59; the four wider ranges follow in order,
	 * each reusing or rebuilding the two Calendars.
	 */
	@Override
	public void onStart() {
		super.onStart();

		Calendar beginDate = Calendar.getInstance();
		Calendar endDate;
		
		beginDate.set(Calendar.HOUR_OF_DAY, 0);
		beginDate.set(Calendar.MINUTE, 0);
		beginDate.set(Calendar.SECOND, 0);
		
		endDate = Calendar.getInstance();
		endDate.set(Calendar.HOUR_OF_DAY, 23);
		endDate.set(Calendar.MINUTE, 59);
		endDate.set(Calendar.SECOND, 59);
		
		loadTotals(beginDate, endDate);
		// за день
		reqADayText.setText(String.valueOf(totalCount));
		// Locale.US keeps a dot as the decimal separator whatever the device locale is.
		sumADayText.setText(String.format(Locale.US, numberFormat, totalSum));
		weightADayText.setText(String.format(Locale.US, numberFormat, totalWeight));
		
		accADayText.setText(String.valueOf(acceptedCount));
		accSumADayText.setText(String.format(Locale.US, numberFormat, acceptedSum));
		accWeightADayText.setText(String.format(Locale.US, numberFormat, acceptedWeight));
		
		
		// When today is in late December but already counts as week 1, that week belongs to the
		// next year, so the year is incremented. Without this, the clear-and-set below would
		// resolve week 1 of the current year, about a year back.
		int weekNum = beginDate.get(Calendar.WEEK_OF_YEAR);
		int year = beginDate.get(Calendar.YEAR);
		if (weekNum == 1 && beginDate.get(Calendar.MONTH) == Calendar.DECEMBER) {
			year++;
		}
		// After clear, setting only WEEK_OF_YEAR and YEAR makes Calendar resolve to the first day
		// of that week, by the default locale's first day of week, at midnight.
		beginDate.clear();
		beginDate.set(Calendar.WEEK_OF_YEAR, weekNum);
		beginDate.set(Calendar.YEAR, year);
		endDate.clear();
		endDate.set(Calendar.WEEK_OF_YEAR, weekNum);
		endDate.set(Calendar.YEAR, year);
		// Reading DAY_OF_YEAR forces the week to resolve, and adding 6 gives its last day.
		// Leniency rolls past the year end: day 362 plus 6 in a 365-day year becomes day 3 of the
		// next year.
		endDate.set(Calendar.DAY_OF_YEAR, endDate.get(Calendar.DAY_OF_YEAR) + 6);
		endDate.set(Calendar.HOUR_OF_DAY, 23);
		endDate.set(Calendar.MINUTE, 59);
		endDate.set(Calendar.SECOND, 59);
		
		
		loadTotals(beginDate, endDate);
		
		// за неделю
		reqAWeekText.setText(String.valueOf(totalCount));
		sumAWeekText.setText(String.format(Locale.US, numberFormat, totalSum));
		weightAWeekText.setText(String.format(Locale.US, numberFormat, totalWeight));
		
		accAWeekText.setText(String.valueOf(acceptedCount));
		accSumAWeekText.setText(String.format(Locale.US, numberFormat, acceptedSum));
		accWeightAWeekText.setText(String.format(Locale.US, numberFormat, acceptedWeight));
		
		
		// The month range runs from the first day at 00:00:00 to the last day of the month; the
		// end keeps the current time of day.
		beginDate = Calendar.getInstance();
		beginDate.set(Calendar.DAY_OF_MONTH, beginDate.getActualMinimum(Calendar.DAY_OF_MONTH));
		beginDate.set(Calendar.HOUR_OF_DAY, 0);
		beginDate.set(Calendar.MINUTE, 0);
		beginDate.set(Calendar.SECOND, 0);
		endDate = Calendar.getInstance();
		endDate.set(Calendar.DAY_OF_MONTH, endDate.getActualMaximum(Calendar.DAY_OF_MONTH));
		
		loadTotals(beginDate, endDate);
		
		// за месяц
		reqAMonthText.setText(String.valueOf(totalCount));
		sumAMonthText.setText(String.format(Locale.US, numberFormat, totalSum));
		weightAMonthText.setText(String.format(Locale.US, numberFormat, totalWeight));
		
		accAMonthText.setText(String.valueOf(acceptedCount));
		accSumAMonthText.setText(String.format(Locale.US, numberFormat, acceptedSum));
		accWeightAMonthText.setText(String.format(Locale.US, numberFormat, acceptedWeight));
		
		beginDate = Calendar.getInstance();
		// The quarter comes from the zero-based month: MONTH 7 gives 7/3+1 = 3, start month
		// (3-1)*3 = 6 and end month 6+2 = 8, so July to September.
		int quarter = beginDate.get(Calendar.MONTH) / 3 + 1;
		beginDate.set(Calendar.MONTH, (quarter - 1)*3);
		beginDate.set(Calendar.HOUR_OF_DAY, 0);
		beginDate.set(Calendar.MINUTE, 0);
		beginDate.set(Calendar.SECOND, 0);
		// сбрасываем день, чтобы смена месяца не перешла на следующий месяц
		endDate.set(Calendar.DAY_OF_MONTH, 1);
		// endDate is still the instance from the month range, so its time of day stays the current
		// time; only its day and month change here.
		endDate.set(Calendar.MONTH, beginDate.get(Calendar.MONTH) + 2);
		
		beginDate.set(Calendar.DAY_OF_MONTH, beginDate.getActualMinimum(Calendar.DAY_OF_MONTH));
		// The end date becomes the last day of the end month, for example 30 for September.
		endDate.set(Calendar.DAY_OF_MONTH, endDate.getActualMaximum(Calendar.DAY_OF_MONTH));
		
		loadTotals(beginDate, endDate);
		
		// за квартал
		reqAQuarterText.setText(String.valueOf(totalCount));
		sumAQuarterText.setText(String.format(Locale.US, numberFormat, totalSum));
		weightAQuarterText.setText(String.format(Locale.US, numberFormat, totalWeight));
		
		accAQuarterText.setText(String.valueOf(acceptedCount));
		accSumAQuarterText.setText(String.format(Locale.US, numberFormat, acceptedSum));
		accWeightAQuarterText.setText(String.format(Locale.US, numberFormat, acceptedWeight));
		
		
		beginDate = Calendar.getInstance();
		// The year range starts on January 1 at 00:00:00 and ends in December.
		beginDate.set(Calendar.MONTH, 0);
		beginDate.set(Calendar.HOUR_OF_DAY, 0);
		beginDate.set(Calendar.MINUTE, 0);
		beginDate.set(Calendar.SECOND, 0);
		beginDate.set(Calendar.DAY_OF_MONTH, beginDate.getActualMinimum(Calendar.DAY_OF_MONTH));
		
		endDate = Calendar.getInstance();
		endDate.set(Calendar.MONTH, 11);
		// The end day takes beginDate's maximum, January's 31, which matches December's 31.
		endDate.set(Calendar.DAY_OF_MONTH, beginDate.getActualMaximum(Calendar.DAY_OF_MONTH));
		
		
		loadTotals(beginDate, endDate);
		
		// за год
		reqAYearText.setText(String.valueOf(totalCount));
		sumAYearText.setText(String.format(Locale.US, numberFormat, totalSum));
		weightAYearText.setText(String.format(Locale.US, numberFormat, totalWeight));
		
		accAYearText.setText(String.valueOf(acceptedCount));
		accSumAYearText.setText(String.format(Locale.US, numberFormat, acceptedSum));
		accWeightAYearText.setText(String.format(Locale.US, numberFormat, acceptedWeight));
		
		
	}

}
