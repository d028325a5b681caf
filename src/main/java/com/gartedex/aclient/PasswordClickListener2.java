/*
 * Click handler that opens the password dialog titled "Пароль" (Password) over the exchange
 * activity, passing a PasswordCallbackImpl that wraps this listener.
 */
package com.gartedex.aclient;

import android.view.View;

class PasswordClickListener2 implements View.OnClickListener {
    final ExchangeActivity activity;

    PasswordClickListener2(ExchangeActivity exchangeActivity) {
        activity = exchangeActivity;
    }

    public void onClick(View view) {
        AppUtils.showPasswordDialog(activity, "Пароль", new PasswordCallbackImpl(this));
    }
}
