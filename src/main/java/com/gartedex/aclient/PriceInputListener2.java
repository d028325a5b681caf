/*
 * OK handler of an edit dialog that parses the typed number into owner.count and then calls
 * owner.release.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class PriceInputListener2 implements DialogInterface.OnClickListener {
   final BaseItem owner;
   final EditText input;

   PriceInputListener2(BaseItem owner, EditText input) {
      this.owner = owner;
      this.input = input;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // A comma is accepted as the decimal mark: "2,5" becomes "2.5" and parses to 2.5.
      String text = this.input.getText().toString().replace(',', '.');

      try {
         if(Float.parseFloat(text) != this.owner.count) {
            this.owner.count = Float.parseFloat(text);
         }
      } catch (Exception e) {
         Toast.makeText(this.owner.context, "Неверно введено значение!", Toast.LENGTH_SHORT).show();
         this.owner.showEditDialog();
      }

      this.owner.release();
   }
}
