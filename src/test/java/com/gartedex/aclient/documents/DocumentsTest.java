package com.gartedex.aclient.documents;

import static com.gartedex.aclient.Shown.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.NewDocumentItem;
import com.gartedex.aclient.R;
import com.gartedex.aclient.documents.payment.PaymentActivity;
import com.gartedex.aclient.documents.request.RequestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** §7.0: the new-document chooser for a customer and address, and the type router. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    private AClientApp app;

    @Before
    public void setUp() {
        app = (AClientApp) RuntimeEnvironment.getApplication();
        assertTrue(app.initDatabase());
        // FileProvider keeps the folders of the first test that used it; each test has its own
        ((java.util.Map) org.robolectric.util.ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        sql("INSERT INTO customers(id_customer, name) VALUES('c1', 'ООО Ромашка')");
        sql("INSERT INTO address(id_address, id_customer, address) VALUES('a1', 'c1', 'ул. Ленина, 1')");
    }

    private void sql(String statement, Object... args) {
        DatabaseHelper db = new DatabaseHelper(app);
        db.openDefault();
        try {
            db.database.execSQL(statement, args);
        } finally {
            db.close();
        }
    }

    /** Started as the customer list starts it for a chosen customer and address. */
    private DocumentsActivity chooser() throws Exception {
        Intent intent = new Intent(app, DocumentsActivity.class)
                .putExtra("id_customer", "c1").putExtra("id_address", "a1")
                .putExtra("customerName", "ООО Ромашка").putExtra("addressName", "ул. Ленина, 1");
        DocumentsActivity activity = Robolectric.buildActivity(DocumentsActivity.class, intent).setup().get();
        for (int i = 0; i < 60 && activity.progressView.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int position(DocumentsActivity activity, String title) {
        ListAdapter adapter = activity.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (title.equals(((NewDocumentItem) adapter.getItem(i)).title))
                return i;
        return -1;
    }

    private static void tap(DocumentsActivity activity, String title) {
        int i = position(activity, title);
        assertTrue("entry " + title, i >= 0);
        activity.listView.performItemClick(activity.listView.getAdapter().getView(i, null, activity.listView), i, i);
    }

    @Test
    public void chooserListsTypesWithTheLastDateAndOpensTheTappedOne() throws Exception {
        sql("INSERT INTO requests(id_request, id_customer, id_address, req_datetime, status) VALUES('r1', 'c1', 'a1', '2026-12-10 10:00:00', '(Отправлен)')");
        DocumentsActivity activity = chooser();
        assertEquals("ООО Ромашка", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        String request = DocumentLabels.getDocumentName(null, "request", true);
        NewDocumentItem item = (NewDocumentItem) activity.listView.getAdapter().getItem(position(activity, request));
        assertEquals(AppUtils.formatDate(AppUtils.parseDateTime("2026-12-10 10:00:00")), item.caption);
        assertEquals(-1, position(activity, DocumentLabels.getDocumentName(null, "equipment_data", true)));

        tap(activity, DocumentLabels.getDocumentName(null, "payment", true));
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("payment", next.intent.getStringExtra("document_type"));
        assertEquals("c1", next.intent.getStringExtra("id_customer"));
        assertEquals("a1", next.intent.getStringExtra("id_address"));
        assertEquals(0, next.requestCode);

        tap(activity, request);
        next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RequestActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(100, next.requestCode);
        shadowOf(activity).receiveResult(next.intent, 100, new Intent().putExtra("id_request", "r2"));
        assertTrue(activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());
        assertEquals(100, shadowOf(activity).getResultIntent().getIntExtra("requestCode", 0));
    }

    @Test
    public void blockedCustomerGetsNoRequest() throws Exception {
        sql("UPDATE customers SET blocked=1");
        DocumentsActivity activity = chooser();
        tap(activity, DocumentLabels.getDocumentName(null, "request", true));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(AppUtils.getMessage(activity, R.array.clientBlocked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hiddenTypesAreLeftOutAndTheApprovalRequestIsOffered() throws Exception {
        sql("INSERT INTO documents(uid, idDocument, visibility) VALUES(1, 'request', 0)");
        sql("INSERT INTO documents(uid, idDocument, visibility, name) VALUES(2, 'request_approve', 1, 'На согласование')");
        sql("INSERT INTO documents(uid, idDocument, visibility) VALUES(3, 'payment', 0)");
        DocumentsActivity activity = chooser();
        assertEquals(-1, position(activity, DocumentLabels.getDocumentName(null, "request", true)));
        assertEquals(-1, position(activity, DocumentLabels.getDocumentName(null, "payment", true)));
        tap(activity, "На согласование");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("request_approve", next.getStringExtra("data_value"));
    }

    @Test
    public void customerParametersForNewDocumentsAreShown() throws Exception {
        sql("INSERT INTO customers_params(id_param, label, type, default_value, new_doc_field) VALUES('prm1', 'Формат', 'TEXT', 'нет', 1)");
        sql("INSERT INTO customers_params(id_param, label, type, default_value, new_doc_field) VALUES('prm2', 'Скрытый', 'TEXT', '', 0)");
        sql("INSERT INTO customers_params_data(id_customer, id_param, value) VALUES('c1', 'prm1', 'Магазин у дома')");
        sql("INSERT INTO customers_params_data(id_customer, id_param, value) VALUES('c1', 'prm2', 'x')");
        DocumentsActivity activity = chooser();
        assertEquals(1, activity.paramsContainer.getChildCount());
        View row = activity.paramsContainer.getChildAt(0);
        assertEquals("Формат:", ((TextView) row.findViewById(R.id.tvLabel)).getText().toString());
        assertEquals("Магазин у дома", ((TextView) row.findViewById(R.id.tvValue)).getText().toString());
    }

    @Test
    public void tasksButtonOpensTheCustomersOpenTask() throws Exception {
        DocumentsActivity activity = chooser();
        activity.findViewById(R.id.ibTasks).performClick();
        assertEquals("Нет открытых задач", ShadowToast.getTextOfLatestToast());

        sql("INSERT INTO tasks(id_task, id_customer, id_address, date, subject) VALUES('t1', 'c1', 'a1', '2026-12-16 09:00:00', 'Выкладка')");
        sql("INSERT INTO tasks(id_task, id_customer, id_address, date, subject) VALUES('t2', 'c1', 'a2', '2026-12-16 10:00:00', 'Другой адрес')");
        activity.findViewById(R.id.ibTasks).performClick();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        assertTrue(String.valueOf(dialog.getListView().getAdapter().getItem(0)).endsWith(" Выкладка"));
        shadowOf(dialog).clickOnItem(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.gartedex.aclient.TaskActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t1", next.getStringExtra("id_task"));
    }

    @Test
    public void headerSharesTheAddressAndOpensTheCustomerCard() throws Exception {
        sql("UPDATE address SET gps_latitude='55.75', gps_longitude='37.61'");
        DocumentsActivity activity = chooser();
        activity.findViewById(R.id.ibAddress).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("ул. Ленина, 1\nhttps://maps.google.com/?q=55.75,37.61", text.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.ibCustomerCard).performClick();
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.gartedex.aclient.CustomersCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("c1", card.getStringExtra("id_customer"));
    }

    @Test
    public void questionnaireTypeIsPickedFilledSavedAndListedInTheJournal() throws Exception {
        sql("INSERT INTO worksheet_types(id_type, name) VALUES('wt1', 'Опрос покупателей')");
        sql("INSERT INTO worksheet_params(id_type, id_param, label, type, default_value) VALUES('wt1', 'wp1', 'Ассортимент', 'TEXT', '')");
        sql("INSERT INTO worksheet_params(id_type, id_param, label, type, default_value) VALUES('wt1', 'wp2', 'Есть витрина', 'CHECKBOX', '0')");
        sql("INSERT INTO worksheet_params(id_type, id_param, label, type, default_value, control_params) VALUES('wt1', 'wp3', 'Фото витрины', 'BUTTON', '', 'PHOTO')");
        sql("INSERT INTO worksheet_params(id_type, id_param, label, type, default_value, control_params) VALUES('wt1', 'wp4', 'Подпись покупателя', 'BUTTON', '', 'SIGNATURE')");
        java.nio.file.Path storage = java.nio.file.Files.createTempDirectory("storage");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage);
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        DocumentsActivity activity = chooser();
        tap(activity, DocumentLabels.getDocumentName(null, "worksheet", true));
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        com.gartedex.aclient.documents.worksheet.WorksheetActivity sheet = Robolectric.buildActivity(
                com.gartedex.aclient.documents.worksheet.WorksheetActivity.class, next).setup().get();
        android.app.AlertDialog types = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(types.isShowing());
        assertEquals("Опрос покупателей", String.valueOf(types.getListView().getAdapter().getItem(0)));
        shadowOf(types).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        TextView text = sheet.findViewById(300);
        android.widget.CheckBox box = sheet.findViewById(500);
        View save = sheet.findViewById(R.id.btnSaveDocument);
        for (View v : new View[]{text, box, save})
            shown(v);
        text.setText("Полный");
        box.performClick();
        // the photo field takes the camera's shot into param_files/
        shown((View) sheet.findViewById(700)).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult shot = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals("com.example.camera.Capture", shot.intent.getComponent().getClassName());
        android.net.Uri output = shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.write(new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(), new byte[]{1, 2, 3});
        shadowOf(sheet).receiveResult(shot.intent, android.app.Activity.RESULT_OK, null);
        // the signature field is drawn and saved as its file
        shown((View) sheet.findViewById(900)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        android.app.AlertDialog pad = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        View draw = find(pad.getWindow().getDecorView(), com.external.CustomClasses.SimpleDrawView.class);
        shown(draw);
        draw.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        draw.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
        draw.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 60, 40, 0));
        shown(pad.getButton(android.app.AlertDialog.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save.performClick();
        for (int i = 0; i < 60 && !sheet.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(sheet.isFinishing());

        DatabaseHelper db = new DatabaseHelper(app);
        db.openDefault();
        String id;
        try (android.database.Cursor c = db.database.rawQuery("SELECT id_record, id_type, name, status FROM worksheet", null)) {
            assertTrue(c.moveToFirst());
            id = c.getString(0);
            assertEquals("wt1|ООО Ромашка|(В работе)", c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
        }
        try (android.database.Cursor c = db.database.rawQuery("SELECT group_concat(id_param || '=' || value) FROM (SELECT * FROM worksheet_data WHERE id_record=? AND id_param IN ('wp1', 'wp2') ORDER BY id_param)", new String[]{id})) {
            assertTrue(c.moveToFirst());
            assertEquals("wp1=Полный,wp2=1", c.getString(0));
        }
        try (android.database.Cursor c = db.database.rawQuery("SELECT value FROM worksheet_data WHERE id_record=? AND id_param IN ('wp3', 'wp4') ORDER BY id_param", new String[]{id})) {
            assertTrue(c.moveToNext());
            assertTrue(c.getString(0).startsWith("photo_"));
            assertEquals(3, new java.io.File(AppUtils.getFilePath("param_files/" + c.getString(0))).length());
            assertTrue(c.moveToNext());
            assertTrue(c.getString(0).startsWith("sig_"));
            assertTrue(new java.io.File(AppUtils.getFilePath("param_files/" + c.getString(0))).length() > 0);
        } finally {
            db.close();
        }

        com.gartedex.aclient.RequestPageActivity journal = Robolectric.buildActivity(com.gartedex.aclient.RequestPageActivity.class, new Intent()).setup().get();
        for (int i = 0; i < 60 && journal.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter rows = ((android.widget.ListView) journal.findViewById(R.id.lvRequests)).getAdapter();
        boolean listed = false;
        for (int i = 0; i < rows.getCount(); i++)
            listed |= rows.getItem(i) instanceof com.gartedex.aclient.classes.items.WorksheetItem
                    && id.equals(((com.gartedex.aclient.classes.items.WorksheetItem) rows.getItem(i)).getPhone());
        assertTrue("the journal lists the questionnaire", listed);
    }

    private static View find(View view, Class<?> cls) {
        if (cls.isInstance(view)) return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void routerGivesEachTypeADeclaredScreen() {
        String[] types = DocumentLabels.documentTypeKeys;
        for (String type : types) {
            Intent intent = DocumentsActivity.createDocumentIntent(app, type);
            assertNotNull(type, intent);
            assertEquals(type, intent.getStringExtra("document_type"));
            assertNotNull(type + " is declared", app.getPackageManager().resolveActivity(intent, 0));
        }
        for (String type : new String[]{"request_approve", "request_previously", "tasks"})
            assertNotNull(type, app.getPackageManager().resolveActivity(DocumentsActivity.createDocumentIntent(app, type), 0));
    }
}
