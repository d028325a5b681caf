/*
 * On a dialog button press, stores the holder's button tag as text under the holder's parameter id
 * in its callback.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    final ParamValueClickListener holder;

    DialogClickListener(ParamValueClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // String.valueOf turns a null tag into the text "null".
        String value = String.valueOf(holder.button.getTag());
        holder.callback.put(holder.param.paramId, value);
    }
}
