// Stand-in for the cwac TouchListView library (discontinued, not on Maven Central), under the
// obfuscated name the app uses: told each time a dragged row passes from one position to another.
package com.commonsware.cwac.tlv;

public interface f {
	void a(int from, int to);
}
