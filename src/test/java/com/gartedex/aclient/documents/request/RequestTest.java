package com.gartedex.aclient.documents.request;

import static com.gartedex.aclient.Shown.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.CatergoryTreeActivity;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.ExchangeHelper;
import com.gartedex.aclient.R;
import com.external.CustomClasses.BluetoothScanner;
import com.gartedex.aclient.classes.TableColumn;
import com.gartedex.aclient.documents.DocumentsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The order document (7.1) and its product pickers, card, serials, extra parameters and column editor. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    private AClientApp app;
    private Intent treeIntent;
    private Intent cardIntent;
    private final List<Activity> started = new ArrayList<Activity>();

    @Before
    public void setUp() {
        app = (AClientApp) RuntimeEnvironment.getApplication();
        assertTrue(app.initDatabase());
        // as the splash screen sets it up before any screen runs
        app.bluetoothScanner = new BluetoothScanner(app, false);
        exec("INSERT INTO customers (id_customer, name, name_lower) VALUES ('c1', 'ООО Ромашка', 'ооо ромашка')");
        exec("INSERT INTO address (id_address, id_customer, address) VALUES ('a1', 'c1', 'ул. Мира, 1')");
        exec("INSERT INTO categories (id_category, id_parent, name) VALUES ('g1', '00000000-0000-0000-0000-000000000000', 'Напитки')");
        exec("INSERT INTO products (id_product, id_category, name, name_lower, price, weight, in_pack) VALUES ('p1', 'g1', 'Сок', 'сок', 10, 1, 1)");
        exec("INSERT INTO products (id_product, id_category, name, name_lower, price, weight, in_pack) VALUES ('p2', 'g1', 'Вода', 'вода', 20, 2, 1)");
    }

    @Test
    public void productPickedInTheGridIsSavedWithTheRequest() {
        Activity request = openRequest();
        ProductChoiceActivity grid = openGrid(request);
        assertEquals(2, grid.rows.size());
        cell(grid, "Сок", "temp_count").performClick();
        grid.findViewById(R.id.btnFive).performClick();
        grid.findViewById(R.id.btnOk).performClick();
        assertEquals("50.00", text(cell(grid, "Сок", "total_price")));
        shadowOf(grid).clickMenuItem(R.id.itFinishChoise);
        assertTrue(grid.isFinishing());
        assertEquals(101, shadowOf(grid).getResultCode());

        // the tree hands the grid's result on to the request, which shows the new line
        shadowOf(request).receiveResult(treeIntent, 101, new Intent());
        idle();
        assertEquals("50.00", ((TextView) request.findViewById(R.id.tvSummTotal)).getText().toString().replaceAll("[^0-9.]", ""));
        shadowOf(request).clickMenuItem(R.id.itSaveRequest);
        idle();
        assertEquals("p1;5.0", query("SELECT id_product || ';' || count FROM request_data"));
        assertEquals("50", query("SELECT CAST(req_sum AS INT) FROM requests"));
    }

    @Test
    public void countClearedAfterAnInterimSaveOfTheGridLeavesNoLine() {
        Activity request = openRequest();
        ProductChoiceActivity grid = openGrid(request);
        cell(grid, "Сок", "temp_count").performClick();
        grid.findViewById(R.id.btnFive).performClick();
        grid.findViewById(R.id.btnOk).performClick();
        // the search saves the grid and opens; the agent comes back and clears the count
        shadowOf(grid).clickMenuItem(R.id.itSearchProduct);
        cell(grid, "Сок", "temp_count").performClick();
        grid.findViewById(R.id.btnZero).performClick();
        grid.findViewById(R.id.btnOk).performClick();
        shadowOf(grid).clickMenuItem(R.id.itFinishChoise);
        shadowOf(request).receiveResult(treeIntent, 101, new Intent());
        idle();
        shadowOf(request).clickMenuItem(R.id.itSaveRequest);
        idle();
        assertEquals("0", query("SELECT COUNT(*) FROM request_data"));
    }

    @Test
    public void discountAndCommentSetInTheGridAreSavedWithTheLine() {
        Activity request = openRequest();
        ProductChoiceActivity grid = openGrid(request);
        grid.findViewById(R.id.btnDiscount).performClick();
        AlertDialog discount = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(discount).getView()).setText("10");
        discount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        cell(grid, "Сок", "comment").performClick();
        AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(comment).getView()).setText("к обеду");
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        cell(grid, "Сок", "temp_count").performClick();
        grid.findViewById(R.id.btnTwo).performClick();
        shadowOf(grid).clickMenuItem(R.id.itFinishChoise);
        shadowOf(request).receiveResult(treeIntent, 101, new Intent());
        idle();
        shadowOf(request).clickMenuItem(R.id.itSaveRequest);
        idle();
        assertEquals("10;9;к обеду", query("SELECT CAST(discount AS INT) || ';' || CAST(price_discount AS INT) || ';' || comment FROM request_data"));
    }

    @Test
    public void headerTapKeepsTheTypedCountAndSortsByThatColumn() {
        ProductChoiceActivity grid = openGrid(openRequest());
        cell(grid, "Вода", "temp_count").performClick();
        grid.findViewById(R.id.btnThree).performClick();
        header(grid, "name").performClick();
        idle();
        assertEquals("Вода", ((ProductRow) grid.rows.get(0)).name);
        assertEquals("3.00", text(cell(grid, "Вода", "temp_count")));
        header(grid, "name").performClick();
        idle();
        assertEquals("Сок", ((ProductRow) grid.rows.get(0)).name);
    }

    @Test
    public void longTapOnASecondHeaderSortsByItWithinTheFirst() {
        exec("INSERT INTO products (id_product, id_category, name, name_lower, price, weight, in_pack) VALUES ('p3', 'g1', 'Сок', 'сок', 5, 1, 1)");
        ProductChoiceActivity grid = openGrid(openRequest());
        header(grid, "name").performClick();
        idle();
        header(grid, "price").performLongClick();
        idle();
        assertEquals("1;1001", query("SELECT group_concat(sort_flag, ';') FROM (SELECT sort_flag FROM columns WHERE sort_flag > 0 ORDER BY sort_flag)"));
        assertEquals("p2", ((ProductRow) grid.rows.get(0)).productId);
        assertEquals("p3", ((ProductRow) grid.rows.get(1)).productId);
        assertEquals("p1", ((ProductRow) grid.rows.get(2)).productId);
    }

    @Test
    public void discountForAllLinesSkipsLockedProductsAndRejectsOverAHundred() {
        exec("UPDATE products SET lock_discount=1 WHERE id_product='p2'");
        ProductChoiceActivity grid = openGrid(openRequest());
        grid.findViewById(R.id.btnDiscount).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("150");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Неверно введена скидка!", ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertEquals(0.0, ((ProductRow) grid.rows.get(0)).discount, 0);
        ((EditText) shadowOf(again).getView()).setText("10");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("9.00", text(cell(grid, "Сок", "price_discount")));
        assertEquals("", text(cell(grid, "Вода", "price_discount")));
        cell(grid, "Сок", "temp_count").performClick();
        grid.findViewById(R.id.btnTwo).performClick();
        shadowOf(grid).clickMenuItem(R.id.itFinishChoise);
        assertEquals("2.0;10;9", query("SELECT temp_count || ';' || CAST(discount AS INT) || ';' || CAST(price_discount AS INT) FROM temp_request_data"));
    }

    @Test
    public void unitOfMeasureScalesThePriceAndStaysWhenTheGridOpensAgain() {
        exec("INSERT INTO nomen_units (id_record, name, id_product, count, weight) VALUES ('u1', 'шт', 'p1', 1, 1)");
        exec("INSERT INTO nomen_units (id_record, name, id_product, count, weight) VALUES ('u2', 'уп', 'p1', 6, 6)");
        Activity request = openRequest();
        ProductChoiceActivity grid = openGrid(request);
        cell(grid, "Сок", "measure").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("60.00", text(cell(grid, "Сок", "price")));
        assertEquals("уп", text(cell(grid, "Сок", "measure")));
        cell(grid, "Сок", "temp_count").performClick();
        grid.findViewById(R.id.btnTwo).performClick();
        assertEquals("120.00", text(cell(grid, "Сок", "total_price")));
        shadowOf(grid).clickMenuItem(R.id.itFinishChoise);
        assertEquals("u2;60", query("SELECT id_measure || ';' || CAST(temp_price AS INT) FROM temp_request_data"));

        ProductChoiceActivity again = openGrid(request);
        assertEquals("60.00", text(cell(again, "Сок", "price")));
        assertEquals("12.00", text(cell(again, "Сок", "total_weight")));
    }

    @Test
    public void priceFilterHidesProductsOutsideTheBounds() {
        ProductChoiceActivity grid = openGrid(openRequest());
        grid.findViewById(R.id.btnUseFilter).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View form = shadowOf(dialog).getView();
        ((CheckBox) form.findViewById(R.id.cbPriceFrom)).setChecked(true);
        ((EditText) form.findViewById(R.id.edPriceFrom)).setText("15");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(grid.findViewById(R.id.btnUseFilter).isSelected());
        assertEquals(1, grid.rows.size());
        assertEquals("Вода", ((ProductRow) grid.rows.get(0)).name);
    }

    @Test
    public void commentAndPromotionAreKeptOnTheLine() {
        exec("UPDATE columns SET col_visibility=1 WHERE col_field='action'");
        exec("INSERT INTO discounts_product (id_discount, begin_date, end_date, name, description) VALUES ('d1', '2000-01-01', '2999-01-01', 'Летняя', '')");
        exec("INSERT INTO discounts_product_data (id_customer, id_product, id_discount) VALUES ('c1', 'p1', 'd1')");
        ProductChoiceActivity grid = openGrid(openRequest());
        cell(grid, "Сок", "comment").performClick();
        AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(comment).getView()).setText("к обеду");
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("к обеду", text(cell(grid, "Сок", "comment")));
        cell(grid, "Сок", "action").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("Летняя", text(cell(grid, "Сок", "action")));
        cell(grid, "Сок", "temp_count").performClick();
        grid.findViewById(R.id.btnOne).performClick();
        shadowOf(grid).clickMenuItem(R.id.itFinishChoise);
        assertEquals("к обеду;d1", query("SELECT comment || ';' || id_discount FROM temp_request_data"));
    }

    @Test
    public void productCardChangesTheLineCountAndUnitAndTheSaveKeepsThem() {
        exec("INSERT INTO nomen_units (id_record, name, id_product, count, weight) VALUES ('u1', 'шт', 'p1', 1, 1)");
        exec("INSERT INTO nomen_units (id_record, name, id_product, count, weight) VALUES ('u2', 'уп', 'p1', 6, 6)");
        Activity request = openSavedRequest("(В работе)");
        TableLayout table = (TableLayout) request.findViewById(R.id.tableLayout1);
        table.getChildAt(0).performClick();
        Intent cardIntent = shadowOf(request).getNextStartedActivity();
        assertEquals(ProductItemActivity.class.getName(), cardIntent.getComponent().getClassName());
        Activity card = build(cardIntent);
        card.findViewById(R.id.btnAddItem).performClick();
        card.findViewById(R.id.tvMeasureType).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("уп", ((TextView) card.findViewById(R.id.tvMeasureType)).getText().toString());
        card.findViewById(R.id.btnOk).performClick();
        assertTrue(card.isFinishing());

        shadowOf(request).receiveResult(cardIntent, shadowOf(card).getResultCode(), parcelled(shadowOf(card).getResultIntent()));
        idle();
        assertEquals("3.0;60;u2", query("SELECT temp_count || ';' || CAST(temp_price AS INT) || ';' || id_measure FROM temp_request_data"));
        TextView total = (TextView) request.findViewById(R.id.tvSummTotal);
        shown(total);
        assertEquals("180.00", total.getText().toString().replaceAll("[^0-9.]", ""));
        shadowOf(request).clickMenuItem(R.id.itSaveRequest);
        idle();
        assertEquals("3.0;60;u2", query("SELECT count || ';' || price || ';' || id_measure FROM request_data"));
        assertEquals("180", query("SELECT CAST(req_sum AS INT) FROM requests"));
    }

    @Test
    public void belowTheMinimumAmountTheSavedRequestStaysOpen() {
        exec("INSERT INTO sys_params (param, value) VALUES ('prefMinimumAmount', '100')");
        Activity request = openSavedRequest("(В работе)");
        shadowOf(request).clickMenuItem(R.id.itSaveRequest);
        idle();
        assertEquals("Сумма заявки меньше минимальной (100.00)!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(request.isFinishing());
        assertNull(shadowOf(request).getNextStartedActivity());
        assertEquals("20", query("SELECT CAST(req_sum AS INT) FROM requests WHERE id_request='r1'"));
    }

    @Test
    public void requiredExtraParameterIsAskedForAfterTheSaveAndStored() throws Exception {
        exec("INSERT INTO custom_params (id_param, label, type, default_value, control_params, required_param) VALUES ('cp1', 'Номер заказа', 'TEXT', '', '', 1)");
        exec("INSERT INTO custom_params (id_param, label, type, default_value, control_params, required_param) VALUES ('cp2', 'Договор', 'BUTTON', '', 'FILE', 0)");
        Activity request = openSavedRequest("(В работе)");
        shadowOf(request).clickMenuItem(R.id.itSaveRequest);
        idle();
        Intent paramsIntent = shadowOf(request).getNextStartedActivity();
        assertEquals(CustomParamsActivity.class.getName(), paramsIntent.getComponent().getClassName());
        Activity params = build(paramsIntent);
        params.findViewById(R.id.btnSaveDocument).performClick();
        idle();
        assertEquals("Не были заполнены обязательные параметры!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(params.isFinishing());
        firstEditText(params.findViewById(R.id.layoutParams)).setText("A-17");
        // the FILE field starts the file browser, and the chosen file is copied into param_files/
        shown(params.findViewById(300)).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult browse = shadowOf(params).getNextStartedActivityForResult();
        assertEquals(com.syravio.androidfilebrowser.FileBrowserActivity.class.getName(), browse.intent.getComponent().getClassName());
        assertEquals(222, browse.requestCode);
        java.io.File picked = java.io.File.createTempFile("contract", ".pdf");
        java.nio.file.Files.write(picked.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(params).receiveResult(browse.intent, Activity.RESULT_OK,
                new Intent().putExtra("ua.com.syravio.androidfilebrowser.filePathRet", picked.getPath()));
        params.findViewById(R.id.btnSaveDocument).performClick();
        assertTrue(params.isFinishing());
        assertEquals("cp1;A-17", query("SELECT id_param || ';' || value FROM request_params WHERE id_request='r1' AND id_param='cp1'"));
        String file = query("SELECT value FROM request_params WHERE id_request='r1' AND id_param='cp2'");
        assertTrue(file, file.startsWith("file_") && file.endsWith(".pdf"));
        assertEquals(4, new java.io.File(com.gartedex.aclient.AppUtils.getFilePath("param_files/" + file)).length());
        assertEquals(file, build(paramsIntent).findViewById(300).getTag());
        shadowOf(request).receiveResult(paramsIntent, shadowOf(params).getResultCode(), null);
        assertTrue(request.isFinishing());
    }

    @Test
    public void columnHiddenInTheEditorLeavesTheGrid() {
        ProductChoiceActivity grid = openGrid(openRequest());
        shadowOf(grid).clickMenuItem(R.id.itColumnEdit);
        Intent editorIntent = shadowOf(grid).getNextStartedActivity();
        assertEquals(ColumnEditorActivity.class.getName(), editorIntent.getComponent().getClassName());
        Activity editor = build(editorIntent);
        ListView list = (ListView) editor.findViewById(R.id.lvObjects);
        int weight = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("weight".equals(((TableColumn) list.getAdapter().getItem(i)).field)) weight = i;
        }
        View row = list.getAdapter().getView(weight, null, list);
        ((CompoundButton) row.findViewById(R.id.cbVisibility)).setChecked(false);
        editor.findViewById(R.id.btnBack).performClick();
        assertEquals(106, shadowOf(editor).getResultCode());
        assertEquals("0", query("SELECT col_visibility FROM columns WHERE col_field='weight'"));
        shadowOf(grid).receiveResult(editorIntent, 106, null);
        idle();
        assertNull(header(grid, "weight"));
        assertNotNull(header(grid, "price"));
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void serialNumbersPickedForASerialLineAreSoldWithTheRequest() {
        exec("UPDATE products SET product_type=1 WHERE id_product='p1'");
        exec("INSERT INTO serial_numbers (id_serial, id_storage, id_product) VALUES ('SN-001', 's1', 'p1')");
        exec("INSERT INTO serial_numbers (id_serial, id_storage, id_product) VALUES ('SN-002', 's1', 'p1')");
        Activity request = openSavedRequest("(В работе)");
        ((TableLayout) request.findViewById(R.id.tableLayout1)).getChildAt(0).performClick();
        Intent serialsIntent = shadowOf(request).getNextStartedActivity();
        assertEquals(SerialsSellActivity.class.getName(), serialsIntent.getComponent().getClassName());
        Activity serials = build(serialsIntent);
        ListView list = (ListView) serials.findViewById(R.id.lvSerials);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        serials.findViewById(R.id.btnSaveAndExit).performClick();
        idle();
        assertTrue(serials.isFinishing());
        assertEquals(1000, shadowOf(serials).getResultCode());
        shadowOf(request).receiveResult(serialsIntent, 1000, shadowOf(serials).getResultIntent());
        idle();
        shadowOf(request).clickMenuItem(R.id.itSaveRequest);
        idle();
        assertEquals("SN-002", query("SELECT id_serial FROM serial_sold_data WHERE id_request='r1'"));
        assertEquals("1", query("SELECT CAST(count AS INT) FROM request_data WHERE id_request='r1'"));
    }

    @Test
    public void modernListTakesTheCountFromTheProductCard() {
        AppPreferences.from(app).edit().putBoolean("prefUseModernInterface", true).commit();
        Activity request = openRequest();
        request.findViewById(R.id.btnProductChoice).performClick();
        Activity tree = build(shadowOf(request).getNextStartedActivity());
        ListView categories = (ListView) tree.findViewById(R.id.lvCategory);
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        idle();
        Intent listIntent = shadowOf(tree).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), listIntent.getComponent().getClassName());
        ProductListActivity list = (ProductListActivity) build(listIntent);
        assertEquals(2, list.products.size());
        int juice = "p1".equals(((CommonClasses.ProductItem) list.products.get(0)).getString("id_product")) ? 0 : 1;
        list.productList.performItemClick(shown(list.productList.getChildAt(juice - list.productList.getFirstVisiblePosition())), juice, 0);
        Intent cardIntent = shadowOf(list).getNextStartedActivity();
        Activity card = build(cardIntent);
        card.findViewById(R.id.btnAddItem).performClick();
        card.findViewById(R.id.btnAddItem).performClick();
        card.findViewById(R.id.btnOk).performClick();
        shadowOf(list).receiveResult(cardIntent, 1000, parcelled(shadowOf(card).getResultIntent()));
        idle();
        shadowOf(list).clickMenuItem(R.id.itProductListSave);
        assertEquals(101, shadowOf(list).getResultCode());
        assertEquals("p1;2.0", query("SELECT id_product || ';' || temp_count FROM temp_request_data"));
    }

    @Test
    public void seriesAmountsEnteredFromTheCardBecomeSeriesLines() {
        exec("INSERT INTO series (id_series, id_product, name, quality, count, price, id_storage) VALUES ('sA', 'p1', 'Партия А', '', 10, 10, 's1')");
        exec("INSERT INTO series (id_series, id_product, name, quality, count, price, id_storage) VALUES ('sB', 'p1', 'Партия Б', '', 4, 10, 's1')");
        exec("UPDATE columns SET col_visibility=1 WHERE col_field='by_series'");
        String lines = "SELECT group_concat(s, ';') FROM (SELECT ifnull(id_series, '-') || ':' || temp_count || ':' || CAST(ifnull(temp_price, 0) AS INT) || ':' || ifnull(comment, '') AS s FROM temp_request_data ORDER BY s)";
        // «Без серии» 2 (the line's own count), А 3, Б 2; then + on the card
        Activity request = openSavedRequest("(В работе)");
        Activity card = editSeries(request, null, "3", "2");
        assertEquals("-:2.0:10:к обеду;sA:3.0:0:;sB:2.0:0:", query(lines));
        card.findViewById(R.id.btnAddItem).performClick();
        assertEquals("3.00 5.00 80.00", cardTotals(card));
        closeCard(request, card);
        assertEquals("80.00", ((TextView) shown(request.findViewById(R.id.tvSummTotal))).getText().toString().replaceAll("[^0-9.]", ""));
        shadowOf(request).clickMenuItem(R.id.itSaveRequest);
        idle();
        assertEquals("8.0;10;к обеду;80", query("SELECT count || ';' || CAST(discount AS INT) || ';' || comment || ';' || CAST(req_sum AS INT) FROM request_data JOIN requests USING (id_request)"));
        assertEquals("sA:3.0;sB:2.0", query("SELECT group_concat(id_series || ':' || temp_count, ';') FROM series_request_data WHERE id_request='r1'"));

        // reopened from the journal: «Без серии» 0, А 4, Б cleared; the line stays with its series amount
        request = build(DocumentsActivity.createDocumentIntent(app, "request").putExtra("idDocument", "r1"));
        assertEquals("-:3.0:10:к обеду;sA:3.0:0:;sB:2.0:0:", query(lines));
        card = editSeries(request, "0", "4", "");
        assertEquals("0.00 4.00 40.00", cardTotals(card));
        closeCard(request, card);
        ProductChoiceActivity grid = openGrid(request);
        assertEquals("0.00 4.00 40.00 36.00", text(cell(grid, "Сок", "temp_count")) + " " + text(cell(grid, "Сок", "by_series")) + " " + text(cell(grid, "Сок", "total_price")) + " " + text(shown(cell(grid, "Сок", "total_price_d"))));
        // another line picked in the grid: its save keeps Сок
        shown(cell(grid, "Вода", "temp_count")).performClick();
        grid.findViewById(R.id.btnTwo).performClick();
        shadowOf(grid).clickMenuItem(R.id.itFinishChoise);
        shadowOf(request).receiveResult(treeIntent, 101, new Intent());
        idle();
        shadowOf(request).clickMenuItem(R.id.itSaveRequest);
        idle();
        assertEquals("p1:4.0:к обеду;p2:2.0:", query("SELECT group_concat(id_product || ':' || count || ':' || ifnull(comment, ''), ';') FROM (SELECT * FROM request_data ORDER BY id_product)"));
        exec("UPDATE requests SET status='(На отправку)'");
        DatabaseHelper db = new DatabaseHelper(app);
        db.openDefault();
        List<?> upload = ExchangeHelper.buildExchangeData(app, db, 0, "agent", new ArrayList<String>(), Arrays.asList("request"), false, false);
        db.close();
        String sent = "";
        for (Object line : upload.subList(0, upload.indexOf("[SELLSPEED]"))) {
            String[] fields = line.toString().split("\\|");
            if (line.toString().startsWith("r1|p1|")) sent += fields[3] + ":" + fields[4] + ";";
        }
        assertEquals(":0.00;sA:4.00;", sent);
    }

    /** Opens the first line's card and its «По сериям» editor, types the amounts (null leaves a field as it is) and goes back to the card. */
    private Activity editSeries(Activity request, String noSeries, String... amounts) {
        shown(((TableLayout) request.findViewById(R.id.tableLayout1)).getChildAt(0)).performClick();
        cardIntent = shadowOf(request).getNextStartedActivity();
        Activity card = build(cardIntent);
        shown(card.findViewById(R.id.btnBySeries)).performClick();
        Intent seriesIntent = shadowOf(card).getNextStartedActivity();
        assertEquals(SeriesEditActivity.class.getName(), seriesIntent.getComponent().getClassName());
        SeriesEditActivity series = (SeriesEditActivity) build(seriesIntent);
        if (noSeries != null) ((EditText) shown(series.findViewById(547))).setText(noSeries);
        for (int i = 0; i < amounts.length; i++) ((EditText) shown(series.findViewById(series.seriesRows.get(i).number))).setText(amounts[i]);
        series.onBackPressed();
        assertEquals(101, shadowOf(series).getResultCode());
        shadowOf(card).receiveResult(seriesIntent, 101, null);
        return card;
    }

    /** The card's count, «По сериям» amount and sum, as shown. */
    private static String cardTotals(Activity card) {
        String count = ((TextView) shown(card.findViewById(R.id.tvCount))).getText().toString().split(" ")[0];
        return count + " " + ((TextView) shown(card.findViewById(R.id.tvBySeries))).getText() + " " + ((TextView) shown(card.findViewById(R.id.tvTotalPrice))).getText();
    }

    private void closeCard(Activity request, Activity card) {
        shown(card.findViewById(R.id.btnOk)).performClick();
        shadowOf(request).receiveResult(cardIntent, 1000, parcelled(shadowOf(card).getResultIntent()));
        idle();
    }

    /** A request kept in the journal (storage s1) with one line of 2 × Сок at 10 % «к обеду», opened for editing as the journal opens it. */
    private Activity openSavedRequest(String status) {
        exec("INSERT INTO requests (id_request, id_customer, id_address, name, address, status, req_datetime, id_storage) VALUES ('r1', 'c1', 'a1', 'ООО Ромашка', 'ул. Мира, 1', '" + status + "', '2026-12-15 10:00:00', 's1')");
        exec("INSERT INTO request_data (id_request_data, id_request, id_urlico, id_product, count, price, discount, price_discount, comment) VALUES ('rd1', 'r1', '00000000-0000-0000-0000-000000000000', 'p1', 2, 10, 10, 9, 'к обеду')");
        return build(DocumentsActivity.createDocumentIntent(app, "request").putExtra("idDocument", "r1"));
    }

    @Test
    public void priceTypedInTheGridIsKeptOnlyWhereEditingPricesIsAllowed() {
        Activity request = openRequest();
        ProductChoiceActivity grid = openGrid(request);
        cell(grid, "Сок", "price").performClick();
        assertEquals(View.GONE, grid.findViewById(R.id.rlKeyboard).getVisibility());
        grid.finish();

        exec("INSERT INTO sys_params (param, value) VALUES ('prefCanEditPrice', 1)");
        grid = openGrid(request);
        cell(grid, "Сок", "price").performClick();
        grid.findViewById(R.id.btnOne).performClick();
        grid.findViewById(R.id.btnTwo).performClick();
        cell(grid, "Сок", "temp_count").performClick();
        grid.findViewById(R.id.btnTwo).performClick();
        assertEquals("24.00", text(cell(grid, "Сок", "total_price")));
        shadowOf(grid).clickMenuItem(R.id.itFinishChoise);
        assertEquals("12;1", query("SELECT CAST(temp_price AS INT) || ';' || price_edited FROM temp_request_data"));
        ProductChoiceActivity again = openGrid(request);
        assertEquals("12.00", text(cell(again, "Сок", "price")));
    }

    private View header(ProductChoiceActivity grid, String field) {
        return grid.columnHeader.findViewWithTag(field);
    }

    private Activity openRequest() {
        return build(DocumentsActivity.createDocumentIntent(app, "request")
                .putExtra("id_customer", "c1").putExtra("id_address", "a1"));
    }

    /** The request's "add products" button, the category tree in its mode 1 and the tapped category, as the app goes. */
    private ProductChoiceActivity openGrid(Activity request) {
        request.findViewById(R.id.btnProductChoice).performClick();
        treeIntent = shadowOf(request).getNextStartedActivity();
        assertEquals(CatergoryTreeActivity.class.getName(), treeIntent.getComponent().getClassName());
        Activity tree = build(treeIntent);
        ListView categories = (ListView) tree.findViewById(R.id.lvCategory);
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        idle();
        return (ProductChoiceActivity) build(shadowOf(tree).getNextStartedActivity());
    }

    /** The drawn cell (its container, which carries the listener) of a product's row in a column. */
    private View cell(ProductChoiceActivity grid, String product, String field) {
        for (int i = 0; i < grid.listView.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) grid.listView.getChildAt(i).findViewById(R.id.layoutProduct);
            ProductRow item = (ProductRow) grid.rows.get((Integer) row.getTag());
            if (!product.equals(item.name)) continue;
            for (int k = 0; k < item.cells.size(); k++) {
                if (field.equals(item.cells.get(k).column.field)) return row.getChildAt(k);
            }
        }
        throw new AssertionError("no cell " + field + " for " + product);
    }

    private static String text(View cell) {
        return ((TextView) ((ViewGroup) cell).getChildAt(0)).getText().toString();
    }

    /** The intent as Android hands it to another screen: its extras through a parcel, so no object is shared. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(RequestTest.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    private Activity build(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(cls, parcelled(intent)).setup().get();
            started.add(a);
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the screens' background loads are over (their progress bars hidden), bounded. */
    private void idle() {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (i >= 3 && !loading()) break;
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean loading() {
        for (Activity a : started) {
            for (int id : new int[]{R.id.pbLoading, R.id.progressBar}) {
                View progress = a.findViewById(id);
                if (!a.isFinishing() && progress != null && progress.getVisibility() == View.VISIBLE) return true;
            }
        }
        return false;
    }

    private void exec(String sql) {
        BaseDatabase db = new DatabaseHelper(app);
        try {
            db.openDefault();
            db.database.execSQL(sql);
        } finally {
            db.close();
        }
    }

    private String query(String sql) {
        BaseDatabase db = new DatabaseHelper(app);
        try {
            db.openDefault();
            Cursor c = db.database.rawQuery(sql, null);
            String value = c.moveToFirst() ? c.getString(0) : null;
            c.close();
            return value;
        } finally {
            db.close();
        }
    }
}
