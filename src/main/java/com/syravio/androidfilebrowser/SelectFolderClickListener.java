/*
 * Logs a debug message and passes clicks on the select-folder button to the activity's
 * selectCurrentFolder.
 */
package com.syravio.androidfilebrowser;

import android.util.Log;
import android.view.View;

class SelectFolderClickListener implements View.OnClickListener {
    final FileBrowserActivity activity;

    SelectFolderClickListener(FileBrowserActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View view) {
        Log.d("F_PATH", "onclick for selectFolderButton");

        activity.selectCurrentFolder();
    }
}
