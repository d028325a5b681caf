/*
 * Closes the dialog it is attached to. The activity argument is not kept.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class ProductItemDismissListener  implements DialogInterface.OnClickListener {

    ProductItemDismissListener(ProductItemActivity activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
