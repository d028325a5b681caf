/*
 * Opens a file when the callback runs, but only if a file exists at the path built from the stored
 * relative path and the loader's context; otherwise it does nothing.
 */
package com.gartedex.aclient;

import java.io.File;

class FileCheckCallback implements TaskCallback {

    final String path;

    final CustomerInfoItem loader;

    FileCheckCallback(CustomerInfoItem loader, String path) {
        this.loader = loader;
        this.path = path;
    }

    @Override
    public void execute() {
        File file = new File(AppUtils.buildFilePath(path, loader.context));
        if(!file.exists()) return;
        loader.openFile(file);
    }
}
