/*
 * Opens a time picker for a text view that holds a time in HH:mm form, starting from that parsed
 * value. The prefOldTimePicker preference, false by default, selects the DateTimeDialog; otherwise
 * a TimeSlider is shown. Both pickers get listeners built from this object, which holds the target
 * text view.
 */
package com.gartedex.aclient;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.external.CustomClasses.DateTimeDialog;
import com.external.DateSlider.TimeSlider;

import java.util.Calendar;

class TimePickerClickListener implements View.OnClickListener {


	    final TextView textView;

		TimePickerClickListener(TextView textView) {
			this.textView = textView;
		}

		@Override
		public void onClick(View v) {
			Calendar c = AppUtils.parseCalendar(textView.getText().toString(), "HH:mm");
			boolean oldPicker = PreferenceManager.getDefaultSharedPreferences(v.getContext()).getBoolean("prefOldTimePicker", false);
			if (oldPicker)
			{
				DateTimeDialog dlg = new DateTimeDialog(v.getContext(), new TimePickerListener(this), c, 2);
				dlg.show();
			}
			else
			{
				new TimeSlider(v.getContext(), new TimeSetListener(this), c, 5).show();
			}
		}
}
