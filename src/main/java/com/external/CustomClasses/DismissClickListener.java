/*
 * Closes the dialog on any click; the image pick dialog uses it for its cancel button.
 */
package com.external.CustomClasses;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
