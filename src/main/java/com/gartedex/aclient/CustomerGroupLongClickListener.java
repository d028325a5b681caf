/*
 * Long-click handler that only shows a fixed hint toast; returning true consumes the long press,
 * so no regular click follows it.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.Toast;

class CustomerGroupLongClickListener implements View.OnLongClickListener {

    CustomerGroupLongClickListener(TasksActivity activity) {

    }

    public boolean onLongClick(View view) {
        Toast.makeText(view.getContext(), "Группировка по контрагенту", Toast.LENGTH_SHORT).show();
        return true;
    }
}
