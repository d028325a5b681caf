package com.gartedex.aclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** §5: the stock tab (catalogue in mode 0), product search, serial search and product pictures. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    private AClientApp app;
    private org.robolectric.android.controller.ActivityController<CatergoryTreeActivity> tab;

    @Before
    public void setUp() {
        app = (AClientApp) RuntimeEnvironment.getApplication();
        assertTrue(app.initDatabase());
        app.bluetoothScanner = new com.external.CustomClasses.BluetoothScanner(app, false);
        // FileProvider keeps the folders of the first test that used it; each test has its own
        ((java.util.Map) org.robolectric.util.ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        String root = "00000000-0000-0000-0000-000000000000";
        sql("INSERT INTO categories(id_category, id_parent, name) VALUES('k1', ?, 'Напитки'), ('k2', ?, 'Сладости')", root, root);
        sql("INSERT INTO products(id_product, id_category, name, name_lower, price, barcode) VALUES"
                + "('p1', 'k1', 'Чай', 'чай', 10, '4601234567890'), ('p2', 'k1', 'Кофе', 'кофе', 20, ''), ('p3', 'k2', 'Шоколад', 'шоколад', 30, '')");
        sql("INSERT INTO storage(id_storage, name) VALUES('s1', 'Основной'), ('s2', 'Дальний')");
        sql("INSERT INTO series(id_series, id_product, count, id_storage) VALUES('se1', 'p1', 5, 's1'), ('se2', 'p1', 3, 's2')");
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

    private String one(String query, String... args) {
        DatabaseHelper db = new DatabaseHelper(app);
        db.openDefault();
        try (Cursor c = db.database.rawQuery(query, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    private static void idle(View progress) throws Exception {
        for (int i = 0; i < 60 && (progress == null || progress.getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stock tab as MainActivity adds it (tab 4, mode 0). */
    private CatergoryTreeActivity stockTab() throws Exception {
        tab = Robolectric.buildActivity(CatergoryTreeActivity.class,
                new Intent(app, CatergoryTreeActivity.class).putExtra("mode", 0)).setup();
        idle(tab.get().progressBar);
        return tab.get();
    }

    /** The rows as the list shows them: a category's name, or a product's name and stock. */
    private static String rows(CatergoryTreeActivity activity) {
        StringBuilder sb = new StringBuilder();
        android.widget.Adapter adapter = activity.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CategoryItem) sb.append(((CategoryItem) item).name);
            else if (item instanceof ProductRestItem) sb.append(((ProductRestItem) item).name).append(' ').append((int) ((ProductRestItem) item).stock);
            sb.append(';');
        }
        return sb.toString();
    }

    private static void tapRow(CatergoryTreeActivity activity, int position) {
        ListView list = (ListView) activity.listView;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void choose(AlertDialog dialog, String caption) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (caption.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no choice " + caption);
    }

    @Test
    public void stockTabGoesFromCategoriesToProductsWithStock() throws Exception {
        CatergoryTreeActivity activity = stockTab();
        assertEquals("Напитки;Сладости;", rows(activity));
        tapRow(activity, 0);
        idle(activity.progressBar);
        assertEquals("Кофе 0;Чай 8;", rows(activity));

        tapRow(activity, 1);
        Intent pictures = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductImageActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals("p1", pictures.getStringExtra("id_product"));

        activity.findViewById(R.id.ibListViewMode).performClick();
        assertFalse(activity.findViewById(R.id.ibListViewMode).isSelected());
        ListView list = (ListView) activity.listView;
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.ivProdIcon).getVisibility());

        activity.onBackPressed();
        idle(activity.progressBar);
        assertEquals("Напитки;Сладости;", rows(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void restsTabOfTheMainScreenShowsTheCatalogue() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabHost().setCurrentTabByTag("4");
        CatergoryTreeActivity activity = (CatergoryTreeActivity) main.getLocalActivityManager().getCurrentActivity();
        idle(activity.progressBar);
        assertEquals("Напитки;Сладости;", rows(activity));
    }

    @Test
    public void pickerModesOpenTheDocumentsProductList() throws Exception {
        Object[][] modes = {
                {1, com.gartedex.aclient.documents.request.ProductChoiceActivity.class},
                {2, com.gartedex.aclient.documents.remains.RemainsListActivity.class},
                {3, com.gartedex.aclient.documents.writeoff.WriteOffListActivity.class},
                {5, com.gartedex.aclient.documents.refund.RefundListActivity.class},
                {6, com.gartedex.aclient.documents.supply.SupplyListActivity.class},
                {7, com.gartedex.aclient.documents.reg_form.RegFromListActivity.class},
                {8, com.gartedex.aclient.documents.product_groups_data.GroupProductListActivity.class},
                {9, com.gartedex.aclient.documents.product_groups_data.GroupProductListActivity.class}};
        for (Object[] mode : modes) {
            CatergoryTreeActivity picker = Robolectric.buildActivity(CatergoryTreeActivity.class, new Intent(app, CatergoryTreeActivity.class)
                    .putExtra("mode", (Integer) mode[0]).putExtra("id_record", "d1").putExtra("id_customer", "c1").putExtra("id_address", "a1")).setup().get();
            idle(picker.progressBar);
            assertEquals("mode " + mode[0], "Напитки;Сладости;", rows(picker));
            tapRow(picker, 0);
            ShadowActivity.IntentForResult list = shadowOf(picker).getNextStartedActivityForResult();
            assertEquals("mode " + mode[0], ((Class<?>) mode[1]).getName(), list.intent.getComponent().getClassName());
            assertEquals("k1", list.intent.getStringExtra("id_category"));
            assertEquals("d1", list.intent.getStringExtra("id_record"));
            assertEquals(101, list.requestCode);
            shadowOf(picker).receiveResult(list.intent, 101, null);
            for (int i = 0; i < 2 && !picker.isFinishing(); i++) {
                picker.onBackPressed();
                idle(picker.progressBar);
            }
            assertTrue("mode " + mode[0], picker.isFinishing());
            assertEquals(101, shadowOf(picker).getResultCode());
        }
    }

    @Test
    public void mainMatrixLoadsWhenACategorysParentIsMissing() throws Exception {
        sql("INSERT INTO categories(id_category, id_parent, name) VALUES('k3', 'k9', 'Прочее')");
        sql("INSERT INTO products(id_product, id_category, name, name_lower, price) VALUES('p4', 'k3', 'Сок', 'сок', 40)");
        sql("INSERT INTO matrix(id_record, name, id_customer, main) VALUES('m1', 'Основная', 'c1', 1)");
        sql("INSERT INTO matrix_data(id_record, id_product) VALUES('m1', 'p4')");
        CatergoryTreeActivity picker = Robolectric.buildActivity(CatergoryTreeActivity.class, new Intent(app, CatergoryTreeActivity.class)
                .putExtra("mode", 1).putExtra("id_record", "d1").putExtra("id_customer", "c1").putExtra("id_address", "a1")).setup().get();
        idle(picker.progressBar);
        assertEquals("the load ends", View.GONE, picker.progressBar.getVisibility());
        assertEquals("Основная;", rows(picker));
    }

    @Test
    public void requestPickerTotalCountsOnlyThatRequestsLines() throws Exception {
        sql("INSERT INTO temp_request_data(id_request, id_product, temp_count, temp_price) VALUES('d1', 'p1', 2, 10), ('d2', 'p2', 1, 20)");
        CatergoryTreeActivity picker = Robolectric.buildActivity(CatergoryTreeActivity.class, new Intent(app, CatergoryTreeActivity.class)
                .putExtra("mode", 1).putExtra("id_record", "d1").putExtra("id_customer", "c1").putExtra("id_address", "a1")).setup().get();
        assertTrue(picker.totalLabel.getText().toString(), picker.totalLabel.getText().toString().startsWith("Сумма: 20.00 "));
    }

    @Test
    public void zeroStockFilterAndStorageFilterAreKept() throws Exception {
        CatergoryTreeActivity activity = stockTab();
        tapRow(activity, 0);
        idle(activity.progressBar);

        activity.findViewById(R.id.ibEditFilter).performClick();
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) filter.findViewById(R.id.cbHideNullRemains)).setChecked(true);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Чай 8;", rows(activity));

        activity.findViewById(R.id.ibStorageFilter).performClick();
        choose(ShadowAlertDialog.getLatestAlertDialog(), "Дальний");
        assertEquals("Чай 3;", rows(activity));
        assertEquals("Дальний", activity.storageLabel.getText().toString());

        tab.pause().stop().destroy();
        CatergoryTreeActivity again = stockTab();
        assertEquals("Дальний", again.storageLabel.getText().toString());
        assertTrue(again.findViewById(R.id.ibEditFilter).isSelected());
    }

    @Test
    public void checkedPriceTypesShowTheirPrices() throws Exception {
        sql("INSERT INTO price_type(id_pt, pt_name) VALUES('pt1', 'Опт')");
        sql("INSERT INTO product_pt(id_product, id_pt, price) VALUES('p1', 'pt1', 8)");
        app.updatePrices();
        String price = priceShownWithTheFirstTypeChecked();
        assertTrue(price, price.endsWith("Опт: 8.00"));
    }

    private String priceShownWithTheFirstTypeChecked() throws Exception {
        CatergoryTreeActivity activity = stockTab();
        tapRow(activity, 0);
        idle(activity.progressBar);
        activity.findViewById(R.id.ibPriceType).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.listView;
        View tea = list.getAdapter().getView(1, null, list);
        String price = ((TextView) tea.findViewById(R.id.tvProductPrice)).getText().toString();
        return price;
    }

    @Test
    public void roundedUpDerivedPriceKeepsAnExactAmount() throws Exception {
        sql("INSERT INTO price_type(id_pt, id_base, pt_name, coeff, round_side) VALUES('pt2', 'pt1', 'Розница', 1.1, 1)");
        sql("INSERT INTO product_pt(id_product, id_pt, price) VALUES('p1', 'pt1', 100)");
        app.updatePrices();
        String price = priceShownWithTheFirstTypeChecked();
        assertTrue(price, price.endsWith("Розница: 110.00"));
    }

    @Test
    public void searchFindsAProductAndTheCatalogueShowsIt() throws Exception {
        CatergoryTreeActivity catalogue = stockTab();
        catalogue.findViewById(R.id.btnSearchProduct).performClick();
        ShadowActivity.IntentForResult started = shadowOf(catalogue).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), started.intent.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
        ((EditText) search.findViewById(R.id.etSearchText)).setText("ча");
        search.findViewById(R.id.btnSearchRun).performClick();
        idle(search.progressBar);
        assertEquals("Найдено: 1 позиций", ShadowToast.getTextOfLatestToast());
        ListView results = (ListView) search.findViewById(R.id.lvSearchResults);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        assertTrue(search.isFinishing());
        assertEquals(105, shadowOf(search).getResultCode());

        shadowOf(catalogue).receiveResult(started.intent, 105, shadowOf(search).getResultIntent());
        assertEquals("Чай 8;", rows(catalogue));
    }

    @Test
    public void acceptedSearchTextIsRememberedAsHistory() throws Exception {
        Intent intent = new Intent(app, SearchActivity.class).putExtra("search_table", "products")
                .putExtra("filter_field", new String[]{"name_lower", "barcode"})
                .putExtra("result_field", "name").putExtra("id_field", "id_product").putExtra("filter", "ко");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idle(search.progressBar);
        assertTrue(search.findViewById(R.id.btnSearchAccept).isEnabled());
        search.findViewById(R.id.btnSearchAccept).performClick();
        assertEquals(105, shadowOf(search).getResultCode());
        assertEquals("ко", one("SELECT value FROM sys_params WHERE param='search_history'"));

        intent.removeExtra("filter");
        SearchActivity next = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        assertEquals("ко", next.historyItems.get(0));
    }

    @Test
    public void serialSearchListsTheCustomersInactiveSerials() throws Exception {
        sql("INSERT INTO serial_numbers(id_serial, id_product, id_customer) VALUES('SN123', 'p1', 'c1')");
        sql("INSERT INTO serial_numbers(id_serial, id_product, id_customer, activate_date) VALUES('SN124', 'p2', 'c1', '2026-01-01')");
        sql("INSERT INTO serial_numbers(id_serial, id_product, id_customer) VALUES('SN125', 'p3', 'c2')");
        CatergoryTreeActivity catalogue = Robolectric.buildActivity(CatergoryTreeActivity.class,
                new Intent(app, CatergoryTreeActivity.class).putExtra("mode", 6).putExtra("id_customer", "c1")).setup().get();
        catalogue.findViewById(R.id.btnSearchProduct).performClick();
        Intent started = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(SearchSerialsActivity.class.getName(), started.getComponent().getClassName());

        SearchSerialsActivity search = Robolectric.buildActivity(SearchSerialsActivity.class, started).setup().get();
        search.searchEdit.setText("sn12");
        search.findViewById(R.id.btnSearchRun).performClick();
        idle(search.progressBar);
        ListView results = (ListView) search.findViewById(R.id.lvSearchResults);
        assertEquals(1, results.getAdapter().getCount());
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("С/н: SN123", ((TextView) row.findViewById(R.id.tvInfo)).getText().toString());
        results.performItemClick(row, 0, 0);
        assertEquals(105, shadowOf(search).getResultCode());
    }

    @Test
    public void scannedBarcodeFiltersTheStock() throws Exception {
        CatergoryTreeActivity activity = stockTab();
        activity.handler.obtainMessage(4, " 4601234567890 ").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Найдено: 1 позиций", ShadowToast.getTextOfLatestToast());
        assertEquals("Чай 8;", rows(activity));
    }

    @Test
    public void newPhotoIsTakenAndSavedForTheProduct() throws Exception {
        // no picture was ever downloaded, so there is no products_pics/ yet
        assertFalse(new File(AppUtils.getFilePath("products_pics/")).exists());
        Intent intent = new Intent(app, ProductImageActivity.class).putExtra("filename", "").putExtra("id_product", "p2");
        ProductImageActivity activity = Robolectric.buildActivity(ProductImageActivity.class, intent).setup().get();
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(none).getMessage().toString().startsWith("Изображения отсутствуют!"));
        none.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra("output");
        assertEquals("content", output.getScheme());
        assertEquals(app.getPackageName(), output.getAuthority());
        assertTrue((camera.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        File shot = new File(AppUtils.getFilePath("products_pics/"), output.getLastPathSegment());
        assertTrue(shot.getParentFile().isDirectory());
        java.nio.file.Files.write(shot.toPath(), new byte[]{1, 2, 3});
        assertEquals(3, app.getContentResolver().openInputStream(output).read(new byte[8]));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(1, activity.items.size());

        activity.onBackPressed();
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Сохранить изменения?", shadowOf(save).getMessage().toString());
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(shot.getName(), one("SELECT picture_name FROM products_temp WHERE id_product='p2'"));
    }

    @Test
    public void ownPhotoIsDeletedOnSave() throws Exception {
        sql("INSERT INTO products_temp(id_product, picture_name, picture_datetime, id_record) VALUES('p1', 'pp_1.jpg', '2026-12-15 10:00:00', 'p1')");
        sql("INSERT INTO products_temp(id_product, picture_name, picture_datetime) VALUES('p1', 'server.jpg', '2026-12-01 10:00:00')");
        File file = new File(AppUtils.getFilePath("products_pics/pp_1.jpg"));
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        Intent intent = new Intent(app, ProductImageActivity.class).putExtra("filename", "pp_1.jpg").putExtra("id_product", "p1");
        ProductImageActivity activity = Robolectric.buildActivity(ProductImageActivity.class, intent).setup().get();
        assertEquals(2, activity.items.size());
        assertTrue(activity.findViewById(R.id.ibDelPic).isEnabled());
        activity.findViewById(R.id.ibDelPic).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.items.size());
        assertFalse(activity.findViewById(R.id.ibDelPic).isEnabled());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(one("SELECT picture_name FROM products_temp WHERE picture_name='pp_1.jpg'"));
        assertEquals("server.jpg", one("SELECT picture_name FROM products_temp"));
        assertFalse(file.exists());
    }
}
