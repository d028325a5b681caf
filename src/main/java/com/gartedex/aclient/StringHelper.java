package com.gartedex.aclient;

import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

/**
 * The app's shared text and log helper: builders and joins of strings, logcat and app log lines,
 * hint toasts and status text colours. The overloads are told apart by their arguments.
 */
public final class StringHelper {

    private StringHelper() {
    }

    /** A builder started with the text. */
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    /** A builder of the two parts. */
    public static StringBuilder builder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    /** A builder of the text, the number and the rest. */
    public static StringBuilder builder(String first, int value, String second) {
        return new StringBuilder(first).append(value).append(second);
    }

    /** The builder with both parts appended, as text. */
    public static String appendToString(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /** Logcat line: message and number, under the tag. */
    public static void logValue(String message, int value, String tag) {
        Log.v(tag, message + value);
    }

    public static void logValue(String first, int value1, String second, int value2, String tag) {
        Log.v(tag, first + value1 + second + value2);
    }

    /** Logcat line: the builder with the value appended, under the tag. */
    public static void appendAndLog(StringBuilder builder, String value, String tag) {
        Log.v(tag, builder.append(value).toString());
    }

    /** App log line: the builder with the value appended. */
    public static void appendAndLog(StringBuilder builder, String value) {
        AppUtils.log(builder.append(value).toString());
    }

    /** Reports the exception and writes the builder with its message to the app log. */
    public static void logException(Throwable e, StringBuilder builder) {
        Crashlytics.logException(e);
        AppUtils.logError(builder.append(e.getMessage()).toString());
    }

    /** A hint toast with a string resource, shown for the view's long press. */
    public static void showHint(View view, int textRes, int duration) {
        Toast.makeText(view.getContext(), textRes, duration).show();
    }

    /** Colours the status text with the colour resource. */
    public static void setStatusColor(View item, int colorRes, TextView status) {
        status.setTextColor(item.getResources().getColor(colorRes));
    }
}
