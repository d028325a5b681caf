// Stand-in for the cwac TouchListView library (discontinued, not on Maven Central), under the
// obfuscated name the app uses: told when a dragged row is dropped at another position.
package com.commonsware.cwac.tlv;

public interface b_2 {
	void a(int from, int to);
}
