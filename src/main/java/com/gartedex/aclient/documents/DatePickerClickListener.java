/*
 * Click handler that opens a date picker for a document and lets the user change its date. The
 * old-style DateTimeDialog is used when the activity's oldDatePicker flag is set, otherwise a
 * DocumentDateTimeSlider. A chosen date reaches the activity through OldDateSetListener or
 * DocumentDateSetListener.
 */
package com.gartedex.aclient.documents;

import android.view.View;

import com.external.CustomClasses.DateTimeDialog;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.R;

import java.util.Calendar;

class DatePickerClickListener implements View.OnClickListener {

    final BaseDocumentActivity activity;

    @Override
    public void onClick(View v) {
        // This calendar is parsed from the date text on screen and is passed only to the old
        // dialog. The slider opens at activity.documentDate instead.
        Calendar calendar = AppUtils.parseDate(activity.dateView.getText().toString(), null);

        if (activity.oldDatePicker) {
            DateTimeDialog dialog = new DateTimeDialog(v.getContext(), new OldDateSetListener(this), calendar, 3);
            dialog.show();
        } else {
            new DocumentDateTimeSlider(this, v.getContext(), R.layout.dateandtimeslider,
                    new DocumentDateSetListener(this), activity.documentDate, 5).show();
        }
    }

    DatePickerClickListener(BaseDocumentActivity activity) {
        this.activity = activity;
    }
}
