package com.gartedex.aclient.documents.u_vehicle;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the line's comment equal to the text of the comment field; saveItem stores it.
 */
class CommentTextWatcher implements TextWatcher {
    final VehicleItemActivity activity;

    CommentTextWatcher(VehicleItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        activity.comment = editable.toString();
    }
}
