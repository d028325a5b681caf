/*
 * Long-press handler that shows a short toast naming the overdue tasks button.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.Toast;

class OverdueTasksLongClickListener implements View.OnLongClickListener {
    OverdueTasksLongClickListener(TasksActivity activity) {
    }

    @Override
    public boolean onLongClick(View view) {
        Toast.makeText(view.getContext(), "Просроченные задачи", Toast.LENGTH_SHORT)
                .show();
        // Returning true consumes the long press, so no plain click follows it.
        return true;
    }
}
