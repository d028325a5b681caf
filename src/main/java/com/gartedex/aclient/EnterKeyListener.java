/*
 * Key handler that consumes only the Enter key-down (key code 66, action 0) by returning true and
 * passes every other key event on to the view.
 */
package com.gartedex.aclient;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {

    EnterKeyListener(CustomTemplatesActivity customTemplatesActiviyt) {
    }

    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        if (keyEvent.getAction() != 0 || i != 66) {
            return false;
        }
        return true;
    }
}
