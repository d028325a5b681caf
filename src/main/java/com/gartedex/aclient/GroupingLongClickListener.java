/*
 * Long-press handler that shows a short toast naming grouping by responsible person and returns
 * true to consume the press.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.Toast;

class GroupingLongClickListener implements View.OnLongClickListener {
    GroupingLongClickListener(TasksActivity tasksActivity)
    {
    }

    @Override
    public boolean onLongClick(View v) {
        Toast.makeText(v.getContext(), "Группировка по ответственному", Toast.LENGTH_SHORT).show();
        return true;
    }
}
