/*
 * Completion callback with a single onDone method that takes no arguments.
 */
package com.external.CustomClasses;

public interface DoneCallback {

    void onDone();
}
