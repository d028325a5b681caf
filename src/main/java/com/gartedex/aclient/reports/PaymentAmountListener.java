/*
 * Applies the amount typed in the payment dialog to the selected item's maxAmount. It then writes
 * maxAmount under "payment" using the activity's amountFormat and calls release() on the item.
 */
package com.gartedex.aclient.reports;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

class PaymentAmountListener implements DialogInterface.OnClickListener { PaymentAmountListener(PaymentColumnClickListener owner, EditText input)
{
  this.owner = owner;
  this.input = input;
}

public void onClick(DialogInterface dialog, int which)
{
  Object text = this.input.getText().toString();
  // An empty entry is treated as 0.
  if (TextUtils.isEmpty((CharSequence)text))
    text = "0";
  
  try
  {
    // Commas become dots, so "12,5" parses as 12.5. If parsing fails, a toast is shown and
    // maxAmount keeps its old value.
    double d = Double.parseDouble(((String)text).replace(',', '.'));
    if (d != this.owner.activity.selectedItem.maxAmount)
      this.owner.activity.selectedItem.maxAmount = (d);
  }
  catch(Exception e)
  {
    Toast.makeText(this.owner.activity,"Неверно введено значение!", Toast.LENGTH_SHORT).show();
  } 

  PaymentColumnClickListener listener = this.owner;
  // Runs even after a failed parse, so the field is rewritten with the unchanged amount; Locale.US
  // keeps a dot as the decimal separator.
  listener.activity.selectedItem.setFieldValue("payment",String.format(Locale.US, listener.activity.amountFormat, listener.activity.selectedItem.maxAmount));
  this.owner.activity.selectedItem.release();
}

final PaymentColumnClickListener owner;
EditText input;
}
