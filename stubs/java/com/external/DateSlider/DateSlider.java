// Stand-in for the android-dateslider library (Google Code era, not on Maven Central): a dialog that
// lets the user pick a date and a time, built in code from the framework's DatePicker and TimePicker.
// The layout given by a subclass is used as the dialog's container (a plain vertical LinearLayout).
// Minutes are picked in steps of minuteInterval. The title line (mTitleText) shows the current pick
// through setTitle(), which subclasses override; OK hands getTime() to the OnDateSetListener.
package com.external.DateSlider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public abstract class DateSlider extends Dialog {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	protected TextView mTitleText;
	protected boolean mShowDate = true;
	protected boolean mShowTime = true;
	private final int mLayoutId;
	private final OnDateSetListener mListener;
	private final Calendar mTime;
	private final Calendar mMinTime;
	private final Calendar mMaxTime;
	private final int mMinuteInterval;

	public DateSlider(Context context, int layoutId, OnDateSetListener listener, Calendar initialTime, int minuteInterval) {
		this(context, layoutId, listener, initialTime, null, null, minuteInterval);
	}

	public DateSlider(Context context, int layoutId, OnDateSetListener listener, Calendar initialTime,
			Calendar minTime, Calendar maxTime, int minuteInterval) {
		super(context);
		mLayoutId = layoutId;
		mListener = listener;
		mTime = Calendar.getInstance();
		if (initialTime != null) {
			mTime.setTimeInMillis(initialTime.getTimeInMillis());
		}
		mMinTime = minTime;
		mMaxTime = maxTime;
		mMinuteInterval = minuteInterval > 0 ? minuteInterval : 1;
		mTime.set(Calendar.MINUTE, mTime.get(Calendar.MINUTE) / mMinuteInterval * mMinuteInterval);
		mTime.set(Calendar.SECOND, 0);
		mTime.set(Calendar.MILLISECOND, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		View root = mLayoutId != 0 ? LayoutInflater.from(context).inflate(mLayoutId, null) : null;
		LinearLayout layout = root instanceof LinearLayout ? (LinearLayout) root : new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		mTitleText = new TextView(context);
		mTitleText.setTextSize(18);
		mTitleText.setPadding(16, 16, 16, 16);
		layout.addView(mTitleText);

		if (mShowDate) {
			DatePicker datePicker = new DatePicker(context);
			if (mMinTime != null) {
				datePicker.setMinDate(mMinTime.getTimeInMillis());
			}
			if (mMaxTime != null) {
				datePicker.setMaxDate(mMaxTime.getTimeInMillis());
			}
			datePicker.init(mTime.get(Calendar.YEAR), mTime.get(Calendar.MONTH), mTime.get(Calendar.DAY_OF_MONTH),
					new DatePicker.OnDateChangedListener() {
						public void onDateChanged(DatePicker view, int year, int month, int day) {
							mTime.set(year, month, day);
							setTitle();
						}
					});
			layout.addView(datePicker);
		}
		if (mShowTime) {
			TimePicker timePicker = new TimePicker(context);
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(mTime.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(mTime.get(Calendar.MINUTE));
			timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					mTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
					mTime.set(Calendar.MINUTE, minute / mMinuteInterval * mMinuteInterval);
					setTitle();
				}
			});
			layout.addView(timePicker);
		}

		LinearLayout buttons = new LinearLayout(context);
		Button cancel = new Button(context);
		cancel.setText("Отмена");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		Button ok = new Button(context);
		ok.setText("ОК");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onDateSet(DateSlider.this, getTime());
				}
				dismiss();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);

		ScrollView scroll = new ScrollView(context);
		scroll.addView(layout);
		setContentView(scroll);
		setTitle();
	}

	/** Writes the current pick into the title line: the date, and the time when it is picked too. */
	protected void setTitle() {
		if (mTitleText != null) {
			Calendar c = getTime();
			if (mShowDate && mShowTime) {
				mTitleText.setText(String.format("%te %tB %tY %tR", c, c, c, c));
			} else if (mShowDate) {
				mTitleText.setText(String.format("%te %tB %tY", c, c, c));
			} else {
				mTitleText.setText(String.format("%tR", c));
			}
		}
	}

	/** A copy of the date and time picked so far. */
	public Calendar getTime() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mTime.getTimeInMillis());
		return c;
	}
}
