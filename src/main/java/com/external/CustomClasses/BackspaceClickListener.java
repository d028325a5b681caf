/*
 * Click handler for the keyboard's backspace key. It drops the last character of the keyboard text
 * and does nothing when that text is null or empty.
 */
package com.external.CustomClasses;

import android.view.View;

class BackspaceClickListener implements View.OnClickListener {

    final KeyboardLayout keyboard;

    BackspaceClickListener(KeyboardLayout keyboard){
        this.keyboard=keyboard;
    }

    @Override
    public void onClick(View v) {
        String old= keyboard.getText();

        if (old==null){
            return;
        }
        int len=old.length();
        if (len==0){
            return;
        }
        String newText=  old.substring(0,len-1);
        // In replace mode the whole text is cleared instead of trimmed, so "123" becomes "" rather
        // than "12".
        keyboard.setText(keyboard.replaceMode ? "" :newText);
    }
}
