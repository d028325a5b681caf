/*
 * Click handler that finishes an edit: it strips bar characters from the active field, notifies
 * the dismiss listener, then resets the keyboard.
 */
package com.external.CustomClasses;

import android.view.View;

class ClearClickListener implements View.OnClickListener {

    final KeyboardLayout keyboard;

    ClearClickListener(KeyboardLayout keyboard){
        this.keyboard=keyboard;
    }

    @Override
    public void onClick(View v) {

        if (keyboard.activeField !=null ) {
            // Every "|" is removed, so "12|3" becomes "123". The reset below runs even when there
            // is no active field.
            keyboard.activeField.setText(keyboard.activeField.getText().toString().replace("|", ""));
            if (keyboard.dismissListener !=null){
                keyboard.dismissListener.onDone();
            }
        }

        keyboard.reset();

    }
}
