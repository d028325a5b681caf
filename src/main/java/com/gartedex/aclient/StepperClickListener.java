/*
 * Each click adds one to the owning RegFormEditItem's quantity and then calls its release method.
 */
package com.gartedex.aclient;

import android.view.View;

class StepperClickListener implements View.OnClickListener {

    final RegFormEditItem owner;

    StepperClickListener(RegFormEditItem owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.quantity++;
        owner.release();
    }
    
}
