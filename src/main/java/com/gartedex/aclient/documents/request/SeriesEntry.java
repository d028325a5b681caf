/*
 * Plain holder for one series entry, with its name, number and value.
 */
package com.gartedex.aclient.documents.request;

class SeriesEntry {
    String name;
    int number;
    double value;

    SeriesEntry(SeriesEditActivity activity, String name, int number, double value) {
        this.name = name;
        this.number = number;
        this.value = value;
    }
}
