/*
 * Sorts list groups by id in descending order, e.g. ids 3 and 7 put 7 first; every element must be
 * both a ListGroup and a ListItem.
 */
package com.gartedex.aclient;

import com.gartedex.aclient.classes.ListGroup;
import com.gartedex.aclient.classes.ListItem;

import java.util.Comparator;

class ReverseIdComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        ListGroup listItem1 = (ListGroup) o1;
        ListGroup listItem2 = (ListGroup) o2;
        return Long.valueOf(((ListItem) listItem1).getId()).compareTo(Long.valueOf(((ListItem) listItem2).getId())) * -1;
    }

    ReverseIdComparator(LoadCardDataTask cardDataTask) {
    }
}
