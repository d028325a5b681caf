/*
 * Opens settings from the title screen. When the stored admin password is non-empty it asks for it
 * first; otherwise it starts PreferencesActivity directly with request code 107.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;

class TitleClickListener2 implements View.OnClickListener {

    final TitleActivity activity;

    TitleClickListener2(TitleActivity titleActivity) {
        activity = titleActivity;
    }

    @Override
    public void onClick(View view) {
        // The parameter defaults to "", which counts as no password.
        if (DatabaseHelper.getParam(view.getContext(), "prefAdminPass", "", String.class).length() > 0) {
            AppUtils.showPasswordDialog(view.getContext(), "Пароль", new SettingsPasswordCallback(this));
        } else {
            activity.startActivityForResult(new Intent(view.getContext(), PreferencesActivity.class), 107);
        }
    }
}
