/*
 * Report record for one session: a session id plus its files, exposed through ReportFiles with the
 * JAVA report type. Headers start as a copy of the default headers and are handed out only as a
 * read-only view. The first file is the primary one and also gives the file name, and remove
 * deletes every file.
 */
package com.crashlytics.android.crash;

import com.gartedex.aclient.StringHelper;
import android.util.Log;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class JavaCrashReport implements ReportFiles {
    private final File[] files;
    /**
     * Copied per report, so the shared defaults are never changed through it.
     */
    private final Map headers = new HashMap(ReportHeaders.DEFAULT_HEADERS);
    private final String sessionId;

    public JavaCrashReport(String sessionId, File[] files) {
        this.files = files;
        this.sessionId = sessionId;
    }

    @Override
    public Map getHeaders() {
        return Collections.unmodifiableMap(this.headers);
    }

    @Override
    public File[] getFiles() {
        return this.files;
    }

    @Override
    public String getSessionId() {
        return this.sessionId;
    }

    @Override
    public ReportType getReportType() {
        return ReportType.JAVA;
    }

    @Override
    public File getPrimaryFile() {
        // Needs at least one file; an empty array throws here and in getFileName.
        return this.files[0];
    }

    @Override
    public String getFileName() {
        return this.files[0].getName();
    }

    @Override
    public void remove() {
        for (File file : this.files) {
            c.a.a.a.e logger = c.a.a.a.i.c();
            StringBuilder builder = StringHelper.builder("Removing invalid report file at ");
            builder.append(file.getPath());
            String message = builder.toString();
            if (logger.a(3)) {
                Log.d("CrashlyticsCore", message, null);
            }
            // The result of delete is ignored, so a file that cannot be removed stays in place
            // without notice.
            file.delete();
        }
    }
}
