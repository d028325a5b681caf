/*
 * Dialog button handler for a delete confirmation: it passes the parameter id held by the owning
 * ParamValueClickListener to that listener's delete callback.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
    final ParamValueClickListener listener;

    DeleteConfirmClickListener(ParamValueClickListener listener) {
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.listener.callback.delete(this.listener.param.paramId);
    }
}
