/*
 * Opens a mail app, through a chooser, to write to the fixed contact address.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class EmailClickListener implements View.OnClickListener {
final TitleActivity activity;

EmailClickListener(TitleActivity activity) {
    this.activity = activity;
}

@Override
public void onClick(View v) {
    try {
        Intent i = new Intent(Intent.ACTION_SENDTO
                , Uri.parse("mailto:info@contact.example"));
        activity.startActivity(Intent.createChooser(i, "Напишите нам"));
    } catch (Exception ex) {
        ex.printStackTrace();
    }
}
}
