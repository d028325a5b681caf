package com.external.CustomClasses;

import android.view.View;
import android.widget.TextView;

/**
 * A digit key of KeyboardLayout: the key's text replaces the value in replace mode (and a lone
 * "0"), else it is appended.
 */
class DigitClickListener implements View.OnClickListener
{
    final KeyboardLayout keyboard;

    DigitClickListener(KeyboardLayout keyboard)
    {
        this.keyboard = keyboard;
    }

    @Override
    public void onClick(View view)
    {
        String old = keyboard.getText();
        if(old == null)
            return;
        String digit = ((TextView)view).getText().toString();
        keyboard.setText(keyboard.replaceMode || old.equals("0") ? digit : old + digit);
    }
}
