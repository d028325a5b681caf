/*
 * Dialog button handler that reads the tag of the holder's button as a string and passes it, with
 * the holder's parameter id, to the holder's callback.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class TagDialogClickListener implements DialogInterface.OnClickListener {

    final ParamValueClickListener holder;

    TagDialogClickListener(ParamValueClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // String.valueOf turns a null tag into the text "null" rather than throwing.
        String tag = String.valueOf(holder.button.getTag());
        this.holder.callback.update(this.holder.param.paramId, tag);
    }
}
