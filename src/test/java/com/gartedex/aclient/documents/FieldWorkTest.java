package com.gartedex.aclient.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import com.external.CustomClasses.BluetoothScanner;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Field work documents opened through the router as the new-document chooser opens them. */
@RunWith(RobolectricTestRunner.class)
public class FieldWorkTest {

    private AClientApp app;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots of the first test's data folder; each test has its own
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        app = (AClientApp) RuntimeEnvironment.getApplication();
        assertTrue(app.initDatabase());
        exec("INSERT INTO customers (id_customer, name) VALUES ('c1', 'ООО Ромашка')");
        exec("INSERT INTO address (id_address, id_customer, address) VALUES ('a1', 'c1', 'ул. Мира, 1')");
    }

    @Test
    public void worksVolumeIsEnteredAndSaved() {
        exec("INSERT INTO work_types (id_view, label, measure) VALUES ('w1', 'Покраска', 'м2')");
        exec("INSERT INTO work_clients (id_customer, id_view, count) VALUES ('c1', 'w1', 10)");
        Activity works = open("works");
        ListView list = works.findViewById(R.id.lvSelected);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btnChange).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("3,5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(works).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(works);
        assertEquals("3.5", query("SELECT d.count FROM works_req_data d JOIN works_req r ON r.id_record=d.id_record"
                + " WHERE r.id_customer='c1' AND d.id_view='w1'"));
    }

    @Test
    public void worksDocumentKeepsTheGpsFixAsItsLocation() {
        exec("INSERT INTO work_clients (id_customer, id_view, count) VALUES ('c1', 'w1', 10)");
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.gartedex.aclient")
                .putExtra("event", 0).putExtra("id_gps", 77));
        Activity works = open("works");
        shadowOf(works).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(works);
        assertEquals("77", query("SELECT id_location FROM works_req WHERE id_customer='c1'"));
    }

    @Test
    public void productGroupDataIsEnteredAndSaved() {
        exec("INSERT INTO product_groups (_id, name) VALUES ('g1', 'Молочная продукция')");
        Activity doc = open("product_groups_data");
        ListView groups = doc.findViewById(R.id.lvGroups);
        assertEquals(1, groups.getAdapter().getCount());
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        Intent paramsIntent = shadowOf(doc).getNextStartedActivityForResult().intent;
        Activity params = build(paramsIntent);
        ((EditText) params.findViewById(R.id.etCount)).setText("12");
        ((EditText) params.findViewById(R.id.etComment)).setText("на витрине");
        params.findViewById(R.id.btnSaveDocument).performClick();
        assertTrue(params.isFinishing());
        shadowOf(doc).receiveResult(paramsIntent, shadowOf(params).getResultCode(), null);

        doc.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFinishing(doc);
        assertEquals("g1|12|на витрине", query("SELECT d.id_group || '|' || d.count || '|' || d.comment FROM groups_data_data d"
                + " JOIN groups_data h ON h.id_record=d.id_record WHERE h.id_customer='c1'"));
    }

    @Test
    public void productGroupDataCommentAloneIsOfferedForSavingOnBack() {
        Activity doc = open("product_groups_data");
        ((EditText) doc.findViewById(R.id.edComment)).setText("акция до пятницы");
        doc.onBackPressed();
        assertFalse(doc.isFinishing());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFinishing(doc);
        assertEquals("акция до пятницы", query("SELECT comment FROM groups_data WHERE id_customer='c1'"));
    }

    @Test
    public void photoReportTakesAPhotoIntoParamFilesAndSavesIt() throws Exception {
        exec("INSERT INTO photoreport_types (_id, name) VALUES ('pt1', 'Выкладка')");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity doc = open("photoreport");
        AlertDialog typeDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(typeDialog).clickOnItem(0);
        idle();
        assertEquals("Выкладка", ((TextView) doc.findViewById(R.id.tvPhotoreportType)).getText().toString());

        doc.findViewById(R.id.btnTakePhoto).performClick();
        Intent camera = shadowOf(doc).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String name = output.getLastPathSegment();
        assertTrue(name, name.startsWith("pr_") && name.endsWith(".jpg"));
        File photo = new File(AppUtils.getFilePath("param_files/" + name));
        assertTrue(photo.getParentFile().isDirectory());
        new FileOutputStream(photo).close();
        shadowOf(doc).receiveResult(camera, Activity.RESULT_OK, null);

        AlertDialog comment = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(comment).getView()).setText("полка 1");
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, ((GridView) doc.findViewById(R.id.gvPhotoReport)).getAdapter().getCount());

        shadowOf(doc).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(doc);
        assertEquals("pt1|" + name + "|полка 1", query("SELECT h.id_type || '|' || d.reportImage || '|' || d.reportComment"
                + " FROM photoreport_data d JOIN photoreports h ON h.id_report=d.id_report WHERE h.id_customer='c1'"));
    }

    @Test
    public void merchandisingCountsAndPhotoAreSaved() throws Exception {
        exec("INSERT INTO products (id_product, name, name_lower) VALUES ('p1', 'Молоко 1л', 'молоко 1л')");
        exec("INSERT INTO products (id_product, name, name_lower) VALUES ('p2', 'Кефир', 'кефир')");
        exec("INSERT INTO client_contracts (id_contract, id_customer, name) VALUES ('k1', 'c1', 'Договор 7')");
        exec("INSERT INTO contracts_product (id_contract, id_product) VALUES ('k1', 'p1')");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity doc = open("merchandising");
        assertEquals("Договор: Договор 7", ((TextView) doc.findViewById(R.id.btnContract)).getText().toString());
        ListView list = doc.findViewById(R.id.lvSelected);
        assertEquals("only the contract's products", 1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.llCountSecond).performClick();
        AlertDialog count = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(count).getView()).setText("7");
        count.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        doc.findViewById(R.id.btnPhoto).performClick();
        Intent camera = shadowOf(doc).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String name = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        shadowOf(doc).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("Фото (1)", ((TextView) doc.findViewById(R.id.btnPhoto)).getText().toString());

        shadowOf(doc).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(doc);
        assertEquals("k1|p1|0.0|7.0", query("SELECT h.id_contract || '|' || d.id_product || '|' || d.count_first || '|' || d.count_second"
                + " FROM merchandising_data d JOIN merchandising h ON h.id_record=d.id_record WHERE h.id_customer='c1'"));
        assertEquals(name, query("SELECT image FROM merchandising_photo"));
    }

    @Test
    public void merchandisingAsksForTheContractWhenTheCustomerHasSeveral() {
        exec("INSERT INTO products (id_product, name, name_lower) VALUES ('p1', 'Молоко 1л', 'молоко 1л')");
        exec("INSERT INTO products (id_product, name, name_lower) VALUES ('p2', 'Кефир', 'кефир')");
        exec("INSERT INTO client_contracts (id_contract, id_customer, name) VALUES ('k1', 'c1', 'Договор 1')");
        exec("INSERT INTO client_contracts (id_contract, id_customer, id_address, name) VALUES ('k2', 'c1', 'a1', 'Договор 2')");
        exec("INSERT INTO client_contracts (id_contract, id_customer, id_address, name) VALUES ('k3', 'c1', 'other', 'Договор 3')");
        exec("INSERT INTO contracts_product (id_contract, id_product) VALUES ('k1', 'p1')");
        exec("INSERT INTO contracts_product (id_contract, id_product) VALUES ('k2', 'p2')");
        Activity doc = open("merchandising");
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("the contracts of this address and of all addresses", 2, choice.getListView().getAdapter().getCount());
        shadowOf(choice).clickOnItem(1);
        idle();
        assertEquals("Договор: Договор 2", ((TextView) doc.findViewById(R.id.btnContract)).getText().toString());
        ListView list = doc.findViewById(R.id.lvSelected);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.llCountFirst).performClick();
        AlertDialog count = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(count).getView()).setText("5");
        count.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        doc.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFinishing(doc);
        assertEquals("k2|p2|5.0", query("SELECT h.id_contract || '|' || d.id_product || '|' || d.count_first"
                + " FROM merchandising_data d JOIN merchandising h ON h.id_record=d.id_record WHERE h.id_customer='c1'"));
    }

    @Test
    public void vehicleOrderLineIsAddedAndSaved() {
        exec("INSERT INTO vehicle_types (id_type, name) VALUES ('vt1', 'Экскаватор')");
        exec("INSERT INTO vehicle_views (id_type, id_view, name) VALUES ('vt1', 'vv1', 'Гусеничный')");
        Activity doc = open("u_vehicle");
        doc.findViewById(R.id.btnAddItem).performClick();
        Intent itemIntent = shadowOf(doc).getNextStartedActivityForResult().intent;
        Activity item = build(itemIntent);
        assertFalse("OK waits for a type", item.findViewById(R.id.btnOk).isEnabled());
        pickFirst((AutoCompleteTextView) item.findViewById(R.id.tvVehicleType));
        pickFirst((AutoCompleteTextView) item.findViewById(R.id.tvVehicleView));
        item.findViewById(R.id.btnAddItem).performClick();
        assertEquals("2.0", ((TextView) item.findViewById(R.id.tvCount)).getText().toString());
        item.findViewById(R.id.btnOk).performClick();
        assertTrue(item.isFinishing());
        shadowOf(doc).receiveResult(itemIntent, shadowOf(item).getResultCode(), null);
        ListView list = doc.findViewById(R.id.lvSelected);
        assertEquals(1, list.getAdapter().getCount());

        doc.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFinishing(doc);
        assertEquals("vt1|vv1|2.0|1.0", query("SELECT d.id_type || '|' || d.id_view || '|' || d.count || '|' || d.time"
                + " FROM vehicles_req_data d JOIN vehicles_req h ON h.id_record=d.id_record WHERE h.id_customer='c1'"));
    }

    @Test
    public void timeSheetStartsWithTheCustomersEmployeesAndTakesAnAddedOne() {
        exec("INSERT INTO employees (_id, label) VALUES ('em1', 'Иванов И.')");
        exec("INSERT INTO employees (_id, label) VALUES ('em2', 'Петров П.')");
        exec("INSERT INTO client_employees (id_customer, id_employee) VALUES ('c1', 'em1')");
        exec("INSERT INTO calculation_types (_id, label, default_value) VALUES ('calc1', 'Повременно', 1)");
        exec("INSERT INTO shift_types (_id, label, default_value) VALUES ('sh1', 'Дневная', 1)");
        Activity doc = open("dt_sheet");
        ListView list = doc.findViewById(R.id.lvSelected);
        assertEquals(1, list.getAdapter().getCount());

        doc.findViewById(R.id.btnAddItem).performClick();
        Intent pickIntent = shadowOf(doc).getNextStartedActivityForResult().intent;
        Activity pick = build(pickIntent);
        ListView employees = (ListView) ((ViewGroup) pick.findViewById(android.R.id.content)).getChildAt(0);
        employees.performItemClick(null, 1, 1);
        assertTrue(pick.isFinishing());
        shadowOf(doc).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals(2, list.getAdapter().getCount());

        View row = list.getAdapter().getView(1, null, list);
        ((View) row.findViewById(3).getParent()).performClick();
        AlertDialog hours = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(hours).getView()).setText("7,5");
        hours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        shadowOf(doc).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(doc);
        assertEquals("em1|08:00|calc1|sh1,em2|07:30|calc1|sh1", query("SELECT group_concat(x) FROM (SELECT d.id_employee || '|' || d.time"
                + " || '|' || d.id_calc || '|' || d.id_shift AS x FROM dt_sheet_data d JOIN dt_sheet h ON h.id_record=d.id_record"
                + " WHERE h.id_customer='c1' ORDER BY d.id_employee)"));
    }

    private Activity photoReportWithTwoPhotos() throws Exception {
        File dir = new File(AppUtils.getFilePath("param_files/"));
        dir.mkdirs();
        new FileOutputStream(new File(dir, "pr_a.jpg")).close();
        new FileOutputStream(new File(dir, "pr_b.jpg")).close();
        exec("INSERT INTO photoreports (id_report, id_customer, id_address, status, pr_datetime) VALUES ('r1', 'c1', 'a1', '(В работе)', '2026-12-01 10:00')");
        exec("INSERT INTO photoreport_data (id_report_data, id_report, reportImage, reportComment) VALUES ('d1', 'r1', 'pr_a.jpg', 'вход')");
        exec("INSERT INTO photoreport_data (id_report_data, id_report, reportImage, reportComment) VALUES ('d2', 'r1', 'pr_b.jpg', 'полка')");
        Intent intent = DocumentsActivity.createDocumentIntent(app, "photoreport");
        intent.putExtra("idDocument", "r1");
        Activity doc = build(intent);
        return doc;
    }

    private void deleteShownPhotoAndGoBack(Activity doc, Activity pager, Intent pagerIntent) throws Exception {
        pager.findViewById(R.id.btnDeletePhoto).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        pager.onBackPressed();
        waitFinishing(pager);
        shadowOf(doc).receiveResult(pagerIntent, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
    }

    @Test
    public void photoReportReopenedDropsAPhotoDeletedInThePager() throws Exception {
        File dir = new File(AppUtils.getFilePath("param_files/"));
        File first = new File(dir, "pr_a.jpg"), second = new File(dir, "pr_b.jpg");
        Activity doc = photoReportWithTwoPhotos();
        GridView grid = doc.findViewById(R.id.gvPhotoReport);
        assertEquals(2, grid.getAdapter().getCount());
        int pos = "pr_b.jpg".equals(((com.gartedex.aclient.PhotoItem) grid.getAdapter().getItem(0)).image) ? 0 : 1;
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, 0);

        Intent pagerIntent = shadowOf(doc).getNextStartedActivityForResult().intent;
        Activity pager = build(pagerIntent);
        assertEquals("pr_b.jpg (" + (pos + 1) + "/2)", ((TextView) pager.findViewById(R.id.tvPhotoName)).getText().toString());
        deleteShownPhotoAndGoBack(doc, pager, pagerIntent);
        assertEquals(1, grid.getAdapter().getCount());

        shadowOf(doc).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(doc);
        assertEquals("pr_a.jpg|вход", query("SELECT group_concat(reportImage || '|' || reportComment) FROM photoreport_data WHERE id_report='r1'"));
        assertFalse("the deleted photo's file goes on save", second.exists());
        assertTrue(first.exists());
    }

    @Test
    public void photoCommentEditedInThePagerSurvivesDeletingAnotherPhoto() throws Exception {
        Activity doc = photoReportWithTwoPhotos();
        GridView grid = doc.findViewById(R.id.gvPhotoReport);
        int pos = "pr_a.jpg".equals(((com.gartedex.aclient.PhotoItem) grid.getAdapter().getItem(0)).image) ? 0 : 1;
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, 0);

        Intent pagerIntent = shadowOf(doc).getNextStartedActivityForResult().intent;
        Activity pager = build(pagerIntent);
        ((EditText) pager.findViewById(R.id.etReportComment)).setText("вход слева");
        View image = pager.findViewById(R.id.reportImageView);
        long t = android.os.SystemClock.uptimeMillis();
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 500, 100, 0));
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 200, 100, 0));
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 150, 100, 0));
        assertTrue(((TextView) pager.findViewById(R.id.tvPhotoName)).getText().toString().startsWith("pr_b.jpg"));
        deleteShownPhotoAndGoBack(doc, pager, pagerIntent);

        shadowOf(doc).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(doc);
        assertEquals("pr_a.jpg|вход слева", query("SELECT group_concat(reportImage || '|' || reportComment) FROM photoreport_data WHERE id_report='r1'"));
    }

    @Test
    public void photoCommentCancelledDropsThePhotoJustTaken() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity doc = open("photoreport");
        doc.findViewById(R.id.btnTakePhoto).performClick();
        Intent camera = shadowOf(doc).getNextStartedActivityForResult().intent;
        File photo = new File(AppUtils.getFilePath("param_files/" + ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()));
        new FileOutputStream(photo).close();
        shadowOf(doc).receiveResult(camera, Activity.RESULT_OK, null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(photo.exists());
        assertEquals(0, ((GridView) doc.findViewById(R.id.gvPhotoReport)).getAdapter().getCount());
        doc.onBackPressed();
        assertTrue(doc.isFinishing());
        assertEquals("0", query("SELECT COUNT(*) FROM photoreports"));
    }

    @Test
    public void vehicleOrderReopenedChangesItsLineInPlace() {
        exec("INSERT INTO vehicle_types (id_type, name) VALUES ('vt1', 'Экскаватор')");
        exec("INSERT INTO vehicles_req (id_record, id_customer, id_address, status, record_datetime) VALUES ('v1', 'c1', 'a1', '(В работе)', '2026-12-01 10:00')");
        exec("INSERT INTO vehicles_req_data (id_record_data, id_record, id_type, id_view, count, time, date) VALUES ('x1', 'v1', 'vt1', '', 2, 4, '2026-12-20 08:00')");
        Intent intent = DocumentsActivity.createDocumentIntent(app, "u_vehicle");
        intent.putExtra("idDocument", "v1");
        Activity doc = build(intent);
        ListView list = doc.findViewById(R.id.lvSelected);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent itemIntent = shadowOf(doc).getNextStartedActivityForResult().intent;
        Activity item = build(itemIntent);
        assertEquals("Экскаватор", ((TextView) item.findViewById(R.id.tvVehicleType)).getText().toString());
        assertEquals("4.0", ((TextView) item.findViewById(R.id.tvHoursCount)).getText().toString());
        item.findViewById(R.id.btnAddItem).performClick();
        item.findViewById(R.id.btnOk).performClick();
        shadowOf(doc).receiveResult(itemIntent, shadowOf(item).getResultCode(), null);
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(doc).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(doc);
        assertEquals("vt1|3.0|4.0|2026-12-20 08:00", query("SELECT group_concat(id_type || '|' || count || '|' || time || '|' || date)"
                + " FROM vehicles_req_data WHERE id_record='v1'"));
    }

    @Test
    public void sentWorksDocumentOpensReadOnly() {
        exec("INSERT INTO work_types (id_view, label, measure) VALUES ('w1', 'Покраска', 'м2')");
        exec("INSERT INTO work_clients (id_customer, id_view, count) VALUES ('c1', 'w1', 10)");
        exec("INSERT INTO works_req (id_record, id_customer, id_address, status, record_datetime) VALUES ('wr1', 'c1', 'a1', '(Отправлен)', '2026-12-01 10:00')");
        exec("INSERT INTO works_req_data (id_record, id_view, count) VALUES ('wr1', 'w1', 3.5)");
        Intent intent = DocumentsActivity.createDocumentIntent(app, "works");
        intent.putExtra("idDocument", "wr1");
        Activity works = build(intent);
        ListView list = works.findViewById(R.id.lvSelected);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("3.50 м2", ((TextView) row.findViewById(R.id.tvCount)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.btnChange).getVisibility());
        assertFalse(shadowOf(works).getOptionsMenu().findItem(R.id.itSaveRequest).isVisible());
    }

    @Test
    public void groupCompetitorFoundBySearchIsSavedWithTheGroup() {
        exec("INSERT INTO product_groups (_id, name) VALUES ('g1', 'Молочная продукция')");
        exec("INSERT INTO competitors (_id, name) VALUES ('k1', 'Данон')");
        exec("INSERT INTO competitors (_id, name) VALUES ('k2', 'Вимм-Билль-Данн')");
        Activity doc = open("product_groups_data");
        ListView groups = doc.findViewById(R.id.lvGroups);
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        Intent paramsIntent = shadowOf(doc).getNextStartedActivityForResult().intent;
        Activity params = build(paramsIntent);
        params.findViewById(R.id.tvCompetitor).performClick();
        Intent competitorsIntent = shadowOf(params).getNextStartedActivityForResult().intent;
        Activity competitors = build(competitorsIntent);
        ((EditText) competitors.findViewById(R.id.edSearch)).setText("Данон");
        ListView list = competitors.findViewById(R.id.lvCompetitors);
        assertEquals("the typed name finds its competitor", 1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        competitors.onBackPressed();
        shadowOf(params).receiveResult(competitorsIntent, shadowOf(competitors).getResultCode(), null);
        assertEquals(1, ((ViewGroup) params.findViewById(R.id.llCompetitors)).getChildCount());
        params.onBackPressed();
        shadowOf(doc).receiveResult(paramsIntent, shadowOf(params).getResultCode(), null);

        shadowOf(doc).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(doc);
        assertEquals("g1|k1", query("SELECT group_concat(id_group || '|' || id_customer) FROM group_competitors"));
    }

    @Test
    public void groupProductPickedThroughTheCategoryTreeIsSavedWithTheGroup() {
        exec("INSERT INTO product_groups (_id, name) VALUES ('g1', 'Молочная продукция')");
        exec("INSERT INTO categories (id_category, id_parent, name) VALUES ('cat1', '00000000-0000-0000-0000-000000000000', 'Молочка')");
        exec("INSERT INTO products (id_product, id_category, name, name_lower, price) VALUES ('p1', 'cat1', 'Молоко 1л', 'молоко 1л', 50)");
        app.bluetoothScanner = new BluetoothScanner(app, false); // as the splash leaves it
        Activity doc = open("product_groups_data");
        ListView groups = doc.findViewById(R.id.lvGroups);
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        Intent paramsIntent = shadowOf(doc).getNextStartedActivityForResult().intent;
        Activity params = build(paramsIntent);
        params.findViewById(R.id.tvProducts).performClick();
        Intent treeIntent = shadowOf(params).getNextStartedActivityForResult().intent;
        assertEquals(8, treeIntent.getIntExtra("mode", 0));
        Activity tree = build(treeIntent);
        android.widget.AbsListView categories = tree.findViewById(R.id.lvCategory);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
        waitFor(() -> shadowOf(tree).peekNextStartedActivityForResult() != null);
        Intent listIntent = shadowOf(tree).getNextStartedActivityForResult().intent;
        Activity products = build(listIntent);
        ListView list = products.findViewById(R.id.lvProductList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        products.onBackPressed();
        shadowOf(tree).receiveResult(listIntent, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());
        for (int i = 0; i < 3 && !tree.isFinishing(); i++) { // up from the category, then out of the tree
            tree.onBackPressed();
            idle();
        }
        assertTrue(tree.isFinishing());
        shadowOf(params).receiveResult(treeIntent, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
        assertEquals(1, ((ViewGroup) params.findViewById(R.id.llProducts)).getChildCount());
        params.findViewById(R.id.btnSaveDocument).performClick();
        shadowOf(doc).receiveResult(paramsIntent, shadowOf(params).getResultCode(), null);

        shadowOf(doc).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(doc);
        assertEquals("g1|p1", query("SELECT group_concat(id_group || '|' || id_product) FROM group_products"));
    }

    @Test
    public void timeSheetBeginPickedOnTheSliderMovesTheEndOfTheShift() {
        exec("INSERT INTO employees (_id, label) VALUES ('em1', 'Иванов И.')");
        exec("INSERT INTO client_employees (id_customer, id_employee) VALUES ('c1', 'em1')");
        Activity doc = open("dt_sheet");
        ListView list = doc.findViewById(R.id.lvSelected);
        View row = list.getAdapter().getView(0, null, list);
        ((View) row.findViewById(2).getParent()).performClick();
        android.app.Dialog slider = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TimePicker time = findView(slider.getWindow().getDecorView(), android.widget.TimePicker.class);
        time.setHour(10);
        time.setMinute(30);
        findButton(slider.getWindow().getDecorView(), "ОК").performClick();
        idle();
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(2)).getText().toString().endsWith("10:30"));

        shadowOf(doc).clickMenuItem(R.id.itSaveRequest);
        waitFinishing(doc);
        String day = AppUtils.formatDate(java.util.Calendar.getInstance(), "yyyy-MM-dd");
        assertEquals(day + " 10:30|" + day + " 18:30", query("SELECT begin_date || '|' || end_date FROM dt_sheet_data"));
    }

    // --- helpers ---

    private Activity open(String type) {
        Intent intent = DocumentsActivity.createDocumentIntent(app, type);
        intent.putExtra("id_customer", "c1");
        intent.putExtra("id_address", "a1");
        intent.putExtra("customerName", "ООО Ромашка");
        intent.putExtra("addressName", "ул. Мира, 1");
        return build(intent);
    }

    @SuppressWarnings("unchecked")
    private Activity build(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void pickFirst(AutoCompleteTextView input) {
        ListView suggestions = new ListView(input.getContext());
        suggestions.setAdapter(input.getAdapter());
        input.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
    }

    private static <T extends View> T findView(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = findView(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findButton(View v, String text) {
        if (v instanceof android.widget.Button && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findButton(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void waitFinishing(Activity a) {
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
            idle();
        }
        assertTrue("the document closes after saving", a.isFinishing());
    }

    private void exec(String sql, Object... args) {
        BaseDatabase db = new DatabaseHelper(app);
        try {
            db.openDefault();
            db.database.execSQL(sql, args);
        } finally {
            db.close();
        }
    }

    private String query(String sql, String... args) {
        BaseDatabase db = new DatabaseHelper(app);
        try {
            db.openDefault();
            Cursor c = db.database.rawQuery(sql, args);
            String v = c.moveToFirst() ? c.getString(0) : null;
            c.close();
            return v;
        } finally {
            db.close();
        }
    }
}
