/*
 * Callback that receives a prepared File and a separate signal when the work is done.
 */
package com.gartedex.aclient.classes;

import java.io.File;

public interface FileListener {
    void onFileReady(File file);
    void onDone();
}
