/*
 * Opens the owning edit item's quantity dialog on every click.
 */
package com.gartedex.aclient;

import android.view.View;

class ForwardingClickListener implements View.OnClickListener {
    final RegFormEditItem owner;

    ForwardingClickListener(RegFormEditItem owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showQuantityDialog();
    }
}
