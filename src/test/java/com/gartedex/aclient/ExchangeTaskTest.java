package com.gartedex.aclient;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A manual exchange of the app's ExchangeTask with the replacement server (stubs/server), started here
 * by its README command on a free loopback port: login, upload, download and import in the demo mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AClientApp.class)
public class ExchangeTaskTest {
    private static final String DEVICE_ID = "358240051111110";
    private Process server;

    @After
    public void stopServer() {
        if (server != null)
            server.destroy();
    }

    @Test
    public void exchangeLogsInUploadsDownloadsAndImports() throws Exception {
        File data = Files.createTempDirectory("exchange-server").toFile();
        int port = startServer(data);

        AClientApp app = (AClientApp) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("prefServIP", "127.0.0.1")
                .putString("prefServPort", String.valueOf(port))
                .putString("prefUsername", "agent")
                .putString("prefPassword", "1")
                .putString("prefUploadPictures", "1")
                .commit();
        assertTrue(app.initDatabase());
        // a questionnaire to send, with the photo and the signature its screen saved into param_files/
        DatabaseHelper.execSql(app, "INSERT INTO worksheet_params(id_type,id_param,label,type,default_value,control_params) VALUES('WT1','WP5','Фото витрины','BUTTON','','PHOTO'),('WT1','WP6','Подпись покупателя','BUTTON','','SIGNATURE')", new Object[0]);
        DatabaseHelper.execSql(app, "INSERT INTO worksheet(id_record,id_type,id_customer,id_address,status,record_datetime) VALUES('W1','WT1','C1','A1','(На отправку)','2026-12-15 10:00:00')", new Object[0]);
        DatabaseHelper.execSql(app, "INSERT INTO worksheet_data(id_record,id_param,value) VALUES('W1','WP5','photo_w1.jpg'),('W1','WP6','sig_w1.jpg')", new Object[0]);
        new File(AppUtils.getFilePath("param_files/")).mkdirs();
        Files.write(new File(AppUtils.getFilePath("param_files/photo_w1.jpg")).toPath(), new byte[]{1, 2, 3});
        Files.write(new File(AppUtils.getFilePath("param_files/sig_w1.jpg")).toPath(), new byte[]{4, 5});

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExchangeTask task = new ExchangeTask(activity, false);
        task.execute();
        long deadline = System.currentTimeMillis() + 120000;
        while (task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(task.errorMessage, task.finished);
        // the server stored the upload it got
        String upload = new String(Files.readAllBytes(new File(data, "devices/" + DEVICE_ID + "/upload_1_download_data.dat").toPath()), "UTF-16LE");
        assertTrue(upload.contains("Sender=" + DEVICE_ID));
        // the questionnaire's values and its two files reached the server
        assertTrue(upload.contains("W1|WP5|photo_w1.jpg|") && upload.contains("W1|WP6|sig_w1.jpg|"));
        assertEquals(3, new File(data, "devices/" + DEVICE_ID + "/files/photo_w1.jpg").length());
        assertEquals(2, new File(data, "devices/" + DEVICE_ID + "/files/sig_w1.jpg").length());
        // its data arrived: the demo mode keeps 2 of the 3 customers, the products and the visit plan are whole
        assertEquals(2, count(app, "customers"));
        assertEquals(5, count(app, "products"));
        assertEquals(3, count(app, "visitplan"));
        assertEquals(6, count(app, "worksheet_params"));
    }

    @Test
    public void requestCommentThatBeginsWithALineBreakIsSentWhole() {
        AClientApp app = (AClientApp) RuntimeEnvironment.getApplication();
        assertTrue(app.initDatabase());
        DatabaseHelper.execSql(app, "INSERT INTO requests(id_request,id_customer,id_address,req_datetime,req_comment,status) VALUES('R1','C1','A1','2026-12-15 10:00:00','\nпозвонить заранее','(На отправку)')", new Object[0]);
        DatabaseHelper db = new DatabaseHelper(app);
        db.openDefault();
        String sent = ExchangeHelper.buildExchangeData(app, db, 0, DEVICE_ID, new ArrayList<String>(), Arrays.asList("request"), false, false).toString();
        db.close();
        assertTrue(sent, sent.contains("|позвонить заранее|"));
    }

    @Test
    public void tasksWithoutAnEndDateAreImported() {
        AClientApp app = (AClientApp) RuntimeEnvironment.getApplication();
        assertTrue(app.initDatabase());
        String path = new File(app.getCacheDir(), "export_db").getPath();
        SQLiteDatabase export = SQLiteDatabase.openOrCreateDatabase(path, null);
        export.execSQL("CREATE TABLE tasks(id_task TEXT, id_customer TEXT, id_address TEXT, date TEXT, subject TEXT, document_type TEXT, end_date TEXT)");
        export.execSQL("INSERT INTO tasks VALUES('T1','C1','A1','2026-12-15 10:00','Выкладка','request',NULL)");
        export.close();
        DatabaseHelper source = new DatabaseHelper(app);
        DatabaseHelper target = new DatabaseHelper(app);
        source.openAt(path);
        target.openDefault();
        ExchangeTask task = new ExchangeTask(Robolectric.buildActivity(Activity.class).setup().get(), false);
        try {
            assertTrue(ExchangeHelper.exchangeData(app, source, target, Arrays.asList("tasks"), false, new FlagReader(task)));
        } finally {
            source.close();
            target.close();
        }
        assertEquals(1, count(app, "tasks"));
    }

    private int startServer(File data) throws Exception {
        server = new ProcessBuilder("mvn", "-q", "-f", "stubs/server/pom.xml", "compile", "exec:java",
                "-Dexec.args=0 " + data.getPath() + " stubs/server").redirectErrorStream(true).start();
        final BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        Pattern listening = Pattern.compile("listening on 127\\.0\\.0\\.1:(\\d+)");
        String line;
        while ((line = output.readLine()) != null) {
            System.out.println(line);
            Matcher matcher = listening.matcher(line);
            if (matcher.find()) {
                Thread drain = new Thread(new Runnable() {
                    public void run() {
                        try {
                            String rest;
                            while ((rest = output.readLine()) != null)
                                System.out.println(rest);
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

    private static int count(AClientApp app, String table) {
        DatabaseHelper db = new DatabaseHelper(app);
        try {
            db.openDefault();
            Cursor cursor = db.database.rawQuery("SELECT COUNT(*) FROM " + table, null);
            cursor.moveToFirst();
            int rows = cursor.getInt(0);
            cursor.close();
            return rows;
        } finally {
            db.close();
        }
    }
}
