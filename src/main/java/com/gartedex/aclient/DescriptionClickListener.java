/*
 * Shows a product's description in a simple themed dialog when the description view is clicked.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

class DescriptionClickListener implements View.OnClickListener {

    final ProductRestItem holder;

    DescriptionClickListener(ProductRestItem holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v)
    {
        AlertDialog.Builder locb = new AlertDialog.Builder(new ContextThemeWrapper(v.getContext(), R.style.AB_Dialog));
        locb.setTitle("Описание");
        // The description is read at click time, so the dialog shows whatever the holder has then;
        // the Закрыть button has no listener and only dismisses.
        locb.setMessage(holder.description);
        locb.setNegativeButton("Закрыть", null);
        locb.show();
    }

}
