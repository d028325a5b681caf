/*
 * Opens the system screen for managing installed applications when the dialog button is pressed.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;
import android.content.Intent;

class ManageAppsClickListener implements DialogInterface.OnClickListener {
final MainActivity activity;

ManageAppsClickListener(MainActivity activity) {
    this.activity = activity;
}

@Override
public void onClick(DialogInterface dialog, int which) {
    activity.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
}
}
