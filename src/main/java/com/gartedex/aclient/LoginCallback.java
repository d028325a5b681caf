/*
 * Result of the password check for the settings screen: onDataChanged reports a wrong password,
 * and onDataLoaded opens PreferencesActivity.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.widget.Toast;

import com.gartedex.aclient.classes.DataListener;

class LoginCallback implements DataListener {
   final PasswordClickListener owner;

   LoginCallback(PasswordClickListener owner) {
      this.owner = owner;
   }

   @Override
   public void onDataChanged() {
      Toast.makeText(this.owner.activity, "Неверный пароль!", Toast.LENGTH_SHORT).show();
   }

   @Override
   public void onDataLoaded() {
      Intent intent = new Intent(this.owner.activity, PreferencesActivity.class);
      // Request code 107 is what the owner activity gets back in onActivityResult.
      this.owner.activity.startActivityForResult(intent, 107);
   }
}
