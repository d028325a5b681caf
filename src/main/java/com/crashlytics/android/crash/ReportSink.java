/*
 * Takes timestamped messages, supports flush and close, and exposes SessionInfo.
 */
package com.crashlytics.android.crash;

interface ReportSink {
    void close();

    void flush();

    SessionInfo getSessionInfo();

    void record(long timestamp, String message);
}
