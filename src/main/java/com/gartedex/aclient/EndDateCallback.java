package com.gartedex.aclient;

/**
 * Told when a LIST parameter of the task form gets a new value: the form then counts as changed,
 * so leaving it asks to save.
 */
class EndDateCallback implements ItemMarker {
    final TaskActivity activity;

    EndDateCallback(TaskActivity activity) {
        this.activity = activity;
    }

    void onParameter(ParamItem param, int index, String key) {
        activity.changed = true;
    }
}
