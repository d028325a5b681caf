/*
 * Long-click handler that shows a fixed short toast and returns true, which marks the long click
 * as handled.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.Toast;

class LongClickToastListener implements android.view.View.OnLongClickListener {

    LongClickToastListener(DocumentsCalendarActivity documentscalendaractivity) {
        super();
    }

    @Override
    public boolean onLongClick(View view) {
        Toast.makeText(view.getContext(), "1 день", Toast.LENGTH_SHORT).show();
        return true;
    }
}
