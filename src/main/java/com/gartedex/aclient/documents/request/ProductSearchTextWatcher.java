/*
 * Turns the text of the product search field into the list filter and restarts the activity's
 * delay timer. The list is therefore reloaded only after typing pauses. Only afterTextChanged does
 * any work.
 */
package com.gartedex.aclient.documents.request;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.CommonClasses.FilterResult;

import java.util.Locale;

class ProductSearchTextWatcher implements TextWatcher {
    private final ProductListActivity activity;

    ProductSearchTextWatcher(ProductListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Lower-casing with the default locale matches the text against the name_lower column.
        String s = editable.toString().toLowerCase(Locale.getDefault());
        if (s.length() > 0) {
            // формируем строковое значение фильтра
            activity.filter = new CommonClasses.FilterResult(
                    "products",
                    new String[] { "name_lower" }, s, s).toString();
        } else
        if (TextUtils.isEmpty(s)) {
            // An empty field removes the filter, so the next reload shows all products.
            activity.filter = null;
        }
        // запускаем по таймеру
        activity.searchDelayTimer.cancel();
        activity.searchDelayTimer.start();
    }
}
