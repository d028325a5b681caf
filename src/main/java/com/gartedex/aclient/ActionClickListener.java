/*
 * Clicking the bound view wipes the SimpleDrawView's contents through its clear call; no other
 * state is touched.
 */
package com.gartedex.aclient;

import android.view.View;

import com.external.CustomClasses.SimpleDrawView;

class ActionClickListener implements View.OnClickListener {

    final SimpleDrawView action;

    ActionClickListener(ParamValueClickListener paramValueClickListener, SimpleDrawView drawView) {
        action = drawView;
    }

    @Override
    public void onClick(View view) {
        action.clear();
    }
}
