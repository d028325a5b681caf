/*
 * Minus button handler that lowers an edit row's quantity by one, with -1 as the floor, then calls
 * release.
 */
package com.gartedex.aclient;

import android.view.View;

class DecrementClickListener implements View.OnClickListener {
    final RegFormEditItem holder;

    DecrementClickListener(RegFormEditItem holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // At -1 a click does nothing; from 0 the quantity goes to -1.
        if (holder.quantity > -1) {
            holder.quantity -= 1;
            if (holder.quantity<0)
                holder.quantity = -1;
            holder.release();
        }
    }
}
