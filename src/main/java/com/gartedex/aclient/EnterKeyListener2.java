/*
 * Key listener that swallows Enter key-down events and returns false for all other keys.
 */
package com.gartedex.aclient;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener2 implements android.view.View.OnKeyListener {

    EnterKeyListener2(CustomTemplatesActivity customtemplatesactivity) {
        super();
    }

    // Consumes Enter key presses
    @Override
    public boolean onKey(View view, int i, KeyEvent keyevent) {
        // Action 0 is ACTION_DOWN and code 66 is KEYCODE_ENTER, so the Enter key-up still returns
        // false.
        return keyevent.getAction() == 0 && i == 66;
    }
}
