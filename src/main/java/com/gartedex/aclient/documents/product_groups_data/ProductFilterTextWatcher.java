/*
 * Turns the product search text into a name filter and delays the reload. On each edit it
 * lowercases the text, builds a FilterResult over products.name_lower and stores its string form
 * as nameFilter, or null when the text is empty. It then restarts filterTimer, whose finish
 * reloads the list.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.gartedex.aclient.CommonClasses;

import java.util.Locale;

class ProductFilterTextWatcher implements TextWatcher {
    final GroupProductListActivity activity;

    ProductFilterTextWatcher(GroupProductListActivity activity) {
        this.activity = activity;
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        // Lowercasing in the default locale matches the text against the name_lower column.
        String lowerCase = editable.toString().toLowerCase(Locale.getDefault());
        if (!TextUtils.isEmpty(lowerCase)) {
            this.activity.nameFilter = new CommonClasses.FilterResult("products", new String[]{"name_lower"}, lowerCase, lowerCase).toString();
        } else {
            this.activity.nameFilter = null;
        }
        // Cancelling before starting restarts the countdown, so fast typing gives one load after
        // the last keystroke instead of one per character.
        this.activity.filterTimer.cancel();
        this.activity.filterTimer.start();
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
