/*
 * Handles the keypad's decimal-point button by editing the text of the layout's active field and
 * publishing it.
 */
package com.external.CustomClasses;

import com.gartedex.aclient.StringHelper;
import android.view.View;

class DecimalClickListener implements View.OnClickListener
{
    final KeyboardLayout layout;
    
    DecimalClickListener(KeyboardLayout keyboardlayout)
    {
        layout = keyboardlayout;
    }

    @Override
    public void onClick(View view)
    {
        // With no active field there is nothing to edit.
        String s = (layout.activeField==null) ? null : layout.activeField.getText().toString().replace("|", "");
        if(s==null)
            return;
        // Non-empty text outside replace mode gets a point appended once: "12" becomes "12.",
        // which publish reads as 12, and the field shows "12.|".
        if(!s.equals("") && layout.replaceMode==false)
        {
            if(s.contains("."))
                return;
            s = StringHelper.concat(s, ".");
            layout.activeField.setBackgroundColor(0);
            layout.replaceMode = false;
            layout.publish(s);
            layout.activeField.setText((new StringBuilder()).append(s).append("|").toString());
        } 
        else
        {
            // Empty text or replace mode starts over at "0.", published as 0.
            layout.activeField.setBackgroundColor(0);
            layout.replaceMode = false;
            layout.publish((new StringBuilder()).append("0").append(".").toString());
            layout.activeField.setText((new StringBuilder()).append("0").append(".").append("|").toString());
        }
    }
}
