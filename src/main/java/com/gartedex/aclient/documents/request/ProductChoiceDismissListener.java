/*
 * Closes the dialog it is attached to when its button is pressed.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class ProductChoiceDismissListener  implements DialogInterface.OnClickListener {

    /**
     * The activity argument is not kept.
     */
    ProductChoiceDismissListener(ProductChoiceActivity activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
