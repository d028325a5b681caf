/*
 * Holds a label and an index; the constructor ignores both arguments.
 */
package com.gartedex.aclient;

class TemplateEntry {
    String label;
    int index;

    TemplateEntry(CustomTemplatesActivity activity, TemplatesButtonListener listener) {
    }
}
