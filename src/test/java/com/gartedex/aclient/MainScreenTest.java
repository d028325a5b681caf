package com.gartedex.aclient;

import static com.gartedex.aclient.Shown.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.external.CustomClasses.BluetoothScanner;
import com.gartedex.aclient.reports.ExpiredDebtReportActivity;
import com.gartedex.gmailsender.GMailSender;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

/**
 * §2 main screen: tabs by the server parameters, badges, the options menu, the exit and GPS
 * dialogs; the home tab: licence state, messages, settings, the report mail (to a local GreenMail
 * server), contacts, the version check and the GPS banner.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public final GreenMailRule smtp = new GreenMailRule(ServerSetupTest.SMTP)
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

    private final AClientApp app = (AClientApp) RuntimeEnvironment.getApplication();
    private Process server;

    @After
    public void stopServer() {
        if (server != null)
            server.destroy();
    }

    @Before
    public void initDatabase() {
        assertTrue(app.initDatabase());
        app.bluetoothScanner = new BluetoothScanner(app, false);
        // FileProvider keeps the folders of the first test that used it; each test has its own
        ((java.util.Map) org.robolectric.util.ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    @Test
    public void tabsFollowServerParametersAndBadgesShowPendingTasksAndUpdate() throws Exception {
        DatabaseHelper.putParam(app, "prefHideTasksTab", false, Boolean.class);
        DatabaseHelper.putParam(app, "prefHideRestsTab", true, Boolean.class);
        DatabaseHelper.putParam(app, "prefShowCalendarTab", true, Boolean.class);
        DatabaseHelper.execSql(app, "INSERT INTO tasks(id_task,date,accept) VALUES(?,date('now','localtime'),0)", new Object[] {"T1"});
        DatabaseHelper.execSql(app, "INSERT INTO tasks(id_task,date,accept) VALUES(?,date('now','localtime'),1)", new Object[] {"T2"});
        new FileOutputStream(new File(app.getFilesDir(), "aclient_2.apk")).close();

        MainActivity main = startMain();

        // tasks shown, so no visit plan; no stock; calendar shown; statuses and realizations hidden
        assertEquals(Arrays.asList("Главная", "Клиенты", "Задачи", "Документы", "Сводка"), tabTitles(main));
        BadgeView tasksBadge = main.badges[2];
        assertEquals(View.VISIBLE, tasksBadge.getVisibility());
        assertEquals("1", tasksBadge.getText().toString());
        assertEquals(View.VISIBLE, main.badges[0].getVisibility());
        assertEquals(View.GONE, main.badges[3].getVisibility());
    }

    @Test
    public void defaultTabsShowTheVisitPlanAndTheStock() {
        MainActivity main = startMain();
        assertEquals(Arrays.asList("Главная", "Клиенты", "План посещений", "Остатки", "Документы"), tabTitles(main));
        main.setCurrentTab(4);
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof CatergoryTreeActivity);
    }

    @Test
    public void optionsMenuItemsReachTheirScreensAndReportsCanBeHidden() {
        MainActivity main = startMain();
        Menu menu = optionsMenu(main);
        assertTrue(menu.findItem(R.id.itReports).isVisible());

        menu.performIdentifierAction(R.id.itGps, 0);
        assertEquals(GPSTrackerActivity.class.getName(), nextStarted().getComponent().getClassName());
        menu.performIdentifierAction(R.id.itExpiredDebt, 0);
        assertEquals(ExpiredDebtReportActivity.class.getName(), nextStarted().getComponent().getClassName());
        menu.performIdentifierAction(R.id.itManual, 0);
        assertEquals(ExchangeActivity.class.getName(), nextStarted().getComponent().getClassName());

        DatabaseHelper.putParam(app, "prefHideReportsMenu", true, Boolean.class);
        main.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.itReports).isVisible());
    }

    @Test
    public void lockedExchangeSetupAsksTheAdminPassword() {
        DatabaseHelper.putParam(app, "prefDisableExchangeSetup", true, Boolean.class);
        DatabaseHelper.putParam(app, "prefAdminPass", "4321", String.class);
        MainActivity main = startMain();
        Menu menu = optionsMenu(main);

        menu.performIdentifierAction(R.id.itManual, 0);
        enterPassword("1111");
        assertEquals("Неверный пароль!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        menu.performIdentifierAction(R.id.itManual, 0);
        enterPassword("4321");
        assertEquals(ExchangeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeClosingTheApp() {
        MainActivity main = startMain();
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Завершить работу с программой?", shadowOf(dialog).getMessage().toString());
        assertFalse(main.isFinishing());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void requiredGpsThatIsOffLeadsToLocationSettingsOrExit() {
        DatabaseHelper.putParam(app, "prefRequiredGps", true, Boolean.class);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = startMain();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS отключен", shadowOf(dialog).getTitle().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeTabInDemoModeRejectsAWrongLicenceKey() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "358240051111110");
        TitleActivity home = home(startMain());
        TextView state = home.findViewById(R.id.tvLicenseState);
        assertEquals("ДЕМО-РЕЖИМ. Нажмите, чтобы ввести лицензионный ключ", state.getText().toString());

        state.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("IMEI: 358240051111110", shadowOf(dialog).getMessage().toString());
        ((EditText) shadowOf(dialog).getView()).setText("0123456789ABCDEF");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Неверный лицензионный ключ!\nПРОГРАММА РАБОТАЕТ В ДЕМО-РЕЖИМЕ!", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppPreferences.from(app).getString("prefKey", ""));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void homeTabCountsUnreadMessagesAndOpensThem() {
        DatabaseHelper.execSql(app, "INSERT INTO messages(id_message,message_text,is_read) VALUES(?,?,0)", new Object[] {"M1", "a"});
        DatabaseHelper.execSql(app, "INSERT INTO messages(id_message,message_text,is_read) VALUES(?,?,0)", new Object[] {"M2", "b"});
        DatabaseHelper.execSql(app, "INSERT INTO messages(id_message,message_text,is_read) VALUES(?,?,1)", new Object[] {"M3", "c"});
        TitleActivity home = home(startMain());
        TextView messages = home.findViewById(R.id.btnMessages);
        assertEquals("Сообщения (2)", messages.getText().toString());
        messages.performClick();
        assertEquals(MessagesActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void homeSettingsAskTheAdminPasswordWhenSet() {
        DatabaseHelper.putParam(app, "prefAdminPass", "4321", String.class);
        TitleActivity home = home(startMain());
        home.findViewById(R.id.btnSettings).performClick();
        enterPassword("1");
        assertEquals("Неверный пароль!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        home.findViewById(R.id.btnSettings).performClick();
        enterPassword("4321");
        assertEquals(PreferencesActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void homeReportMailCarriesTheLogsAndDeletesThemAfterSending() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(GMailSender.PREF_SMTP_HOST, "localhost")
                .putString(GMailSender.PREF_SMTP_PORT, String.valueOf(ServerSetupTest.SMTP.getPort())).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File stacktrace = new File(app.getFilesDir(), "error.stacktrace");
        FileOutputStream out = new FileOutputStream(stacktrace);
        out.write("java.lang.RuntimeException".getBytes("UTF-8"));
        out.close();
        AppUtils.log("перед отчетом");
        TitleActivity home = home(startMain());

        View button = home.findViewById(R.id.btnSendReport);
        button.performClick();
        assertEquals(View.GONE, button.getVisibility());
        for (int i = 0; i < 200 && !"Отчет отправлен".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Отчет отправлен", ShadowToast.getTextOfLatestToast());

        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(1, received.length);
        assertTrue(received[0].getSubject().startsWith("AClient отчет"));
        Multipart parts = (Multipart) received[0].getContent();
        assertEquals("report_archive.zip", parts.getBodyPart(1).getFileName());
        List<String> entries = new ArrayList<String>();
        ZipInputStream zip = new ZipInputStream(parts.getBodyPart(1).getInputStream());
        for (ZipEntry e; (e = zip.getNextEntry()) != null; )
            entries.add(e.getName());
        assertTrue(entries.toString(), entries.containsAll(Arrays.asList("client_data.db", "aclient_.log", "error.stacktrace")));
        assertTrue(((String) parts.getBodyPart(2).getContent()).startsWith("Комментарий: \nСистемная информация: "));
        assertFalse(stacktrace.exists());
        assertFalse(new File(AppUtils.getFilePath("aclient_.log", app)).exists());
    }

    @Test
    public void homeContactButtonsOpenDialerWebsiteAndMail() {
        TitleActivity home = home(startMain());
        home.findViewById(R.id.btnCall).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel: +7(000)000-00-00", call.getDataString());
        home.findViewById(R.id.btnWebsite).performClick();
        assertEquals("https://www.vendor.example", nextStarted().getDataString());
        home.findViewById(R.id.btnEmail).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@contact.example", mail.getDataString());
    }

    @Test
    public void versionCheckFailsQuietlyAndANewerVersionShowsTheBanner() {
        TitleActivity home = home(startMain());
        TextView banner = home.findViewById(R.id.tvWarningNewVersion);
        VersionCheckTask check = new VersionCheckTask(home);
        check.attachContext(home);
        try {
            check.load();
        } catch (Exception e) {
            check.onError(e);
        }
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("", DatabaseHelper.getParam(app, "check_version_time", "", String.class));

        check.versionName = "2.0";
        check.versionCode = 57;
        check.onError(null);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Доступна новая версия 2.0 [57]", banner.getText().toString());
        assertFalse(((String) DatabaseHelper.getParam(app, "check_version_time", "", String.class)).isEmpty());
    }

    @Test
    public void gpsBannerFollowsGpsEventsExceptDuringAnExchange() {
        TitleActivity home = home(startMain());
        View warning = home.findViewById(R.id.tvWarningGps);
        sendGpsEvent(1);
        assertEquals(View.VISIBLE, warning.getVisibility());
        warning.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        app.setExchangeRunning(true);
        sendGpsEvent(2);
        assertEquals(View.VISIBLE, warning.getVisibility());
        app.setExchangeRunning(false);
        sendGpsEvent(2);
        assertEquals(View.GONE, warning.getVisibility());
    }

    @Test
    public void menuExchangeRunsAfterConfirmationAndReturnsHomeWithTheDocumentsBadge() throws Exception {
        File data = Files.createTempDirectory("exchange-server").toFile();
        int port = startServer(data);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "358240051111113");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("prefServIP", "127.0.0.1").putString("prefServPort", String.valueOf(port))
                .putString("prefUsername", "agent").putString("prefPassword", "1").commit();
        MainActivity main = startMain();
        main.setCurrentTab(1);

        optionsMenu(main).performIdentifierAction(R.id.itExchange, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Выполнить обмен с сервером?", shadowOf(confirm).getMessage().toString());
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        for (int i = 0; i < 1200 && (app.exchangeDialog == null || !"OK".equals(app.exchangeDialog.getActionButton().getText().toString())); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("OK", app.exchangeDialog.getActionButton().getText().toString());

        app.exchangeDialog.getActionButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", main.getTabHost().getCurrentTabTag());
        assertEquals(View.VISIBLE, main.badges[main.tabTags.indexOf("5")].getVisibility());
        assertEquals("!", main.badges[main.tabTags.indexOf("5")].getText().toString());
        TextView lastExchange = home(main).findViewById(R.id.tvLastExchange);
        assertFalse(lastExchange.getText().toString().endsWith("Неизвестно"));
        main.setCurrentTab(5);
        assertEquals(View.GONE, main.badges[main.tabTags.indexOf("5")].getVisibility());
    }

    @Test
    public void exchangeBringsTheStatusButtonsOfTheServer() throws Exception {
        connect(startServer(Files.createTempDirectory("exchange-server").toFile()), "358240051111115");
        exchangeFromMenu(startMain());

        // the server shows the statuses tab: it is there when the app is opened again
        MainActivity main = startMain();
        main.setCurrentTab(6);
        shadowOf(Looper.getMainLooper()).idle();
        StatusesActivity statuses = (StatusesActivity) main.getLocalActivityManager().getActivity("6");
        for (String name : new String[] {"На точке", "Обед"}) {
            View button = findButton(statuses.statusesTable, name);
            assertNotNull(name, button);
            shown(button);
        }
    }

    @Test
    public void updateHeldByTheServerIsOfferedAfterAnExchangeAndHandedToTheInstaller() throws Exception {
        File data = Files.createTempDirectory("exchange-server").toFile();
        File update = new File(data, "update/aclient-1.1.apk");
        update.getParentFile().mkdirs();
        Files.write(update.toPath(), "APK".getBytes("UTF-8"));
        connect(startServer(data), "358240051111116");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefCheckUpdates", true).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = startMain();
        assertEquals(View.GONE, main.badges[0].getVisibility());

        exchangeFromMenu(main);
        assertEquals(View.VISIBLE, main.badges[0].getVisibility());
        assertEquals("1", main.badges[0].getText().toString());
        View install = home(main).findViewById(R.id.btnInstallUpdate);
        shown(install);
        install.performClick();
        Intent installer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("install.apk", installer.getData().getLastPathSegment());
        assertEquals("APK", new String(Files.readAllBytes(new File(AppUtils.getSdCardPath("upgrade/install.apk")).toPath()), "UTF-8"));
    }

    private void connect(int port, String deviceId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("prefServIP", "127.0.0.1").putString("prefServPort", String.valueOf(port))
                .putString("prefUsername", "agent").putString("prefPassword", "1").commit();
    }

    /** «Обмен данными» from the menu, confirmed, run to the end and closed with OK. */
    private void exchangeFromMenu(MainActivity main) throws Exception {
        optionsMenu(main).performIdentifierAction(R.id.itExchange, 0);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        for (int i = 0; i < 1200 && (app.exchangeDialog == null || !"OK".equals(app.exchangeDialog.getActionButton().getText().toString())); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("OK", app.exchangeDialog.getActionButton().getText().toString());
        app.exchangeDialog.getActionButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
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

    private void sendGpsEvent(int event) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.gartedex.aclient").putExtra("event", event));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TitleActivity home(MainActivity main) {
        return (TitleActivity) main.getLocalActivityManager().getActivity("0");
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null)
            ;
        return main;
    }

    private static List<String> tabTitles(MainActivity main) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < main.getTabWidget().getTabCount(); i++)
            titles.add(((TextView) main.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tabsText)).getText().toString());
        return titles;
    }

    /** The options menu as the window builds it; its actions reach the activity as a tap does. */
    private static Menu optionsMenu(MainActivity main) {
        main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 0, 0);
        assertNotNull(main.menu);
        return main.menu;
    }

    private void enterPassword(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}
