package com.gartedex.aclient;

import static com.gartedex.aclient.Shown.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.external.CustomClasses.BluetoothScanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * §13 settings and maintenance: summaries and their limits, clearing or recreating the database
 * behind the admin password, the integrity check, moving the database, the templates, the
 * report whose mail server cannot be reached, and the backup to the replacement server (stubs/server,
 * started by its README command on a free loopback port) and the restore from it.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final AClientApp app = (AClientApp) RuntimeEnvironment.getApplication();
    private static final String DEVICE_ID = "358240051111112";
    private PreferencesActivity settings;
    private Process server;

    @After
    public void stopServer() {
        if (server != null)
            server.destroy();
    }

    @Before
    public void openSettings() {
        assertTrue(app.initDatabase());
        app.bluetoothScanner = new BluetoothScanner(app, false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DatabaseHelper.execSql(app, "INSERT INTO customers(id_customer,name) VALUES(?,?)", new Object[] {"C1", "Ромашка"});
        settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
    }

    @Test
    public void precisionSettingIsCappedAtEightAndItsSummaryFollows() {
        assertEquals("2 знака (Пример: 1234.57)", summary("prefDecimalCount"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefDecimalCount", "12").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8", PreferenceManager.getDefaultSharedPreferences(app).getString("prefDecimalCount", ""));
        assertEquals("8 знаков (Пример: 1234.56789000)", summary("prefDecimalCount"));
    }

    @Test
    public void clearingTheDatabaseNeedsTheAdminPasswordAndKeepsTheServiceTables() throws Exception {
        DatabaseHelper.putParam(app, "prefAdminPass", "4321", String.class);
        int columns = count("columns");
        assertTrue(columns > 0);

        AlertDialog dialog = clickForDialog("prefRecreateDB");
        ((EditText) dialog.findViewById(R.id.edPassword)).setText("1");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Неверный пароль!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("customers"));

        dialog = clickForDialog("prefRecreateDB");
        ((EditText) dialog.findViewById(R.id.edPassword)).setText("4321");
        ((CompoundButton) dialog.findViewById(R.id.cbPartial)).setChecked(true);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        waitForToast("База данных пересоздана!\nПроизведите обмен с сервером!");
        assertEquals(0, count("customers"));
        assertEquals(0, count("sys_params"));
        assertEquals(columns, count("columns"));
    }

    @Test
    public void recreatingTheDatabaseStartsFromTheEmptySchema() throws Exception {
        DatabaseHelper.putParam(app, "prefAdminPass", "4321", String.class);
        AlertDialog dialog = clickForDialog("prefRecreateDB");
        ((EditText) dialog.findViewById(R.id.edPassword)).setText("4321");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        waitForToast("База данных пересоздана!\nПроизведите обмен с сервером!");
        assertEquals(0, count("customers"));
        DatabaseHelper db = new DatabaseHelper(app);
        try {
            db.openDefault();
            assertTrue("the upgrade ran again", db.tableExists("messages"));
        } finally {
            db.close();
        }
    }

    @Test
    public void checkOfAHealthyDatabaseReportsNoErrors() {
        AlertDialog dialog = clickForDialog("prefCheckDB");
        assertEquals("Ошибок в базе данных не обнаружено", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void databaseMovesToTheSdFolderAndBackWithItsData() {
        File internal = app.getDatabasePath("client_data.db");
        File external = new File(AppUtils.getExternalPath("databases/") + "client_data.db");

        click("prefMoveDB");
        assertEquals("База данных успешно перемещена", ShadowToast.getTextOfLatestToast());
        assertTrue(external.exists());
        assertFalse(internal.exists());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("prefMoveDB", 0));
        assertEquals(external.getAbsolutePath(), summary("prefDbPath"));
        assertEquals(1, count("customers"));

        click("prefMoveDB");
        assertTrue(internal.exists());
        assertFalse(external.exists());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("prefMoveDB", 1));
        assertEquals(1, count("customers"));
    }

    @Test
    public void templatesAreAddedRenamedAndDeleted() {
        click("pref_edit_templates");
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(CustomTemplatesActivity.class.getName(), open.getComponent().getClassName());
        CustomTemplatesActivity templates = Robolectric.buildActivity(CustomTemplatesActivity.class, open).setup().get();
        ListView list = templates.findViewById(R.id.lvTemplates);

        templates.findViewById(R.id.llAddTemplate).performClick();
        enter("Доставка до 12:00");
        templates.findViewById(R.id.llAddTemplate).performClick();
        enter("Оплата наличными");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Оплата наличными", rowText(list, 0));

        list.getAdapter().getView(1, null, list).findViewById(R.id.ibEditTemplate).performClick();
        enter("Доставка до 10:00");
        assertEquals("Доставка до 10:00", rowText(list, 1));

        list.getAdapter().getView(0, null, list).findViewById(R.id.ibDeleteTemplate).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, count("templates"));
    }

    @Test
    public void reportThatCannotReachTheMailServerKeepsTheLog() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("prefSmtpHost", "localhost").putString("prefSmtpPort", String.valueOf(closed.getLocalPort())).commit();
        AppUtils.log("перед отчетом");
        File log = new File(AppUtils.getFilePath("aclient_.log", app));

        settings.getPreferenceScreen().findPreference("prefSendReport").getOnPreferenceClickListener()
                .onPreferenceClick(settings.getPreferenceScreen().findPreference("prefSendReport"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("не работает обмен");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        for (int i = 0; i < 200 && !ShadowToast.getTextOfLatestToast().startsWith("Ошибка"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Ошибка при отправки отчета: "));
        assertTrue(log.exists());
    }

    @Test
    public void databaseAndParametersAreExportedForInspection() throws Exception {
        DatabaseHelper.putParam(app, "prefMinimumAmount", "500", String.class);
        click("prefExportDB");
        String dbCopy = AppUtils.getExportFolder() + "client_data.db";
        assertEquals("База данных выгружена: " + dbCopy, ShadowToast.getTextOfLatestToast());
        assertEquals(new File(AppUtils.getDatabaseLocation(app)).length(), new File(dbCopy).length());

        click("prefExportParam");
        String params = AppUtils.getExportFolder() + "sys_params.txt";
        assertEquals("Файл параметров выгружен: " + params, ShadowToast.getTextOfLatestToast());
        String text = new String(Files.readAllBytes(new File(params).toPath()), "UTF-16LE");
        assertTrue(text, text.contains("prefMinimumAmount=500\r\n"));
    }

    @Test
    public void changedSettingsFileIsImportedIntoTheAppsSettings() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefUsername", "agent1").commit();
        click("prefExportSettings");
        File exported = new File(AppUtils.getExportFolder() + app.getPackageName() + "_preferences.xml");
        String text = new String(Files.readAllBytes(exported.toPath()), "UTF-8");
        Files.write(exported.toPath(), text.replace("agent1", "agent2").getBytes("UTF-8"));
        // the import restarts the app (System.exit): here the exit is refused and the click ends there
        SecurityManager noExit = new SecurityManager() {
            @Override public void checkPermission(java.security.Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit"); }
        };
        System.setSecurityManager(noExit);
        try {
            click("prefImportSettings");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        File prefs = new File(app.getApplicationInfo().dataDir, "shared_prefs/" + app.getPackageName() + "_preferences.xml");
        assertTrue(new String(Files.readAllBytes(prefs.toPath()), "UTF-8").contains(">agent2<"));
    }

    @Test
    public void currencyNamesAreEditedInTheirDialog() {
        assertEquals("р. / руб.", summary("pref_currency"));
        AlertDialog dialog = clickForDialog("pref_currency");
        ((EditText) dialog.findViewById(R.id.edCurrencyShort)).setText("$");
        ((EditText) dialog.findViewById(R.id.edCurrencyLong)).setText("долл.");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("$ / долл.", summary("pref_currency"));
        assertEquals("$", PreferenceManager.getDefaultSharedPreferences(app).getString("prefCurrencyShort", ""));
    }

    @Test
    public void databaseBackupGoesToTheServerAndIsRestoredFromIt() throws Exception {
        File data = Files.createTempDirectory("backup-server").toFile();
        int port = startServer(data);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("prefServIP", "127.0.0.1").putString("prefServPort", String.valueOf(port))
                .putString("prefUsername", "agent").putString("prefPassword", "1").commit();

        click("prefBackupDB");
        File backup = new File(data, "backups/" + DEVICE_ID + ".zip");
        waitUntilIdle();
        assertTrue("the server keeps the backup", backup.length() > 0);

        DatabaseHelper.execSql(app, "DELETE FROM customers", new Object[0]);
        AlertDialog dialog = clickForDialog("prefRestoreBackupDB");
        assertEquals(DEVICE_ID, ((EditText) dialog.findViewById(R.id.edImei)).getText().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        for (int i = 0; i < 600 && count("customers") == 0; i++)
            waitUntilIdle();
        assertEquals(1, count("customers"));
        Dialog progress = ShadowDialog.getLatestDialog();
        shown(progress.findViewById(R.id.button1)).performClick();
        assertFalse("the progress dialog is closed by its button", progress.isShowing());
    }

    private void waitUntilIdle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        do {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        } while (app.isBusy() && System.currentTimeMillis() < deadline);
    }

    private int startServer(File data) throws Exception {
        server = new ProcessBuilder("mvn", "-q", "-f", "stubs/server/pom.xml", "compile", "exec:java",
                "-Dexec.args=0 " + data.getPath() + " stubs/server").redirectErrorStream(true).start();
        final BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        Pattern listening = Pattern.compile("listening on 127\\.0\\.0\\.1:(\\d+)");
        for (String line; (line = output.readLine()) != null; ) {
            Matcher matcher = listening.matcher(line);
            if (matcher.find()) {
                Thread drain = new Thread(new Runnable() {
                    public void run() {
                        try {
                            while (output.readLine() != null)
                                ;
                        } catch (Exception e) {
                            // the server was stopped
                        }
                    }
                });
                drain.setDaemon(true);
                drain.start();
                return Integer.parseInt(matcher.group(1));
            }
        }
        throw new AssertionError("the exchange server did not start");
    }

    private String summary(String key) {
        return String.valueOf(settings.getPreferenceScreen().findPreference(key).getSummary());
    }

    private void click(String key) {
        Preference preference = settings.getPreferenceScreen().findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog clickForDialog(String key) {
        click(key);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enter(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvValue)).getText().toString();
    }

    private static void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private int count(String table) {
        DatabaseHelper db = new DatabaseHelper(app);
        try {
            db.openDefault();
            Cursor c = db.database.rawQuery("SELECT COUNT(*) FROM " + table, null);
            c.moveToFirst();
            int rows = c.getInt(0);
            c.close();
            return rows;
        } finally {
            db.close();
        }
    }
}
