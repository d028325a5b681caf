/*
 * Orders TableColumn objects by their order field in ascending order; neither constructor uses the
 * activity passed to it.
 */
package com.gartedex.aclient.reports;

import com.gartedex.aclient.classes.TableColumn;

import java.util.Comparator;

public class ColumnOrderComparator implements Comparator
{
 	/**
 	 * Both arguments must be TableColumn or the casts throw; equal order values return 0, so the
 	 * sort decides their relative place.
 	 */
 	public int compare(Object first, Object second)
 	{
 		int i = ((TableColumn)first).order;
 		int j = ((TableColumn)second).order;
 		return Integer.valueOf(i).compareTo(Integer.valueOf(j));
 	}

 	ColumnOrderComparator(SalesPlanReportActivity activity) {}

 	public ColumnOrderComparator(android.app.Activity activity) {}
}
