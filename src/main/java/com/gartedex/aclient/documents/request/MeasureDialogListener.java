/*
 * Opens a single-choice dialog of measure units for the product on the item screen. Only units of
 * that product are listed, and MeasureSelectListener gets the matching filtered list so that a
 * chosen index maps to the same unit.
 */
package com.gartedex.aclient.documents.request;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import com.gartedex.aclient.MeasureUnit;
import com.gartedex.aclient.R;

import java.util.ArrayList;
import java.util.List;

class MeasureDialogListener implements View.OnClickListener {
    final ProductItemActivity activity;

    MeasureDialogListener(ProductItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // index counts only the matching units, so it is a position in the filtered list, not in
        // activity.units. For units belonging to products A, B, A, the second A unit gets index 1.
        int index = 0;
        if (activity.units.size() == 0) {
            Toast.makeText(activity, "Единицы измерения не заданы!", Toast.LENGTH_SHORT).show();
        } else {
            List itemArray = new ArrayList();
            List measureUnits = new ArrayList();
            // This stays -1 when no listed unit has the current measure id, and the list then
            // opens with nothing checked.
            int selectedIndex = -1;

            // Only the units of the current product are offered; the current unit is preselected
            for (MeasureUnit measureUnit : activity.units) {
                if (measureUnit.getProductId().equals(activity.productItem.getString("id_product"))) {
                    itemArray.add(measureUnit.toString());
                    measureUnits.add(measureUnit);
                    if (measureUnit.getId().equals(activity.productItem.getString("id_measure"))) {
                        selectedIndex = index;
                    }
                    index++;
                }
            }

            CharSequence[] items = (CharSequence[]) itemArray.toArray(new String[itemArray.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AB_Dialog));
            builder.setTitle("Единицы измерения");
            builder.setSingleChoiceItems(items, selectedIndex, new MeasureSelectListener(activity, measureUnits));
            builder.show();
        }

    }
}
