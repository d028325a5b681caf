/*
 * Key listener built for the comment column that swallows Enter.
 */
package com.gartedex.aclient.documents.request;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener2 implements View.OnKeyListener {
    EnterKeyListener2(CommentColumnClickListener owner) {

    }

    // Consumes the Enter key press
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down event (action 0) of keycode 66 returns true; key-up and all other keys
        // pass on.
        return event.getAction() == 0 && keyCode == 66;
    }
}
