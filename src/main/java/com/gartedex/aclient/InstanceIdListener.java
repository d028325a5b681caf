/*
 * Receives the result of the Firebase instance-ID request and saves the returned token in the
 * app's parameter store under gcm_registration_id. A failed task or a null result is only logged
 * as a warning, and nothing is stored.
 */
package com.gartedex.aclient;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

class InstanceIdListener implements OnCompleteListener {

    final MainActivity activity;

    InstanceIdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task task) {
        if (!task.isSuccessful()) {
            Log.w("MainActivity", "getInstanceId failed", task.getException());
            return;
        }

        // Get Instance ID token
        final InstanceIdResult _result = (InstanceIdResult) task.getResult();

        if (_result == null) {
            Log.w("MainActivity", "InstanceIdResult is null", task.getException());
            return;
        }

        String token = _result.getToken();
        Log.d("MainActivity", "token: " + token);
        DatabaseHelper.putParam(activity.getBaseContext(), "gcm_registration_id", token, String.class);
    }
}
