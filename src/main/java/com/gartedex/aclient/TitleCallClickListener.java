/*
 * Click handler that opens the dialer prefilled with a fixed phone number through an ACTION_DIAL
 * intent. If starting the activity fails, for example because no dialer is installed, the
 * exception is only printed.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class TitleCallClickListener implements View.OnClickListener {
    final TitleActivity activity;

    TitleCallClickListener(TitleActivity activity2) {
        activity = activity2;
    }

    public void onClick(View view) {
        try {
            activity.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel: +7(000)000-00-00")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
