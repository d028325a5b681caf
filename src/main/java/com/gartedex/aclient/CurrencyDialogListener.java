/*
 * Saves the two currency strings the user typed into a dialog as app preferences when the dialog's
 * button is pressed; the two input fields are passed in at construction and read only at click
 * time.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;
import android.widget.EditText;

class CurrencyDialogListener implements DialogInterface.OnClickListener {
final PreferencesActivity preferencesActivity;
final EditText shortInput;
final EditText longInput;

CurrencyDialogListener(PreferencesActivity preferencesActivity, EditText shortInput, EditText longInput) {
    this.preferencesActivity = preferencesActivity;
    this.shortInput = shortInput;
    this.longInput = longInput;
}

@Override
public void onClick(DialogInterface dialog, int which) {
    String currencyShort = shortInput.getText().toString();
    String currencyLong = longInput.getText().toString();
    // Both keys go into one editor, so they are committed together; apply() writes to disk in the
    // background instead of blocking the click.
    preferencesActivity.getPreferenceManager().getSharedPreferences().edit().putString("prefCurrencyShort", currencyShort).putString("prefCurrencyLong", currencyLong).apply();
}
}
