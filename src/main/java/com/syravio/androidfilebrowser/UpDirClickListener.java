/*
 * Moves the file browser up one directory when the up button is clicked.
 */
package com.syravio.androidfilebrowser;

import android.util.Log;
import android.view.View;

class UpDirClickListener implements View.OnClickListener {
    final FileBrowserActivity activity;

    UpDirClickListener(FileBrowserActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View view) {
        Log.d("F_PATH", "onclick for upDirButton");

        activity.goUpDirectory();
        // The list is reloaded for the new directory before the adapter is notified, and the path
        // display is refreshed last.
        activity.loadFileList();
        activity.adapter.notifyDataSetChanged();
        activity.updateCurrentDirectoryView();
    }
}
