/*
 * Callback that receives a view together with a numeric value and its text.
 */
package com.external.CustomClasses;

import android.view.View;

public interface ValueListener {

    void onValueChanged(View view, double value, String text);

}
