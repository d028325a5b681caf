/*
 * Reports how creating the УПД form ended with a short toast for each outcome; on success, the
 * ready file is also handed to the activity's web view.
 */
package com.gartedex.aclient;

import android.widget.Toast;

import com.gartedex.aclient.classes.FileListener;

import java.io.File;

class RequestPageCallback implements FileListener {

    final RequestPageActivity activity;

    RequestPageCallback(RequestPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDone() {
        // onDone is the branch that reports failure; success arrives through onFileReady.
        Toast.makeText(activity, "Произошла ошибка при создании формы УПД", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFileReady(File file) {
        Toast.makeText(activity, "Форма УПД успешно создана", Toast.LENGTH_SHORT).show();
        activity.prepareWebView(file);
    }
}
