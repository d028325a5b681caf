package com.gartedex.aclient.documents.dt_sheet;

import com.external.DateSlider.DateSlider;

import java.util.Calendar;

/**
 * The slider's answer: the picked time becomes the selected row's begin.
 */
class BeginDateSetListener implements DateSlider.OnDateSetListener {
	final BeginColumnClickListener owner;

	BeginDateSetListener(BeginColumnClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onDateSet(DateSlider view, Calendar date) {
		owner.activity.setBeginDate(date);
	}
}
