package com.gartedex.aclient;

/**
 * A job run off the UI thread by AbstractBaseActivity.runTask: execute() does the work in the
 * background, onFinished gets its result back on the UI thread.
 */
public interface Toggleable {
    boolean execute();
    void onFinished(boolean result);
}
