package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.DateTimeDialog;
import com.external.DateSlider.DefaultDateSlider;
import com.gartedex.aclient.classes.DataListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers shared by the whole app: the data folder and its paths, the app log file
 * aclient_.log, date and number formats, files, device data, the licence check, small dialogs and
 * intents. Dates are kept in the database as "yyyy-MM-dd HH:mm" and shown as "dd.MM.yyyy"; list
 * items keep their times in seconds.
 */
public class AppUtils {

    public static final String DB_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String DISPLAY_DATE_FORMAT = "dd.MM.yyyy";
    public static final String DISPLAY_DATETIME_FORMAT = "dd.MM.yyyy HH:mm";
    public static final String TIME_FORMAT = "HH:mm";
    /** Patterns tried, longest first, when a date is parsed without a pattern. */
    private static final String[] KNOWN_FORMATS = {"yyyy-MM-dd HH:mm:ss", DB_FORMAT, "yyyy-MM-dd",
            "dd.MM.yyyy HH:mm:ss", DISPLAY_DATETIME_FORMAT, DISPLAY_DATE_FORMAT, TIME_FORMAT};
    private static final String LOG_FILE = "aclient_.log";
    private static final String DATA_FOLDER = "aclient/";

    private static Context appContext;

    /** Called first in AClientApp.onCreate: the helpers without a Context use this one. */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // ------------------------------------------------------------------ paths

    /** The app's data folder on external storage (internal files dir when there is none), ending with "/". */
    public static String getExternalDataDir() {
        return getDataFolder(appContext);
    }

    private static String getDataFolder(Context ctx) {
        File base = ctx.getExternalFilesDir(null);
        if (base == null)
            base = ctx.getFilesDir();
        return base.getAbsolutePath() + "/" + DATA_FOLDER;
    }

    /** The data folder joined with a relative name, e.g. "param_files/" or "products_pics/a.jpg". */
    public static String getFolderPath(String name) {
        return getExternalDataDir() + (name == null ? "" : name);
    }

    public static String getFolderPath(String name, Context ctx) {
        return getDataFolder(ctx) + (name == null ? "" : name);
    }

    public static String resolvePath(String name) { return getFolderPath(name); }
    public static String resolvePath(String name, Context ctx) { return getFolderPath(name, ctx); }
    public static String getFilePath(String name) { return getFolderPath(name); }
    public static String getFilePath(String name, Context ctx) { return getFolderPath(name, ctx); }
    public static String getFilesPath(String name, Context ctx) { return getFolderPath(name, ctx); }
    public static String buildFilePath(String name, Context ctx) { return getFolderPath(name, ctx); }
    public static String getSignatureDir(String name, Context ctx) { return getFolderPath(name, ctx); }
    public static String getStorageDir(String name, Context ctx) { return getFolderPath(name, ctx); }
    public static String getStorageDir(String name) { return getFolderPath(name); }
    public static String getAppFilePath(String name) { return getFolderPath(name); }
    public static String getAppDataPath(String name) { return getFolderPath(name); }
    public static String getDataPath(String name) { return getFolderPath(name); }
    public static String getDataDir(String name) { return getFolderPath(name); }
    public static String getDirectory(String name) { return getFolderPath(name); }
    public static String getParamsPath(String name) { return getFolderPath(name); }
    public static String getParamFilesDir(String name) { return getFolderPath(name); }
    public static String getLocalFilePath(String name) { return getFolderPath(name); }
    public static String getExternalPath(String name) { return getFolderPath(name); }
    public static String getSdCardPath(String name) { return getFolderPath(name); }
    public static String getSdCardDir() { return getExternalDataDir(); }
    public static String getStoragePath() { return getExternalDataDir(); }

    /** A folder name as a full folder path ending with "/". */
    public static String toDirectoryPath(String name) {
        String path = getFolderPath(name);
        return path.endsWith("/") ? path : path + "/";
    }

