/*
 * Builds and shows the sort dialog for the activity's sortOrder. It inflates the sort layout,
 * checks the radio button matching sortRule and hides radio3. It then appends one checkbox per
 * attribute, tagged with its id and checked when the id is in sortAttributes. The Apply button
 * passes the radio group and layout to SortApplyClickListener, which reads the same tags back.
 * Cancel discards the edits.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.gartedex.aclient.R;
import com.gartedex.aclient.ProductAttribute;

import java.util.List;

class SortDialogClickListener implements View.OnClickListener {
    final GroupProductListActivity activity;

    SortDialogClickListener(GroupProductListActivity act) {
        super();
        activity = act;
    }

    public void onClick(View v) {
        ViewGroup sort_layout =
                (ViewGroup) View.inflate(v.getContext(),
                        R.layout.product_choice_sort, null);
        int sortRule =
                activity.sortOrder.sortRule;
        RadioGroup rg =
                (RadioGroup) sort_layout.findViewById(R.id.rgSortName);
        // A sortRule outside 0–3 matches no case, so the group is left as it was inflated.
        switch (sortRule) {
            case 0:
                rg.check(R.id.radio0);
                break;
            case 1:
                rg.check(R.id.radio1);
                break;
            case 2:
                rg.check(R.id.radio2);
                break;
            case 3:
                rg.check(R.id.radio3);
                break;
        }

        // The fourth sort option is not offered
        View stocksortrule = sort_layout.findViewById(R.id.radio3);
        // Hiding comes after the check above. A stored sortRule of 3 therefore stays selected
        // though invisible, and Apply writes 3 back.
        stocksortrule.setVisibility(View.GONE);

        List<ProductAttribute> attrs =
                activity.sortOrder.attributes;
        for (ProductAttribute attr : attrs) {
            CheckBox ch =
                    (CheckBox) LayoutInflater.from(v.getContext()).
                            inflate(R.layout.product_choice_attribute,
                                    sort_layout,
                                    false);
            ch.setText(attr.getName());
            // The tag must equal the attribute id, because SortApplyClickListener finds each
            // checkbox with findViewWithTag(attr.getId()).
            ch.setTag(attr.getId());
            boolean isInSortingAttributes =
                    activity.sortOrder.sortAttributes.
                            contains(attr.getId());
            ch.setChecked(isInSortingAttributes);
            sort_layout.addView(ch);
        }

        AlertDialog.Builder sort_dialog =
                new AlertDialog.Builder(
                        new ContextThemeWrapper(v.getContext(), R.style.AB_Dialog)
                );
        sort_dialog.setTitle("Сортировка");
        sort_dialog.setView(sort_layout);
        sort_dialog.setPositiveButton("Применить",
                new SortApplyClickListener(this, rg, sort_layout));
        sort_dialog.setNegativeButton("Отмена", null);
        sort_dialog.show();
    }
}
