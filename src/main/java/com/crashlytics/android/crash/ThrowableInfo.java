/*
 * Copies a Throwable's localized message, class name and trimmed stack trace, and builds the same
 * record for its cause, giving a linked chain.
 */
package com.crashlytics.android.crash;

class ThrowableInfo {
    public final ThrowableInfo cause;
    public final String className;
    public final String message;
    public final StackTraceElement[] stackTrace;

    public ThrowableInfo(Throwable throwable, StackTraceTrimmer stackTraceTrimmer) {
        this.message = throwable.getLocalizedMessage();
        this.className = throwable.getClass().getName();
        this.stackTrace = stackTraceTrimmer.trim(throwable.getStackTrace());
        Throwable cause = throwable.getCause();
        // Recursion ends at the first null cause; every level uses the same trimmer.
        this.cause = cause == null ? null : new ThrowableInfo(cause, stackTraceTrimmer);
    }
}
