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
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * §9 messages: the list from the home tab, reading one (marked read), deleting one, and its
 * attachment downloaded on request from the replacement server (stubs/server, started by its README
 * command on a free loopback port) and opened through the FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private final AClientApp app = (AClientApp) RuntimeEnvironment.getApplication();
    private Process server;

    @After
    public void stopServer() {
        if (server != null)
            server.destroy();
    }

    @Before
    public void seedMessages() {
        assertTrue(app.initDatabase());
        insert("M1", "2026-12-01 10:00", "Старое сообщение", null, 1);
        insert("M2", "2026-12-02 09:00", "Прайс на декабрь", "price.pdf", 0);
        insert("M3", "2026-12-03 08:00", "Новые цены", null, 0);
        // FileProvider keeps the folders of the first test that used it; each test has its own
        ((java.util.Map) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void listShowsUnreadNewestFirstAndATapReadsTheMessage() {
        MessagesActivity list = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        ListView view = loaded(list);
        assertEquals(3, view.getAdapter().getCount());
        assertEquals("Новые цены", rowText(view, 0).getText().toString());
        assertEquals("Прайс на декабрь", rowText(view, 1).getText().toString());
        assertEquals(Typeface.BOLD, rowText(view, 0).getTypeface().getStyle());
        assertEquals("Старое сообщение", rowText(view, 2).getText().toString());

        shadowOf(view).performItemClick(0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("M3", open.getStringExtra("id_message"));

        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        TextView text = message.findViewById(R.id.tvMessageText);
        for (int i = 0; i < 100 && text.getText().length() == 0; i++)
            idle();
        assertEquals("Новые цены", text.getText().toString());
        assertEquals(View.GONE, message.findViewById(R.id.llFileLayout).getVisibility());
        assertEquals(1, isRead("M3"));
    }

    @Test
    public void longPressDeletesTheMessageAfterConfirmation() {
        MessagesActivity list = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        ListView view = loaded(list);
        view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(1), 1, 1);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(1);
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Удалить сообщение ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        for (int i = 0; i < 100 && view.getAdapter().getCount() != 2; i++)
            idle();
        assertEquals(2, view.getAdapter().getCount());
        assertEquals("Старое сообщение", rowText(view, 1).getText().toString());
        assertEquals(-1, isRead("M2"));
    }

    @Test
    public void missingAttachmentIsDownloadedFromTheServerAndOpensThroughTheFileProvider() throws Exception {
        File data = Files.createTempDirectory("exchange-server").toFile();
        int port = startServer(data);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "358240051111114");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("prefServIP", "127.0.0.1").putString("prefServPort", String.valueOf(port))
                .putString("prefUsername", "agent").putString("prefPassword", "1").commit();
        DatabaseHelper.execSql(app, "UPDATE messages SET filename=? WHERE id_message=?", new Object[] {"messages/price_list.txt", "M2"});

        Intent intent = new Intent(app, MessageActivity.class).putExtra("id_message", "M2");
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        TextView name = message.findViewById(R.id.tvFileName);
        for (int i = 0; i < 100 && name.getText().length() == 0; i++)
            idle();
        View file = message.findViewById(R.id.llFileLayout);
        assertEquals(View.VISIBLE, file.getVisibility());
        assertEquals("TXT", ((TextView) message.findViewById(R.id.tvFileExt)).getText().toString());

        file.performClick();
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Загрузить файл сейчас?", shadowOf(download).getMessage().toString());
        download.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent chooser = null;
        for (int i = 0; i < 1500 && chooser == null; i++) {
            idle();
            chooser = shadowOf(message).getNextStartedActivity();
        }
        assertNotNull("the downloaded file is opened", chooser);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName(), uri.getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("price_list.txt", uri.getLastPathSegment());
        assertTrue(new File(AppUtils.getFilePath("messages/price_list.txt")).length() > 0);
    }

    @Test
    public void failedDownloadLeavesADialogThatItsButtonCloses() throws Exception {
        int port = startServer(Files.createTempDirectory("exchange-server").toFile());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "358240051111114");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("prefServIP", "127.0.0.1").putString("prefServPort", String.valueOf(port))
                .putString("prefUsername", "agent").putString("prefPassword", "1").commit();
        DatabaseHelper.execSql(app, "UPDATE messages SET filename=? WHERE id_message=?", new Object[] {"messages/absent.txt", "M2"});

        MessageActivity message = Robolectric.buildActivity(MessageActivity.class,
                new Intent(app, MessageActivity.class).putExtra("id_message", "M2")).setup().get();
        TextView name = message.findViewById(R.id.tvFileName);
        for (int i = 0; i < 100 && name.getText().length() == 0; i++)
            idle();
        shown(message.findViewById(R.id.llFileLayout)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof ExchangeDialog); i++)
            idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        TextView text = progress.findViewById(R.id.tvMessage);
        for (int i = 0; i < 1500 && !text.getText().toString().startsWith("Не удалось"); i++)
            idle();
        assertEquals("Не удалось загрузить файл. (Файл не существует)", shown(text).getText().toString());
        shown(progress.findViewById(R.id.button1)).performClick();
        assertFalse("the progress dialog is closed by its button", progress.isShowing());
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

    private void insert(String id, String date, String text, String file, int read) {
        DatabaseHelper.execSql(app, "INSERT INTO messages(id_message,message_datetime,message_text,filename,is_read) VALUES(?,?,?,?,?)",
                new Object[] {id, date, text, file, read});
    }

    private int isRead(String id) {
        DatabaseHelper db = new DatabaseHelper(app);
        try {
            db.openDefault();
            android.database.Cursor c = db.database.rawQuery("SELECT is_read FROM messages WHERE id_message=?", new String[] {id});
            int read = c.moveToFirst() ? c.getInt(0) : -1;
            c.close();
            return read;
        } finally {
            db.close();
        }
    }

    private static ListView loaded(MessagesActivity list) {
        for (int i = 0; i < 100 && list.listView.getAdapter() == null; i++)
            idle();
        assertNotNull("the messages are loaded", list.listView.getAdapter());
        list.listView.measure(0, 0);
        list.listView.layout(0, 0, 480, 2000);
        return list.listView;
    }

    private static TextView rowText(ListView view, int position) {
        return view.getAdapter().getView(position, null, view).findViewById(android.R.id.text2);
    }

    private static void idle() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
