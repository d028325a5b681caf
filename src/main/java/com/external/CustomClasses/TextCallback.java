/*
 * Callback pairing onCancel, which returns a string, with findIndex, which maps text to an int.
 */
package com.external.CustomClasses;

public interface TextCallback {

    String onCancel();
    int findIndex(String text);


}
