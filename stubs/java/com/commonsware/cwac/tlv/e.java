// Stand-in for the cwac TouchListView library (discontinued, not on Maven Central), under the
// obfuscated name the app uses: told when a dragged row is released beside the list (removed).
package com.commonsware.cwac.tlv;

public interface e {
	void a(int which);
}
