/*
 * One-method callback interface for passing a deferred action to code that runs it later.
 */
package com.gartedex.aclient;

public interface TaskCallback {
    void execute();
}
