/*
 * Opens the document filter dialog for RequestPageActivity. It fills the controls from the
 * activity's filter and wires the date checkbox and the OK and Cancel buttons to their listeners.
 * A new Dialog is built on every click.
 */
package com.gartedex.aclient;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;

import com.gartedex.aclient.classes.RequestFilter;

import java.util.Calendar;

class FilterDialogListener implements View.OnClickListener {
   final RequestPageActivity activity;

   FilterDialogListener(RequestPageActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      Dialog dialog = new Dialog(this.activity, R.style.AB_Dialog);
      dialog.setContentView(R.layout.requests_filter);
      dialog.setTitle("Фильтр документов");
      dialog.setCancelable(true);
      CompoundButton showAllButton = (CompoundButton)dialog.findViewById(R.id.rbShowAll);
      CompoundButton showNotSendButton = (CompoundButton)dialog.findViewById(R.id.rbShowNotSend);
      CompoundButton showSendButton = (CompoundButton)dialog.findViewById(R.id.rbShowSend);
      CheckBox onDateBox = (CheckBox)dialog.findViewById(R.id.cbOnDate);
      DatePicker datePicker = (DatePicker)dialog.findViewById(R.id.datePickerOnDate);
      Button okButton = (Button)dialog.findViewById(R.id.btnOk);
      Button cancelButton = (Button)dialog.findViewById(R.id.btnCancel);
      // With no filter yet, a default one is created with every option off and today's date.
      if(this.activity.filter == null) {
         this.activity.filter = new RequestFilter(false, false, false, Calendar.getInstance());
      }

      // While the date filter is off, the stored date is reset to now, so the picker opens on
      // today.
      if(!this.activity.filter.showOnDate) {
         this.activity.filter.onDate = Calendar.getInstance();
      }

      boolean showAll;
      // "Show all" is not stored; it is checked when neither sent nor unsent documents are chosen.
      if(!this.activity.filter.showNotSend && !this.activity.filter.showSend) {
         showAll = true;
      } else {
         showAll = false;
      }

      showAllButton.setChecked(showAll);
      showNotSendButton.setChecked(this.activity.filter.showNotSend);
      showSendButton.setChecked(this.activity.filter.showSend);
      onDateBox.setChecked(this.activity.filter.showOnDate);
      // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. Both Calendar and DatePicker
      // count months from 0, so 5 March is passed as (year, 2, 5).
      datePicker.updateDate(this.activity.filter.onDate.get(1), this.activity.filter.onDate.get(2), this.activity.filter.onDate.get(5));
      datePicker.setEnabled(this.activity.filter.showOnDate);
      onDateBox.setOnCheckedChangeListener(new DatePickerToggleListener(this, datePicker));
      // OK reads back only the not-sent and sent buttons, the checkbox and the picker.
      okButton.setOnClickListener(new DateFilterConfirmListener(this, showNotSendButton, showSendButton, onDateBox, datePicker, dialog));
      cancelButton.setOnClickListener(new DismissClickListener(this, dialog));
      dialog.show();
   }
}
