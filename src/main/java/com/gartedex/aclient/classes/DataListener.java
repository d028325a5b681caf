/*
 * Callback pair for being told when data finishes loading and when it later changes.
 */
package com.gartedex.aclient.classes;

public interface DataListener {
    void onDataLoaded();
    void onDataChanged();
}
