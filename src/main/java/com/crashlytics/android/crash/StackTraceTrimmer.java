/*
 * Single method that takes a stack trace and returns the array to keep.
 */
package com.crashlytics.android.crash;

interface StackTraceTrimmer {
    StackTraceElement[] trim(StackTraceElement[] stackTraceElementArr);
}
