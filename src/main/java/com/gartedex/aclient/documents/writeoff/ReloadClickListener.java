/*
 * Dialog button that asks the write-off activity to reload the whole document through
 * reloadDocument.
 */
package com.gartedex.aclient.documents.writeoff;

import android.content.DialogInterface;

class ReloadClickListener implements android.content.DialogInterface.OnClickListener {

    final WriteOffActivity activity;

    ReloadClickListener(WriteOffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.reloadDocument();
    }
}
