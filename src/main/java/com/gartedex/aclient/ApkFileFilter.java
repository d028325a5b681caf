/*
 * Accepts names ending in .apk or .APK whose entry, resolved against the given directory, is not
 * itself a directory.
 */
package com.gartedex.aclient;

import java.io.File;
import java.io.FilenameFilter;

class ApkFileFilter implements FilenameFilter {
    File file;

	@Override
	public boolean accept(File dir, String name) {
        file = new File(dir.getAbsolutePath() + "/" + name);
        return (name.endsWith(".apk") || name.endsWith(".APK")) && !file.isDirectory();
	}
}
