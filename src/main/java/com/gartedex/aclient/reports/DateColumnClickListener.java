/*
 * Handles a tap on a row's date column. It first stores the tapped index and SalesPlanItem on the
 * activity, then opens a picker seeded from that item's hint. DateSetListener or
 * CustomDateSetListener later write the chosen date back through activity.selectedItem, so that
 * field must be set before the dialog opens.
 */
package com.gartedex.aclient.reports;

import android.view.View;

import com.gartedex.aclient.StringHelper;
import com.external.CustomClasses.DateTimeDialog;
import com.external.DateSlider.DefaultDateSlider;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.classes.SalesPlanItem;

import java.util.Calendar;

class DateColumnClickListener implements View.OnClickListener {
    final ExpiredDebtReportActivity activity;

    DateColumnClickListener(ExpiredDebtReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        View columnLayout = (View)view.getParent();
        // The row index comes from the tag of the tapped view's parent layout, not from the view
        // itself.
        int columnIndex = (Integer)columnLayout.getTag();
        StringHelper.logValue("onDateColClick ", columnIndex, "ExDebtReportActivity");
        activity.selectedPosition = columnIndex;
        activity.selectedItem = (SalesPlanItem) activity.items.get(columnIndex);
        Calendar dt = AppUtils.parseDate(activity.selectedItem.hint, "yyyy-MM-dd HH:mm");
        // oldDatePicker only chooses the dialog type, and both listeners store the date the same
        // way.
        if (!activity.oldDatePicker)
            new DefaultDateSlider(view.getContext(), new DateSetListener(this), dt).show(); // спинворды
        else
            new DateTimeDialog(view.getContext(), new CustomDateSetListener(this), dt, 1).show(); // кастомные диалоги
    }
}
