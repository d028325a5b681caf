/*
 * A four-string record that only this package can construct, via ConstructorMarker.
 */
package com.gartedex.aclient.classes.items;

class ItemRecord {
    String title;
    String subtitle;
    String note;
    String extra;

    ItemRecord(ConstructorMarker marker) {}

    private ItemRecord() {}
}
