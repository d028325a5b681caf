/*
 * Orders TableColumn objects by their order field, smallest first; the constructor keeps nothing,
 * and arguments of any other type throw ClassCastException.
 */
package com.gartedex.aclient.reports;

import com.gartedex.aclient.classes.TableColumn;

import java.util.Comparator;

class PlanColumnComparator implements Comparator {

    PlanColumnComparator(SalesPlanColumnsActivity activity) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        TableColumn column1 = (TableColumn)o1;
        TableColumn column2 = (TableColumn)o2;

        return (Integer.valueOf(column1.order).compareTo(column2.order));
    }
}
