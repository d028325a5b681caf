// Stand-in for Google Play services (play-services-base, served only on Google's own repository):
// a list of results that is released once read.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

public class DataBuffer<T> {
	private List<T> items;

	protected DataBuffer(List<T> items) {
		this.items = new ArrayList<T>(items);
	}

	public int getCount() {
		return items.size();
	}

	public T get(int position) {
		return items.get(position);
	}

	public void release() {
		items = new ArrayList<T>();
	}
}
