package com.gartedex.aclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.external.CustomClasses.ImagePickCallback;
import com.external.CustomClasses.ImagePickUpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * §14 device integrations: the Bluetooth scanner (connected at start, its messages reaching the
 * stock tab and the settings), the update installer intent, and the camera's FileProvider target.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceIntegrationTest {

    private final AClientApp app = (AClientApp) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        assertTrue(app.initDatabase());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the folders of the first test that used it; each test has its own
        ((java.util.Map) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void disconnectScanner() {
        if (app.bluetoothScanner != null)
            app.bluetoothScanner.stop();
    }

    @Test
    public void savedScannerConnectsAtStartAndAScanFindsTheProductOnTheStockTab() throws Exception {
        DatabaseHelper.execSql(app, "INSERT INTO products(id_product,name,barcode) VALUES(?,?,?)",
                new Object[] {"P1", "Молоко 1 л", "4607001234567"});
        pairScanner("Scanner");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_scanner_device", "Scanner").putBoolean("pref_scanner_autoconnect", true).commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        splash.onRequestPermissionsResult(100, asked, new int[asked.length]);
        waitConnected();

        CatergoryTreeActivity stock = Robolectric.buildActivity(CatergoryTreeActivity.class,
                new Intent(app, CatergoryTreeActivity.class).putExtra("mode", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        scan("4607001234567\r\n");
        for (int i = 0; i < 100 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Найдено"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Найдено: 1 позиций", ShadowToast.getTextOfLatestToast());
        assertFalse(stock.isFinishing());
    }

    @Test
    public void settingsShowTheScannerStateAndDisconnectIt() throws Exception {
        pairScanner("Scanner");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_scanner_device", "Scanner").commit();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        app.bluetoothScanner = new com.external.CustomClasses.BluetoothScanner(app, false);
        app.bluetoothScanner.connect(1, "Scanner");
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Preference connect = settings.getPreferenceScreen().findPreference("pref_scanner_connect");
        assertEquals("Scanner", String.valueOf(settings.getPreferenceScreen().findPreference("pref_scanner_device").getSummary()));
        assertEquals("Подключить", connect.getTitle().toString());

        connect.getOnPreferenceClickListener().onPreferenceClick(connect);
        for (int i = 0; i < 100 && !"Отключить".equals(String.valueOf(connect.getTitle())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Отключить", connect.getTitle().toString());
        assertEquals("Устройство подключено", connect.getSummary().toString());

        connect.getOnPreferenceClickListener().onPreferenceClick(connect);
        for (int i = 0; i < 100 && !"Подключить".equals(String.valueOf(connect.getTitle())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Устройство отключено", connect.getSummary().toString());
        assertFalse(app.bluetoothScanner.isConnected());
    }

    @Test
    public void downloadedUpdateIsMovedAndHandedToThePackageInstaller() throws Exception {
        File apk = new File(app.getFilesDir(), "aclient_2.apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[] {'P', 'K', 3, 4});
        out.close();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TitleActivity home = (TitleActivity) main.getLocalActivityManager().getActivity("0");
        while (shadowOf(app).getNextStartedActivity() != null)
            ;

        View install = home.findViewById(R.id.btnInstallUpdate);
        assertEquals(View.VISIBLE, install.getVisibility());
        // a file:// Uri leaving the app kills it from Android 7 on, as the system sets for this target
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        StrictMode.enableDeathOnFileUriExposure();
        try {
            install.performClick();
        } finally {
            StrictMode.setVmPolicy(policy);
        }

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content", intent.getData().getScheme());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File target = new File(AppUtils.getSdCardPath("upgrade/install.apk"));
        assertEquals(4, target.length());
        assertEquals(4, app.getContentResolver().openInputStream(intent.getData()).read(new byte[8]));
        assertFalse(apk.exists());
    }

    @Test
    public void cameraGetsAFileProviderTargetOnlyWithThePermission() throws Exception {
        // as on a device, the public Pictures folder lies on the external storage
        java.nio.file.Path storage = java.nio.file.Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, camera);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] picked = new String[1];
        ImagePickCallback callback = new ImagePickCallback() {
            @Override
            public void onImagePicked(String imagePath) {
                picked[0] = imagePath;
            }
        };

        ImagePickUpUtil.showPickDialog(activity, callback, true, false);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
            assertNull("no camera permission: the camera is not started", started.getComponent());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ImagePickUpUtil.showPickDialog(activity, callback, true, false);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.camera.Capture", started.getComponent().getClassName());
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(app.getPackageName(), output.getAuthority());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(picked[0].endsWith(output.getLastPathSegment()));
    }

    private void pairScanner(String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    private void waitConnected() throws InterruptedException {
        for (int i = 0; i < 200 && (app.bluetoothScanner == null || !app.bluetoothScanner.isConnected()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(app.bluetoothScanner);
        assertTrue("the saved scanner is connected", app.bluetoothScanner.isConnected());
    }

    private static void scan(String code) throws Exception {
        BluetoothSocket socket = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
        shadowOf(socket).getInputStreamFeeder().write(code.getBytes("UTF-8"));
        shadowOf(socket).getInputStreamFeeder().flush();
    }
}
