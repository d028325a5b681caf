package com.gartedex.aclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.external.CustomClasses.BluetoothScanner;
import com.gartedex.aclient.reports.ExpiredDebtReportActivity;
import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * §2 main screen: tabs by the server parameters, badges, the options menu, the exit and GPS
 * dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final AClientApp app = (AClientApp) RuntimeEnvironment.getApplication();

    @Before
    public void initDatabase() {
        assertTrue(app.initDatabase());
        app.bluetoothScanner = new BluetoothScanner(app, false);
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
