/*
 * OK handler of the visit plan filter dialog. It copies the three check boxes and the picked date
 * into the activity's filter, works out whether any filter is in force, sets the filter button to
 * match, reloads and closes the dialog.
 */
package com.gartedex.aclient;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;

class VisitPlanDialogClickListener implements View.OnClickListener {
    final VisitPlanFilterListener owner;
    final CheckBox firstBox;
    final CheckBox secondBox;
    final CheckBox thirdBox;
    final DatePicker picker;
    final Dialog dialog;

    VisitPlanDialogClickListener(
            VisitPlanFilterListener owner,
            CheckBox firstBox,
            CheckBox secondBox,
            CheckBox thirdBox,
            DatePicker picker,
            Dialog dialog) {
        this.owner = owner;
        this.firstBox = firstBox;
        this.secondBox = secondBox;
        this.thirdBox = thirdBox;
        this.picker = picker;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        owner.activity.filter.hidePast = firstBox.isChecked();
        owner.activity.filter.showVisited = secondBox.isChecked();
        owner.activity.filter.showOnDate = thirdBox.isChecked();
        int year = picker.getYear();
        // DatePicker months are zero-based (January is 0) and are passed on unchanged.
        int month = picker.getMonth();
        int day = picker.getDayOfMonth();

        owner.activity.filter.onDate.set(year, month, day);
        // filterActive is recomputed here, so going back to the defaults clears
        // an earlier true.
        owner.activity.filter.filterActive = !owner.activity.filter.showVisited
                || owner.activity.filter.showOnDate
                || owner.activity.filter.hidePast;
        // The button is shown selected only while the filter is active: with showVisited checked
        // and the other two boxes unchecked it is off, and any other combination turns it on.
        owner.activity.useFilterButton.setSelected(owner.activity.filter.filterActive);

        // The reload comes after every filter field and the button state are set, so it uses the
        // new settings.
        owner.activity.reload();
        dialog.dismiss();
    }
}
