/*
 * Builds and shows the product filter dialog. The layout is inflated and its remains, price
 * checkboxes and price fields are filled from the activity's listHelper, then one checkbox per
 * product attribute is appended. The Apply button hands all of these views to
 * FilterDialogConfirmListener, and Cancel just closes the dialog. Each opening shows whatever
 * listHelper holds at that moment.
 */
package com.gartedex.aclient.documents.request;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gartedex.aclient.ProductAttribute;
import com.gartedex.aclient.R;

import java.util.List;

class FilterDialogOpenListener implements View.OnClickListener {
    final ProductListActivity activity;

    FilterDialogOpenListener(ProductListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The root is inflated without a parent so it can become the dialog's content view, and it
        // is cast to ViewGroup because the attribute checkboxes are added to it.
        ViewGroup parent = (ViewGroup) View.inflate(view.getContext(), R.layout.product_choice_filter, null);
        final CheckBox hideNullRemainsCheckBox = (CheckBox) parent.findViewById(R.id.cbHideNullRemains);
        final CheckBox hideNullPricesCheckBox = (CheckBox) parent.findViewById(R.id.cbHideNullPrices);
        hideNullRemainsCheckBox.setChecked(activity.listHelper.hideNullRemains);
        hideNullPricesCheckBox.setChecked(activity.listHelper.hideNullPrices);
        final CheckBox priceToCheckBox = (CheckBox) parent.findViewById(R.id.cbPriceTo);
        final CheckBox priceFromCheckBox = (CheckBox) parent.findViewById(R.id.cbPriceFrom);
        final EditText priceEditFrom = (EditText) parent.findViewById(R.id.edPriceFrom);
        final EditText priceEditTo = (EditText) parent.findViewById(R.id.edPriceTo);
        priceFromCheckBox.setChecked(activity.listHelper.priceFromChecked);
        priceToCheckBox.setChecked(activity.listHelper.priceToChecked);
        // The bounds appear as their String.valueOf text, so a zero bound still shows in the field
        // instead of leaving it blank.
        priceEditFrom.setText(String.valueOf(activity.listHelper.priceFromValue));
        priceEditTo.setText(String.valueOf(activity.listHelper.priceToValue));
        CheckBox attributeCheckBox;
        for (ProductAttribute attribute : (List<ProductAttribute>) activity.listHelper.attributes) {
            // attachToRoot is false so the checkbox takes parent's layout params before being
            // added by hand; its tag holds the attribute id and it starts checked when
            // selectedAttributes contains that id.
            attributeCheckBox = (CheckBox) LayoutInflater.from(view.getContext()).inflate(R.layout.product_choice_attribute, parent, false);
            attributeCheckBox.setText(attribute.getName());
            attributeCheckBox.setTag(attribute.getId());
            attributeCheckBox.setChecked(activity.listHelper.selectedAttributes.contains(attribute.getId()));
            parent.addView(attributeCheckBox);
        }

        // The ContextThemeWrapper applies the AB_Dialog style to this dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(view.getContext(), R.style.AB_Dialog));
        builder.setTitle("Фильтр подбора");
        builder.setView(parent);
        builder.setPositiveButton("Применить", (new FilterDialogConfirmListener(this, hideNullRemainsCheckBox, hideNullPricesCheckBox, priceFromCheckBox, priceToCheckBox, priceEditTo, priceEditFrom, parent)));
        builder.setNegativeButton("Отмена", null);
        builder.show();
    }
}
