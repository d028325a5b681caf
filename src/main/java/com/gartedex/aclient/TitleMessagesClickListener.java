/*
 * Opens the messages screen from the title screen with startActivityForResult and request code 0,
 * so the title activity receives a result when the messages screen closes.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;

class TitleMessagesClickListener implements android.view.View.OnClickListener {
    final TitleActivity titleActivity;

    TitleMessagesClickListener(TitleActivity titleActivity) {
        this.titleActivity = titleActivity;
    }

    @Override
    public void onClick(View view) {
        titleActivity.startActivityForResult(new Intent(titleActivity, MessagesActivity.class), 0);
    }
}
