/*
 * A dialog button handler that asks the owning ParamValueClickListener's callback to delete that
 * listener's param by its id.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class DeleteClickListener implements DialogInterface.OnClickListener{
    final ParamValueClickListener owner;

    DeleteClickListener(ParamValueClickListener valueClickListener) {
        owner = valueClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.callback.delete(owner.param.paramId);
    }
}
