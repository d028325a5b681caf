package com.gartedex.aclient;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

/**
 * The stock tab's price type button: a check list of the price types whose prices each product
 * row shows. "Применить" stores the checked ones (CategoryCheckListener).
 */
class PriceTypesClickListener implements View.OnClickListener {
    final CatergoryTreeActivity activity;

    PriceTypesClickListener(CatergoryTreeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int count = activity.priceTypes.size();
        CharSequence[] names = activity.priceTypes.toArray(new CharSequence[count]);
        boolean[] checked = new boolean[count];
        for (int i = 0; i < count; i++) {
            checked[i] = activity.priceTypes.get(i).isChecked();
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AB_Dialog));
        dialog.setTitle("Типы цен");
        dialog.setMultiChoiceItems(names, checked, new CategoryChoiceListener(activity));
        dialog.setPositiveButton("Применить", new CategoryCheckListener(activity, checked));
        dialog.setNegativeButton("Отмена", null);
        dialog.show();
    }
}
