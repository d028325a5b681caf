/*
 * One-slot hand-off of a list through the single enum instance. getData returns the list and
 * clears it, so a second call returns null until setData runs again.
 */
package com.gartedex.aclient.documents.request;

import java.util.List;

public enum LargeDataTransfer {
	INSTANCE;

	private List mObjectList;

	public static List getData() {
		List list = INSTANCE.mObjectList;
		INSTANCE.mObjectList = null;
		return list;
	}

	public static boolean hasData() {
		return INSTANCE.mObjectList != null;
	}

	public static void setData(List list) {
		INSTANCE.mObjectList = list;
	}
}
