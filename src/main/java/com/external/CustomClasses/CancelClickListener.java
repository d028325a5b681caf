/*
 * Click handler for a cancel key; it calls the keyboard's valueListener.onCancel and does nothing
 * when no listener is set.
 */
package com.external.CustomClasses;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final KeyboardLayout keyboard;

    CancelClickListener(KeyboardLayout keyboard){
        this.keyboard=keyboard;
    }

    @Override
    public void onClick(View v) {
        if (keyboard.valueListener !=null){
            keyboard.valueListener.onCancel();
        }
    }
}
