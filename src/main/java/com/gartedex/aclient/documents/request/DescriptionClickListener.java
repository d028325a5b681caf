/*
 * Shows a product's description in a closable message box. The product is looked up by the
 * position stored in the tapped view's tag.
 */
package com.gartedex.aclient.documents.request;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.CommonClasses.ProductItem;
import com.gartedex.aclient.R;

class DescriptionClickListener implements View.OnClickListener {
    private final RequestActivity activity;

    DescriptionClickListener(RequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag is turned into a string and parsed, so any tag whose text is an integer works.
        int itemPosition = Integer.valueOf(v.getTag().toString());
        CommonClasses.ProductItem item = activity.items.get(itemPosition);
        // An empty slot in the list opens no dialog.
        if (item == null) return;
        // мессадж бокс с описанием
        AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(v.getContext(), R.style.AB_Dialog));
        adb.setTitle("Описание");
        adb.setMessage(item.getString("description"));
        adb.setNegativeButton("Закрыть", null);
        adb.show();
    }
}
