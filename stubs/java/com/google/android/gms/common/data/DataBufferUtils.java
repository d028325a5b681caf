// Stand-in for Google Play services (play-services-base, served only on Google's own repository):
// copies a buffer's items into a list and releases the buffer.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {
	private DataBufferUtils() {
	}

	public static <T> ArrayList<T> freezeAndClose(DataBuffer<T> buffer) {
		ArrayList<T> list = new ArrayList<T>(buffer.getCount());
		for (int i = 0; i < buffer.getCount(); i++) {
			list.add(buffer.get(i));
		}
		buffer.release();
		return list;
	}
}
