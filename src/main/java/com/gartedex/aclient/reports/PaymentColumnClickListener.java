/*
 * Opens a dialog for editing a row's payment amount in ExpiredDebtReportActivity. The clicked
 * view's parent carries the row position, which becomes the activity's selected position and item.
 * The dialog's message shows the item's amount, an EditText holds maxAmount, and
 * PaymentAmountListener applies the entry on OK.
 */
package com.gartedex.aclient.reports;

import android.text.InputType;
import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;

import com.gartedex.aclient.StringHelper;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.SalesPlanItem;

import java.util.Locale;

class PaymentColumnClickListener implements View.OnClickListener { ExpiredDebtReportActivity activity;
  PaymentColumnClickListener(ExpiredDebtReportActivity activity) {
      this.activity = activity;
  }

  public void onClick(View v) {
      View parent = (View)v.getParent();
      int pos = (int)parent.getTag();
      StringHelper.logValue("onPaymentColClick ",pos,"ExDebtReportActivity");
      activity.selectedPosition = pos;
      activity.selectedItem = (SalesPlanItem)activity.items.get(pos);
      EditText input = new EditText(v.getContext());
      input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
      // A zero or negative maxAmount shows an empty field. Positive values are formatted with
      // amountFormat under Locale.US, which gives a dot separator that PaymentAmountListener
      // parses directly.
      input.setText(activity.selectedItem.maxAmount > 0.0D ? String.format(Locale.US, activity.amountFormat, activity.selectedItem.maxAmount) : "");
      // Selecting all the text lets the first keystroke replace the prefilled amount.
      input.selectAll();
      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(v.getContext(), R.style.AB_Dialog));
      builder.setTitle("Изменение суммы");
      // The label and amountFormat are joined into one format string, so the item's amount is
      // printed after the label.
      builder.setMessage(String.format(Locale.US,StringHelper.builder("Сумма ПДЗ: ").append(activity.amountFormat).toString(), activity.selectedItem.amount));
      builder.setView(input);
      builder.setPositiveButton("Ок", new PaymentAmountListener(this, input));
      builder.setNegativeButton("Отмена", null);
      builder.show();
  }
}
