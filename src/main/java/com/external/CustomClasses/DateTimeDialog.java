/*
 * Dialog builder for editing a Calendar's date, its time, or both; tab buttons switch a
 * ViewSwitcher between a date picker and a time picker. Each picker change is written into the
 * given calendar at once, and minutes snap to steps of five. Ok hands that same calendar object to
 * the listener.
 */
package com.external.CustomClasses;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.gartedex.aclient.R;

import java.util.Calendar;

@SuppressWarnings("WeakerAccess")
public class DateTimeDialog extends AlertDialog.Builder implements View.OnClickListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener, DialogInterface.OnClickListener {
	/**
	 * Bit flags: 1 shows the date picker and 2 the time picker; the constructor turns 0 into 3,
	 * meaning both.
	 */
	private int mode;
	private ViewSwitcher switcher;
	private View dateTab,timeTab;

	private DateTimeSetListener listener;
	private Calendar calendar;
	/**
	 * Guards onTimeChanged against re-entry, since setting the picker's hour and minute there
	 * fires the listener again.
	 */
	boolean updating=false;

	public DateTimeDialog(Context context, DateTimeSetListener listener, Calendar calendar, int mode){
		super(context);

		this.mode= (mode==0) ? 3 : mode;
		this.listener=listener;
		this.calendar=calendar;

		View v = LayoutInflater.from(context).inflate(R.layout.datetimepicker_dialog,null);
		super.setView(v);

		super.setTitle(!this.hasDate() ? "Изменение времени" : "Изменение даты");

		super.setPositiveButton("Ок",this);
		super.setNegativeButton("Отмена",null);
		dateTab = v.findViewById(R.id.btnToDate);
		timeTab= v.findViewById(R.id.btnToTime);
		switcher = (ViewSwitcher) v.findViewById(R.id.vsPicker);

		DatePicker datePicker;
		TimePicker datePicker2;
		// The date picker is added first, so with both pickers the switcher holds date at index 0
		// and time at 1, which is what showPrevious and showNext in onClick rely on.
		if (this.hasDate()){
			datePicker = new DatePicker(context);
			datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
			switcher.addView(datePicker);
		}

		if (this.hasTime()){
			datePicker2 = new TimePicker(context);
			datePicker2.setIs24HourView(true);
			datePicker2.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			datePicker2.setCurrentMinute(calendar.get(Calendar.MINUTE));
			datePicker2.setOnTimeChangedListener(this);
			switcher.addView(datePicker2);
		}


		dateTab.setOnClickListener(this);
		timeTab.setOnClickListener(this);
		dateTab.setSelected(true);
		dateTab.setEnabled(false);



		// Tabs appear only when both pickers exist; with a single picker there is nothing to
		// switch.
		dateTab.setVisibility(this.hasDate() && this.hasTime() ? View.VISIBLE : View.GONE);
		timeTab.setVisibility(this.hasDate() && this.hasTime() ? View.VISIBLE : View.GONE);

	}

	private boolean hasDate() {
		return (this.mode & 0x01)==1;
	}

	private boolean hasTime() {
		return (this.mode & 0x02)==2;
	}


	/**
	 * Passes the calendar the pickers have been updating in place, which is the caller's own
	 * object.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (this.listener !=null) {
			this.listener.onDateTimeSet(DateTimeDialog.this,this.calendar);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()){
			case R.id.btnToDate:
				v.setEnabled(false);
				v.setSelected(true);
				this.timeTab.setSelected(false);
				this.timeTab.setEnabled(true);

				this.switcher.showPrevious();
				break;
			case R.id.btnToTime:
				v.setEnabled(false);
				v.setSelected(true);
				this.dateTab.setSelected(false);
				this.dateTab.setEnabled(true);
				this.switcher.showNext();
				break;
		}

	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

		// Takes the new day and keeps the stored hour and minute.
		this.calendar.set(year,monthOfYear,dayOfMonth,this.calendar.get(Calendar.HOUR_OF_DAY), this.calendar.get(Calendar.MINUTE));

	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		if (updating) {
			return;
		}
		updating=true;
		int min=minute;
		int nextMinute= this.calendar.get(Calendar.MINUTE);
		// округляем минуты до 5 в сторону изменения
		if ((nextMinute < min) && min < 59) {
			min=(int) Math.ceil(((double)min)/5d)* 5;
		} else {
			min=(int) Math.floor(((double)min)/5d)* 5;
		}

		int hour = hourOfDay;
		// Rounding up can reach 60, e.g. 23:56 becomes 00:00; only the hour wraps and the day
		// stays the same.
		if (min == 60) {
			min=0;
			hour = (hour + 1) % 24;
		}

		this.calendar.set(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH), this.calendar.get(Calendar.DAY_OF_MONTH), hour,min);

		view.setCurrentHour(hour);
		view.setCurrentMinute(min);
		updating=false;
	}




}
