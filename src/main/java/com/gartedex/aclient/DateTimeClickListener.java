/*
 * Opens a date-time picker seeded from the owning task's date when clicked. owner.oldDatePicker
 * chooses between a TitledDateSlider with a TaskDateListener and a DateTimeDialog with a
 * DateChangeListener; both listeners are built around this click listener.
 */
package com.gartedex.aclient;

import android.view.View;

import com.external.CustomClasses.DateTimeDialog;

import java.util.Calendar;

class DateTimeClickListener implements View.OnClickListener {

	final TaskActivity owner;
	
	DateTimeClickListener(TaskActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		
		Calendar calendar = AppUtils.parseCalendar(owner.task.date);
		
		if (!owner.oldDatePicker) {
			TitledDateSlider dlg = new TitledDateSlider(
					this, v.getContext(), R.layout.dateandtimeslider,
					new TaskDateListener(this),
					calendar, 5);
			dlg.show();
		} else {
			DateTimeDialog dlgDateTime = new DateTimeDialog(v.getContext(),
					new DateChangeListener(this), calendar,
					3);
			dlgDateTime.show();
		}
	}
}
