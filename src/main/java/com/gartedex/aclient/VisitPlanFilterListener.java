/*
 * Opens the visit plan filter dialog and fills it from the activity's filter state. A new dialog
 * is inflated on each click. The filter object is created the first time it is needed. The
 * checkboxes and date picker copy its flags and date. The show-on-date checkbox turns the picker
 * on or off through PickerEnableListener. OK hands all controls and the dialog to
 * VisitPlanDialogClickListener to save them, and Cancel closes the dialog through
 * DialogDismissListener.
 */
package com.gartedex.aclient;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;

import java.util.Calendar;

class VisitPlanFilterListener implements View.OnClickListener {
    final VisitPlanActivity activity;

    VisitPlanFilterListener(VisitPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Dialog dialog = new Dialog(activity, R.style.AB_Dialog);
        dialog.setContentView(R.layout.visitplan_filter);
        dialog.setTitle("Фильтр плана посещений");
        dialog.setCancelable(true);
        CheckBox chkHidePast = (CheckBox) dialog.findViewById(R.id.chkhidePast);
        CheckBox chkShowVisited = (CheckBox) dialog.findViewById(R.id.chkShowVisited);
        chkShowVisited.setFocusable(true);
        CheckBox chkShowOnDate = (CheckBox) dialog.findViewById(R.id.chkShowOnDate);
        DatePicker dpVisitOnDate = (DatePicker) dialog.findViewById(R.id.dpVisitOnDate);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        if (activity.filter == null) {
            activity.filter = new VisitPlanFilterState(activity, null);
        }
        // When date filtering is off, the stored date is reset to today, so the picker opens on
        // the current day and not on an old one.
        if (!activity.filter.showOnDate) {
            activity.filter.onDate = Calendar.getInstance();
        }
        chkHidePast.setChecked(activity.filter.hidePast);
        chkShowVisited.setChecked(activity.filter.showVisited);
        chkShowOnDate.setChecked(activity.filter.showOnDate);
        // Calendar.MONTH counts from zero, and updateDate takes the same zero-based month, so the
        // value is passed without adjustment.
        dpVisitOnDate.updateDate(
                activity.filter.onDate.get(Calendar.YEAR),
                activity.filter.onDate.get(Calendar.MONTH),
                activity.filter.onDate.get(Calendar.DAY_OF_MONTH));
        // The picker can only be changed while showing by date is on, matching the checkbox's
        // starting state.
        dpVisitOnDate.setEnabled(activity.filter.showOnDate);
        chkShowOnDate.setOnCheckedChangeListener(new PickerEnableListener(this, dpVisitOnDate));
        btnOk.setOnClickListener(new VisitPlanDialogClickListener(this, chkHidePast, chkShowVisited, chkShowOnDate, dpVisitOnDate, dialog));
        btnCancel.setOnClickListener(new DialogDismissListener(this, dialog));
        dialog.show();
    }
}
