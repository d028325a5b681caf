package com.gartedex.aclient.documents.writeoff;

import android.content.DialogInterface;

/**
 * "Нет" of the save question on Back: leaves without saving (a new document is deleted).
 */
class DiscardOnBackListener2 implements DialogInterface.OnClickListener {
    final WriteOffActivity activity;

    DiscardOnBackListener2(WriteOffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveAndFinish();
    }
}
