/*
 * Applies the sort dialog's choices to the activity's sortOrder when Apply is pressed. It maps the
 * checked radio button to sortRule 0–3. It then walks sortOrder.attributes, finds each checkbox by
 * its attribute-id tag, and adds or removes that id. Finally it saves, reloads the products and
 * refreshes the sort label. The radio group and layout come from SortDialogClickListener, which
 * built them.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.gartedex.aclient.R;
import com.gartedex.aclient.ProductAttribute;

import java.util.List;

class SortApplyClickListener implements DialogInterface.OnClickListener {
    final SortDialogClickListener sortListener;
    final RadioGroup rg;
    final ViewGroup sort_layout;

    SortApplyClickListener(SortDialogClickListener sortListener, RadioGroup rg,
                           ViewGroup sort_layout) {
        this.sortListener = sortListener;
        this.rg = rg;
        this.sort_layout = sort_layout;
    }

    public void onClick(DialogInterface dialog, int which) {
        // If no listed button is checked, for example when getCheckedRadioButtonId returns -1, no
        // case matches and sortRule keeps its previous value.
        switch (rg.getCheckedRadioButtonId()) {
            case R.id.radio0:
                sortListener.activity.sortOrder.sortRule = 0;
                break;
            case R.id.radio1:
                sortListener.activity.sortOrder.sortRule = 1;
                break;
            case R.id.radio2:
                sortListener.activity.sortOrder.sortRule = 2;
                break;
            case R.id.radio3:
                sortListener.activity.sortOrder.sortRule = 3;
                break;
        }

        List<ProductAttribute> attrs = sortListener.activity.sortOrder.attributes;
        for (ProductAttribute attr : attrs) {
            // The lookup depends on SortDialogClickListener having added one checkbox per
            // attribute, tagged with that attribute's id.
            CheckBox ch = (CheckBox) sort_layout.findViewWithTag(attr.getId());
            if (ch.isChecked()) {
                sortListener.activity.sortOrder.addAttribute(attr.getId());
            } else {
                sortListener.activity.sortOrder.removeAttribute(attr.getId());
            }
        }

        // The rule and attributes are updated first, so the saved order, the reload and the label
        // that follow use the dialog's choices.
        sortListener.activity.sortOrder.save(sortListener.activity);
        sortListener.activity.loadProducts();
        sortListener.activity.sortOrder.updateLabel(sortListener.activity.sortAttributeView);
    }
}
