/*
 * Handles a date picked in the slider. It persists the date, then mirrors it into the activity's
 * documentDate, its reloadPending flag and the date text view.
 */
package com.gartedex.aclient.documents;

import com.external.DateSlider.DateSlider;
import com.external.DateSlider.DateSlider.OnDateSetListener;
import com.gartedex.aclient.AppUtils;

import java.util.Calendar;

class DocumentDateSetListener implements OnDateSetListener {

    final DatePickerClickListener parent;

    DocumentDateSetListener(DatePickerClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onDateSet(DateSlider slider, Calendar date) {
        // saveDocumentDate gets the new date as its argument while documentDate still holds the
        // previous one, because the field is assigned only afterwards.
        parent.activity.saveDocumentDate(date);

        parent.activity.documentDate = date;
        parent.activity.reloadPending = true;
        parent.activity.dateView.setText(AppUtils.formatDate(date));
    }
}
