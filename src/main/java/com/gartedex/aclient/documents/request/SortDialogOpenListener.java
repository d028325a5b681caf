/*
 * Shows the sort dialog for the product choice screen, offering only sorting by attribute. The
 * sort-by-name radio group is hidden, and one checkbox per attribute is added with the attribute
 * id as its tag, checked when sortAttributes holds that id. Apply passes the container to
 * SortApplyListener, which finds the boxes again by those tags.
 */
package com.gartedex.aclient.documents.request;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.gartedex.aclient.ProductAttribute;
import com.gartedex.aclient.R;

import java.util.List;

class SortDialogOpenListener implements View.OnClickListener {
    final ProductChoiceActivity activity;

    SortDialogOpenListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ViewGroup parent = (ViewGroup) View.inflate(view.getContext(), R.layout.product_choice_sort, null);
        RadioGroup rg = (RadioGroup) parent.findViewById(R.id.rgSortName);
        // GONE removes the group from layout as well, so it takes up no space in the dialog.
        rg.setVisibility(View.GONE);
        CheckBox attributeCheckBox;
        for (ProductAttribute attribute : activity.sortSettings.attributes) {
            // attachToRoot is false so the checkbox gets parent's layout params before it is added
            // by hand.
            attributeCheckBox = (CheckBox) LayoutInflater.from(view.getContext()).inflate(R.layout.product_choice_attribute, parent, false);
            attributeCheckBox.setText(attribute.getName());
            attributeCheckBox.setTag(attribute.getId());
            attributeCheckBox.setChecked(activity.sortSettings.sortAttributes.contains(attribute.getId()));
            parent.addView(attributeCheckBox);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(view.getContext(), R.style.AB_Dialog));
        builder.setTitle("Сортировка");
        builder.setView(parent);
        builder.setPositiveButton("Применить", (new SortApplyListener(this, parent)));
        builder.setNegativeButton("Отмена", null);
        builder.show();
    }
}
