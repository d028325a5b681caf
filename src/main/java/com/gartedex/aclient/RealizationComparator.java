/*
 * Orders TableColumn objects by ascending order field, and equal orders compare as 0. Because the
 * comparator is raw, any argument that is not a TableColumn throws ClassCastException.
 */
package com.gartedex.aclient;

import com.gartedex.aclient.classes.TableColumn;

import java.util.Comparator;

class RealizationComparator implements Comparator {
    RealizationComparator(RealizationActivity realizationActivity) {
    }

    public int compare(Object obj, Object obj2) {
        return Integer.valueOf(((TableColumn) obj).order).compareTo(Integer.valueOf(((TableColumn) obj2).order));
    }
}
