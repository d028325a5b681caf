/*
 * Builds and shows the sort dialog for the product list. It inflates the product_choice_sort
 * layout, checks the radio button that matches the current sortRule and adds one checkbox per
 * attribute. SortConfirmListener receives the radio group and the container, so it can read the
 * choices back when Apply is pressed.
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

class ProductListSortClickListener implements View.OnClickListener {
    final ProductListActivity activity;

    ProductListSortClickListener(ProductListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ViewGroup ll = (ViewGroup)View.inflate(view.getContext(), R.layout.product_choice_sort, null);
        // заполнение текущих настроек сортировки
        RadioGroup rgSortName = (RadioGroup) ll.findViewById(R.id.rgSortName);
        // Rules 0 to 3 map to radio0 to radio3. Any other value leaves no button checked.
        switch (activity.sortHelper.sortRule) {
            case 0: rgSortName.check(R.id.radio0); break;
            case 1: rgSortName.check(R.id.radio1); break;
            case 2: rgSortName.check(R.id.radio2); break;
            case 3: rgSortName.check(R.id.radio3); break;
        }
        // список свойств
        for (ProductAttribute item : activity.sortHelper.attributes) {
            // The container is passed only for layout parameters, since attach is false. The box
            // is added explicitly below.
            CheckBox cb = (CheckBox)LayoutInflater.from(view.getContext()).inflate(R.layout.product_choice_attribute, ll, false);
            cb.setText(item.getName());
            // The attribute id is stored as the tag, so the confirm listener can find each box
            // with findViewWithTag.
            cb.setTag(item.getId());
            // A box starts checked when its attribute id is already in sortAttributes.
            cb.setChecked(activity.sortHelper.sortAttributes.contains(item.getId()));
            ll.addView(cb);
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(view.getContext(), R.style.AB_Dialog));
        adb.setTitle("Сортировка");
        adb.setView(ll);
        adb.setPositiveButton("Применить", new SortConfirmListener(this, rgSortName, ll));
        // Cancel keeps the current sort settings unchanged.
        adb.setNegativeButton("Отмена", null);
        adb.show();
    }
}
