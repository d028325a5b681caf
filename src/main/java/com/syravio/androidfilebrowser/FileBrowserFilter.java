/*
 * Decides which directory entries the file browser lists, using the activity's showUnreadable flag
 * and fileExtension and the static FileBrowserActivity.selectionMode.
 */
package com.syravio.androidfilebrowser;

import java.io.File;
import java.io.FilenameFilter;

class FileBrowserFilter implements FilenameFilter {
    final FileBrowserActivity activity;

    FileBrowserFilter(FileBrowserActivity activity2) {
        activity = activity2;
    }

    // Selection mode 1 accepts only folders, mode 2 accepts files matching the extension filter
    @Override
    public boolean accept(File file, String str) {
        boolean exists;
        File file2 = new File(file, str);
        boolean showUnreadable = activity.showUnreadable;

        // True when the entry can be read or unreadable entries are shown. It does not test
        // whether the file exists.
        exists = !(!showUnreadable && !file2.canRead());

        if(FileBrowserActivity.selectionMode == 1) {
            return !(!(file2.isDirectory() && exists));
        }

        if (FileBrowserActivity.selectionMode == 2) {
            // In mode 2, entries that are not files pass on readability alone. Files also need a
            // name ending with fileExtension, matched case-sensitively.
            if(file2.isFile() && (activity.fileExtension != null)) {
                return !(!(exists && file2.getName().endsWith(activity.fileExtension)));
            }

            return exists;
        }

        // Any other mode lists every entry, readable or not.
        return true;
    }
}
