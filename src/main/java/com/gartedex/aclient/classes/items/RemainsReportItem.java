/*
 * A remains row relabelled through getName() as remains_report, with its own view type, 55.
 */
package com.gartedex.aclient.classes.items;

public class RemainsReportItem extends RemainsItem {

    @Override
    public String getName() {
        return "remains_report";
    }

    @Override
    public int getViewType() {
        return 55;
    }

}
