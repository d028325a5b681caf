/*
 * Click handler that asks its PassOnChoiceItem to show the price dialog, whichever view was
 * clicked.
 */
package com.gartedex.aclient;

import android.view.View;

class PriceDialogClickListener implements android.view.View.OnClickListener {
    final PassOnChoiceItem target;

    PriceDialogClickListener(PassOnChoiceItem passonchoiceitem) {
        this.target = passonchoiceitem;
    }

    @Override
    public void onClick(View view) {
        target.showPriceDialog();
    }
}