    /** The folder the settings and the database are exported to. */
    public static String getExportFolder() {
        return getFolderPath("backup/");
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardAvailable() { return isExternalStorageAvailable(); }
    public static boolean isSdCardPresent() { return isExternalStorageAvailable(); }
    public static boolean canMoveDatabase() { return isExternalStorageAvailable(); }

    /** True when the databases are kept in the data folder (prefMoveDB set and storage mounted). */
    public static boolean saveDatabaseExternal() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getInt("prefMoveDB", 0) != 0
                && isExternalStorageAvailable();
    }

    /** The full path of the main database file, where it is now. */
    public static String getDatabaseLocation(Context ctx) {
        File external = new File(getFolderPath("databases/client_data.db", ctx));
        return external.exists() ? external.getAbsolutePath() : ctx.getDatabasePath("client_data.db").getAbsolutePath();
    }

    public static boolean createFolder(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDir(String path) { return createFolder(path); }
    public static boolean createDirectory(String path) { return createFolder(path); }
    public static boolean ensureDir(String path) { return createFolder(path); }
    public static boolean ensureDirectory(String path) { return createFolder(path); }
    public static boolean makeDirs(String path) { return createFolder(path); }

    // ------------------------------------------------------------------ log file

    /** Writes one line to logcat and to the app log file aclient_.log in the data folder. */
    public static synchronized void log(String message) {
        Log.v("AClient", String.valueOf(message));
        if (appContext == null)
            return;
        Writer writer = null;
        try {
            File file = new File(getFolderPath(LOG_FILE));
            createFolder(file.getParent());
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(formatCalendar(Calendar.getInstance(), "dd.MM.yyyy HH:mm:ss") + " " + message + "\r\n");
        } catch (IOException e) {
            Log.e("AClient", "log write failed: " + e.getMessage());
        } finally {
            closeQuietly(writer);
        }
    }

    public static void logError(String message) {
        Log.e("AClient", String.valueOf(message));
        log("ERROR " + message);
    }

    public static void writeLog(String message) { log(message); }
    public static void logEvent(String message) { log(message); }
    public static void logMessage(String message) { log(message); }
    public static void showMessage(String message) { log(message); }
    public static void showError(String message) { logError(message); }

    // ------------------------------------------------------------------ dates

    /** Formats with a pattern; the other format helpers go through here. */
    public static String formatCalendar(Calendar calendar, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    /** A calendar in the database format "yyyy-MM-dd HH:mm". */
    public static String formatCalendar(Calendar calendar) { return formatCalendar(calendar, DB_FORMAT); }
    public static String formatDate(Calendar calendar) { return formatCalendar(calendar, DB_FORMAT); }
    public static String formatDateTime(Calendar calendar) { return formatCalendar(calendar, DB_FORMAT); }
    public static String formatDbDate(Calendar calendar) { return formatCalendar(calendar, DB_FORMAT); }
    public static String toDbDate(Calendar calendar) { return formatCalendar(calendar, DB_FORMAT); }
    public static String toDateString(Calendar calendar) { return formatCalendar(calendar, DB_FORMAT); }
    public static String serializeDate(Calendar calendar) { return formatCalendar(calendar, DB_FORMAT); }

    public static String formatDate(Calendar calendar, String pattern) { return formatCalendar(calendar, pattern); }
    /** With the given month and day names, e.g. the nominative month names for "MMMM yyyy". */
    public static String formatDate(Calendar calendar, String pattern, java.text.DateFormatSymbols symbols) {
        return new SimpleDateFormat(pattern, symbols).format(calendar.getTime());
    }
    public static String format(Calendar calendar, String pattern) { return formatCalendar(calendar, pattern); }

    /** A calendar for the screen, "dd.MM.yyyy". */
    public static String formatDisplayDate(Calendar calendar) { return formatCalendar(calendar, DISPLAY_DATE_FORMAT); }
    public static String toDisplayDate(Calendar calendar) { return formatCalendar(calendar, DISPLAY_DATE_FORMAT); }
    public static String toDisplayString(Calendar calendar) { return formatCalendar(calendar, DISPLAY_DATE_FORMAT); }
    public static String formatListDate(Calendar calendar) { return formatCalendar(calendar, DISPLAY_DATETIME_FORMAT); }
    public static String formatTime(Calendar calendar) { return formatCalendar(calendar, TIME_FORMAT); }

    public static String formatDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return formatCalendar(calendar, DISPLAY_DATE_FORMAT);
    }

    /** Seconds since the epoch, as the list items keep them, formatted with a pattern. */
    public static String format(long seconds, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        return formatCalendar(calendar, pattern);
    }

    public static String formatDate(long seconds, String pattern) { return format(seconds, pattern); }
    public static String formatTimestamp(long seconds, String pattern) { return format(seconds, pattern); }
    public static String formatTimestampWith(long seconds, String pattern) { return format(seconds, pattern); }
    public static String formatDate(long seconds) { return format(seconds, DISPLAY_DATE_FORMAT); }
    /** Seconds since the epoch as "dd.MM.yyyy HH:mm" for the document lists. */
    public static String formatDateTime(long seconds) { return format(seconds, DISPLAY_DATETIME_FORMAT); }
    public static String formatDatetime(long seconds) { return format(seconds, DISPLAY_DATETIME_FORMAT); }
    public static String formatTimestamp(long seconds) { return format(seconds, DISPLAY_DATETIME_FORMAT); }
    public static String formatUnixTime(long seconds) { return format(seconds, DISPLAY_DATETIME_FORMAT); }
    public static String formatSeconds(long seconds) { return format(seconds, DISPLAY_DATETIME_FORMAT); }
    public static String formatTime(long seconds) { return format(seconds, DISPLAY_DATETIME_FORMAT); }

    /**
     * Parses text with the pattern, or with a null pattern by the known database and display
     * formats. Text that does not parse is logged and gives the current time.
     */
    public static Calendar parseCalendar(String text, String pattern) {
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(text))
            return calendar;
        String[] patterns = pattern != null ? new String[]{pattern} : KNOWN_FORMATS;
        for (String p : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(p, Locale.getDefault());
                format.setLenient(false);
                calendar.setTime(format.parse(text.trim()));
                return calendar;
            } catch (ParseException e) {
                // the next pattern is tried
            }
        }
        logError("AppUtils.parseCalendar: unknown date " + text);
        return calendar;
    }

    public static Calendar parseCalendar(String text) { return parseCalendar(text, null); }
    public static Calendar parseDate(String text, String pattern) { return parseCalendar(text, pattern); }
    public static Calendar parseDate(String text) { return parseCalendar(text, null); }
    public static Calendar parseDateTime(String text) { return parseCalendar(text, null); }
    public static Calendar parseDatetime(String text) { return parseCalendar(text, null); }
    public static Calendar parseDbDate(String text) { return parseCalendar(text, null); }
    public static Calendar parseDisplayDate(String text) { return parseCalendar(text, null); }
    public static Calendar parseTime(String text) { return parseCalendar(text, null); }
    public static Calendar deserializeDate(String text) { return parseCalendar(text, null); }
    public static Calendar toCalendar(String text) { return parseCalendar(text, null); }

    /** Rewrites a date from one pattern (null: any known format) to another. */
    public static String convertDate(String text, String fromPattern, String toPattern) {
        return formatCalendar(parseCalendar(text, fromPattern), toPattern);
    }

    public static String reformatDate(String text, String from, String to) { return convertDate(text, from, to); }
    public static String convertDateFormat(String text, String from, String to) { return convertDate(text, from, to); }
    public static String formatDate(String text, String from, String to) { return convertDate(text, from, to); }

    /** Whole days from the first calendar to the second. */
    public static long daysBetween(Calendar from, Calendar to) {
        long fromMs = from.getTimeInMillis() + from.get(Calendar.ZONE_OFFSET) + from.get(Calendar.DST_OFFSET);
        long toMs = to.getTimeInMillis() + to.get(Calendar.ZONE_OFFSET) + to.get(Calendar.DST_OFFSET);
        return (toMs - fromMs) / (24L * 60 * 60 * 1000);
    }

    // ------------------------------------------------------------------ numbers and text

    /** A String.format pattern with the given number of decimals, e.g. 2 gives "%2.2f". */
    public static String getDecimalFormat(int decimals) {
        return "%2." + decimals + "f";
    }

    public static String decimalFormat(int decimals) { return getDecimalFormat(decimals); }
    public static String numberFormat(int decimals) { return getDecimalFormat(decimals); }
    public static String getNumberFormat(int decimals) { return getDecimalFormat(decimals); }
    public static String getDecimalPattern(int decimals) { return getDecimalFormat(decimals); }
    public static String getPricePattern(int decimals) { return getDecimalFormat(decimals); }
    public static String formatAmount(int decimals) { return getDecimalFormat(decimals); }

    /** True when value is a whole multiple of step, both taken to the given number of decimals. */
    public static boolean isMultiple(double value, double step, int scale) {
        BigDecimal v = new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP);
        BigDecimal s = new BigDecimal(step).setScale(scale, BigDecimal.ROUND_HALF_UP);
        if (s.signum() == 0)
            return true;
        return v.remainder(s).signum() == 0;
    }

    public static boolean isMultipleOf(double value, double step, int scale) { return isMultiple(value, step, scale); }
    public static boolean equalsWithPrecision(double value, double step, int scale) { return isMultiple(value, step, scale); }

    /** True for text that Integer.valueOf reads. */
    public static boolean isNumeric(String text) {
        if (TextUtils.isEmpty(text))
            return false;
        try {
            Integer.parseInt(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isEmptyValue(String text) { return isNumeric(text); }

    /**
     * "#RRGGBB" or "#AARRGGBB"; without "#" the decimal number the exchange stores (hex digits otherwise);
     * none is 0 (no colour). Throws NumberFormatException for other text.
     */
    public static int parseColor(String text) {
        if (TextUtils.isEmpty(text))
            return 0;
        String hex = text.trim();
        if (hex.startsWith("#"))
            return (int) Long.parseLong(hex.substring(1), 16) | (hex.length() == 7 ? 0xFF000000 : 0);
        if (hex.matches("-?\\d+"))
            return (int) Long.parseLong(hex);
        return (int) Long.parseLong(hex, 16);
    }

    /** Joins the items with ",". */
    public static String join(Collection items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            sb.append(it.next());
            if (it.hasNext())
                sb.append(separator);
        }
        return sb.toString();
    }

    public static String join(List items, String separator) { return join((Collection) items, separator); }
    public static String join(List items) { return join((Collection) items, ","); }
    public static String joinList(List items) { return join((Collection) items, ","); }
    public static String joinKeys(List items) { return join((Collection) items, ","); }
    public static String joinToString(List items) { return join((Collection) items, ","); }
    public static String listToString(List items) { return join((Collection) items, ","); }
    public static String joinIds(List items) { return join((Collection) items, ","); }
    public static String joinValues(List items) { return join((Collection) items, ","); }
    public static String joinDays(List items) { return join((Collection) items, ","); }

    /**
     * One item of a string array of variants of the same text ("client", "customer"...), chosen
     * by the prefLocale parameter the server sends; the first one when it is out of range.
     */
    public static String getArrayString(Context ctx, int arrayId) {
        String[] items = ctx.getResources().getStringArray(arrayId);
        int index = 0;
        try {
            index = Integer.parseInt(String.valueOf(DatabaseHelper.getParam(ctx, "prefLocale", "0", String.class)).trim());
        } catch (NumberFormatException e) {
            index = 0;
        }
        return items.length == 0 ? "" : items[index >= 0 && index < items.length ? index : 0];
    }

    public static String getArrayText(Context ctx, int id) { return getArrayString(ctx, id); }
    public static String getLocaleString(Context ctx, int id) { return getArrayString(ctx, id); }
    public static String getLocalizedString(Context ctx, int id) { return getArrayString(ctx, id); }
    public static String getLocalizedText(Context ctx, int id) { return getArrayString(ctx, id); }
    public static String getMessage(Context ctx, int id) { return getArrayString(ctx, id); }
    public static String getString(Context ctx, int id) { return getArrayString(ctx, id); }
    public static String getStringFromArray(Context ctx, int id) { return getArrayString(ctx, id); }

    // ------------------------------------------------------------------ files

    /** Copies a file, creating the target folder; false when it fails. */
    public static boolean copyFile(String source, String destination) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File target = new File(destination);
            if (target.getParentFile() != null)
                createFolder(target.getParent());
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            copy(in, out);
            return true;
        } catch (IOException e) {
            Crashlytics.logException(e);
            logError("copyFile(" + source + ", " + destination + "): " + e.getMessage());
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0)
            out.write(buffer, 0, read);
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    /** Names of the .apk files in a folder, never null. */
    public static String[] listApkFiles(String path) {
        String[] names = new File(path).list(new ApkFileFilter());
        return names != null ? names : new String[0];
    }

    public static String[] listFiles(String path) { return listApkFiles(path); }

    /** Packs the files, each under its own name, into one zip archive. */
    public static void zipFiles(String[] files, String zipPath) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            for (String name : files) {
                File file = new File(name);
                zip.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new BufferedInputStream(new FileInputStream(file));
                try {
                    copy(in, zip);
                } finally {
                    in.close();
                }
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
    }

    /** Unpacks a zip archive into a folder; false when it fails or an entry points outside it. */
    public static boolean unzip(String zipPath, String folder) throws IOException {
        ZipInputStream zip = null;
        try {
            File root = new File(folder);
            createFolder(folder);
            zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(root, entry.getName());
                if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                    logError("unzip: entry outside the folder " + entry.getName());
                    return false;
                }
                if (entry.isDirectory()) {
                    createFolder(file.getPath());
                    continue;
                }
                createFolder(file.getParent());
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(zip, out);
                } finally {
                    out.close();
                }
            }
            return true;
        } catch (IOException e) {
            Crashlytics.logException(e);
            logError("unzip(" + zipPath + "): " + e.getMessage());
            return false;
        } finally {
            closeQuietly(zip);
        }
    }

    /** Writes the lines in UTF-16LE ("Unicode"), with a byte order mark when useBom is set; a failure is logged and gives false. */
    public static boolean writeFile(boolean useBom, List<String> lines, String fileName) {
        try {
            OutputStream out = new FileOutputStream(fileName);
            try {
                if (useBom)
                    out.write(new byte[]{(byte) 0xFF, (byte) 0xFE});
                writeLines(new OutputStreamWriter(out, "UTF-16LE"), lines);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            Crashlytics.logException(e);
            logError("writeFile(" + fileName + "): " + e.getMessage());
            return false;
        }
    }

    /** Writes the lines in windows-1251; a failure is logged. */
    public static void writeFile(List<String> lines, String fileName) {
        try {
            writeLines(new OutputStreamWriter(new FileOutputStream(fileName), "windows-1251"), lines);
        } catch (IOException e) {
            Crashlytics.logException(e);
            logError("writeFile(" + fileName + "): " + e.getMessage());
        }
    }

    private static void writeLines(Writer writer, List<String> lines) throws IOException {
        try {
            for (String line : lines)
                writer.write(line + "\r\n");
        } finally {
            writer.close();
        }
    }

    /** MD5 of the text's UTF-8 bytes, as upper-case hex. */
    public static String hashString(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            Crashlytics.logException(e);
            logError("hashString: " + e.getMessage());
            return "";
        }
    }

    /** MD5 of the file's contents, as upper-case hex; "" when it cannot be read. */
    public static String hashFile(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0)
                digest.update(buffer, 0, read);
            return toHex(digest.digest());
        } catch (Exception e) {
            Crashlytics.logException(e);
            logError("hashFile(" + file + "): " + e.getMessage());
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    public static String getFileHash(File file) { return hashFile(file); }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        return sb.toString();
    }

    /** Copies the main database file to the export folder; its path, or "" when it fails. */
    public static String exportDatabase(Context ctx) {
        String target = getExportFolder() + "client_data.db";
        return copyFile(getDatabaseLocation(ctx), target) ? target : "";
    }

    /** Copies the app settings file to the export folder, where the settings import reads it. */
    public static String exportSettings(Context ctx) {
        String name = ctx.getPackageName() + "_preferences.xml";
        File prefs = new File(new File(ctx.getApplicationInfo().dataDir, "shared_prefs"), name);
        String target = getExportFolder() + name;
        return copyFile(prefs.getAbsolutePath(), target) ? target : "";
    }

    /** Writes the sys_params parameters as "param=value" lines to the export folder. */
    public static String exportPreferences(Context ctx) {
        String target = getExportFolder() + "sys_params.txt";
        List<String> lines = new ArrayList<String>();
        DatabaseHelper db = new DatabaseHelper(ctx);
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                Cursor cursor = db.database.query("sys_params", new String[]{"param", "value"}, null, null, null, null, null);
                while (cursor.moveToNext())
                    lines.add(cursor.getString(0) + "=" + cursor.getString(1));
                cursor.close();
                createFolder(getExportFolder());
                if (!writeFile(true, lines, target))
                    return "";
            } catch (Exception e) {
                Crashlytics.logException(e);
                logError("exportPreferences: " + e.getMessage());
                return "";
            } finally {
                db.close();
            }
        }
        return target;
    }

    /** The files a problem report carries: the main database, the GPS database, the last exchange file. */
    public static String getReportFilePath(Context ctx) {
        return existing(getDatabaseLocation(ctx));
    }

    public static String getSecondReportFilePath(Context ctx) {
        File external = new File(getFolderPath("databases/gps_data.db", ctx));
        return existing(external.exists() ? external.getAbsolutePath() : ctx.getDatabasePath("gps_data.db").getAbsolutePath());
    }

    public static String getThirdReportFilePath(Context ctx) {
        boolean internal = PreferenceManager.getDefaultSharedPreferences(ctx).getInt("prefMoveDB", 0) == 0;
        return existing((internal ? ctx.getFilesDir() + "/" : getDataFolder(ctx)) + "download_data.dat");
    }

    private static String existing(String path) {
        return new File(path).exists() ? path : "";
    }

    // ------------------------------------------------------------------ device

    /** The device IMEI, or the Android id where the phone gives none; null when neither is known. */
    public static String getImei(Context ctx) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null)
                id = tm.getDeviceId();
        } catch (Exception e) {
            Log.v("AppUtils", "getDeviceId: " + e.getMessage());
        }
        if (TextUtils.isEmpty(id))
            id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? null : id;
    }

    public static String getDeviceKey(Context ctx) { return getImei(ctx); }

    public static String getClientVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The schema version the database is raised to: the app's version code. */
    public static int getDbVersion(Context ctx) { return getVersionCode(ctx); }

    public static String getSystemInfo(Context ctx) {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + "), "
                + Build.MANUFACTURER + " " + Build.MODEL + ", AClient " + getClientVersion(ctx)
                + " [" + getVersionCode(ctx) + "], IMEI " + getImei(ctx);
    }

    /** True when the fix moved, or there was no earlier fix. */
    public static boolean isLocationChanged(Location location, Location last) {
        return last == null || location.getLatitude() != last.getLatitude() || location.getLongitude() != last.getLongitude();
    }

    // ------------------------------------------------------------------ licence

    /**
     * STAND-IN for the maker's licence server: the key algorithm belongs to the maker and can't be
     * had here, so this check refuses every key and the app stays in its demo mode (isKeyValid and
     * isEqual go through it too).
     */
    public static boolean checkLicenseKey(String deviceId, String key) {
        return false;
    }

    public static boolean isKeyValid(String deviceId, String key) { return checkLicenseKey(deviceId, key); }
    public static boolean isEqual(String deviceId, String key) { return checkLicenseKey(deviceId, key); }

    // ------------------------------------------------------------------ dialogs

    /**
     * Asks for the administrator password (prefAdminPass): onDataLoaded when it matches,
     * onDataChanged when it does not.
     */
    public static void showPasswordDialog(final Context ctx, String title, final DataListener listener) {
        final EditText input = new EditText(ctx);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = DatabaseHelper.getParam(ctx, "prefAdminPass", "", String.class);
                        if (password.equals(input.getText().toString()))
                            listener.onDataLoaded();
                        else
                            listener.onDataChanged();
                    }
                })
                .setNegativeButton("Отмена", null)
                .show();
    }

    public static void requestLogin(Context ctx, String title, DataListener listener) {
        showPasswordDialog(ctx, title, listener);
    }

    /** Opens a date picker on the date the button shows and writes the picked date back to it. */
    public static void handleButtonClick(Button button, Context ctx) {
        Calendar calendar = parseCalendar(button.getText().toString(), null);
        if (PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("prefOldDatePicker", false))
            new DateTimeDialog(ctx, new ButtonDateListener2(button), calendar, 1).show();
        else
            new DefaultDateSlider(ctx, new ButtonDateListener(button), calendar).show();
    }

    // ------------------------------------------------------------------ intents

    public static void callPhone(Context ctx, String number) {
        startIntent(ctx, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim())));
    }

    public static void sendEmail(Context ctx, String address) {
        startIntent(ctx, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address.trim())));
    }

    public static void openWebsite(Context ctx, String url) {
        String link = url.trim();
        if (!link.startsWith("http://") && !link.startsWith("https://"))
            link = "http://" + link;
        startIntent(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /** Shows the address on a map, at its stored coordinates when it has them. */
    public static void openAddress(Context ctx, String addressId, String address) {
        double[] point = getAddressPoint(ctx, addressId);
        String uri = point != null
                ? "geo:" + point[0] + "," + point[1] + "?q=" + point[0] + "," + point[1] + "(" + Uri.encode(address) + ")"
                : "geo:0,0?q=" + Uri.encode(address);
        startIntent(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** Sends the address, with a map link when it has coordinates, to an app the user picks. */
    public static void shareAddress(Context ctx, String addressId, String address) {
        double[] point = getAddressPoint(ctx, addressId);
        String text = address + (point != null ? "\nhttps://maps.google.com/?q=" + point[0] + "," + point[1] : "");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startIntent(ctx, Intent.createChooser(intent, "Отправить адрес"));
    }

    private static double[] getAddressPoint(Context ctx, String addressId) {
        DatabaseHelper db = new DatabaseHelper(ctx);
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                Cursor cursor = db.database.query("address", new String[]{"gps_latitude", "gps_longitude"},
                        "id_address=?", new String[]{String.valueOf(addressId)}, null, null, null);
                double[] point = null;
                if (cursor.moveToFirst() && !cursor.isNull(0) && !cursor.isNull(1)
                        && (cursor.getDouble(0) != 0 || cursor.getDouble(1) != 0))
                    point = new double[]{cursor.getDouble(0), cursor.getDouble(1)};
                cursor.close();
                return point;
            } catch (Exception e) {
                Crashlytics.logException(e);
                logError("getAddressPoint: " + e.getMessage());
                return null;
            } finally {
                db.close();
            }
        }
    }

    private static void startIntent(Context ctx, Intent intent) {
        if (!(ctx instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logError("startActivity: " + e.getMessage());
        }
    }
}
