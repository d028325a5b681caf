/*
 * Handles a dialog button by checking the typed text against an expected string and reporting the
 * result to a DataListener.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;
import android.widget.EditText;

import com.gartedex.aclient.classes.DataListener;

class ConfirmTextListener implements DialogInterface.OnClickListener {

    final EditText input;
    final String expected;
    final DataListener callback;

    ConfirmTextListener(EditText editText, String str, DataListener dataListener) {
        input = editText;
        expected = str;
        callback = dataListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The match is exact: case-sensitive and untrimmed, so "abc " does not match "abc" and
        // leads to onDataChanged.
        if (input.getText().toString().equals(expected)) {
            callback.onDataLoaded();
        } else {
            callback.onDataChanged();
        }
    }
}
