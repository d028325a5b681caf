package com.gartedex.aclient;

import android.widget.Toast;

import com.gartedex.aclient.classes.DataListener;

/**
 * onDataChanged means the password was rejected and shows a toast. onDataLoaded clears
 * showEditButton on the activity and then rebuilds its form without the edit button.
 */
class PasswordCallbackImpl implements DataListener {
    final PasswordClickListener2 parent;

    PasswordCallbackImpl(final PasswordClickListener2 parent) {
        this.parent = parent;
    }

    @Override
    public void onDataChanged() {
        Toast.makeText(this.parent.activity, "Неверный пароль!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDataLoaded() {
        ExchangeActivity activity = this.parent.activity;
        activity.showEditButton = false;
        activity.rebuildForm();
    }
}
