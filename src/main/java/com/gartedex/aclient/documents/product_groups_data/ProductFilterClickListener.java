/*
 * Opens the product filter dialog when a view is clicked. It inflates the filter layout, hides the
 * remains and price checkboxes, and adds one checkbox per attribute in the activity's
 * productFilter. Each checkbox starts checked when its attribute id is in selectedAttributes. The
 * Apply button hands the layout to GroupProductDialogOkListener, which reads the choices back.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.gartedex.aclient.R;
import com.gartedex.aclient.ProductAttribute;

import java.util.List;

class ProductFilterClickListener implements View.OnClickListener {
    final GroupProductListActivity activity;

    ProductFilterClickListener(GroupProductListActivity act) {
        super();
        activity = act;
    }

    public void onClick(View v) {
        ViewGroup filter_layout =
                (ViewGroup) View.inflate(v.getContext(),
                        R.layout.product_choice_filter, null);

        // Only the attribute checkboxes stay visible, because the two options for hiding null
        // remains and null prices are hidden.
        View hideRemains = filter_layout.findViewById(R.id.cbHideNullRemains);
        hideRemains.setVisibility(View.GONE);
        View hidePrices = filter_layout.findViewById(R.id.cbHideNullPrices);
        hidePrices.setVisibility(View.GONE);

        List<ProductAttribute> attributes = activity.productFilter.attributes;
        for (ProductAttribute attribute : attributes) {
            CheckBox ch = (CheckBox) LayoutInflater.from(v.getContext()).
                    inflate(R.layout.product_choice_attribute, filter_layout, false);
            ch.setText(attribute.getName());
            // The tag holds the attribute id, so each checkbox can be matched back to its
            // attribute when the dialog is applied.
            ch.setTag(attribute.getId());
            boolean isFiltered =
                    activity.productFilter.selectedAttributes.contains(attribute.getId());
            ch.setChecked(isFiltered);
            filter_layout.addView(ch);
        }

        AlertDialog.Builder filter_dialog =
                new AlertDialog.Builder(
                        new ContextThemeWrapper(
                                v.getContext(), R.style.AB_Dialog)
                );
        filter_dialog.setTitle("Фильтр подбора");
        filter_dialog.setView(filter_layout);
        filter_dialog.setPositiveButton("Применить",
                new GroupProductDialogOkListener(this, filter_layout));
        // Cancel has no listener, so it only dismisses the dialog and leaves productFilter
        // unchanged.
        filter_dialog.setNegativeButton("Отмена", null);
        filter_dialog.show();
    }
}
