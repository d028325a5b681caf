/*
 * Loads the product list for a request in the background. It builds one SQL query whose positional
 * arguments are collected in args, in the same order as the '?' placeholders appear in the text.
 * load() walks the cursor and turns each row into a ProductItem with resolved price, unit,
 * discount, markup and recent shipments, then drops the rows that fail the activity's filters.
 * Rows are placed in items, with products carrying a sort attribute first. onError logs e when it
 * is non-null, and in every case hands items to the activity, refreshes the adapter and totals,
 * and restores or auto-opens a selection.
 */
package com.gartedex.aclient.documents.request;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.gartedex.aclient.StringHelper;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.LabeledValue;
import com.gartedex.aclient.classes.NamedAmount;
import com.gartedex.aclient.classes.TableColumn;
import com.external.CustomClasses.LoadTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;

class ProductListLoadTask extends LoadTask {
    final ProductListActivity activity;
    final int selectPosition;
    final boolean autoSelect;
    ArrayList items = new ArrayList();

    ProductListLoadTask(ProductListActivity activity, int selectPosition, boolean autoSelect) {
        this.activity = activity;
        this.selectPosition = selectPosition;
        this.autoSelect = autoSelect;
    }

    @Override
    public void load() {
        // Start of the current month at 00:00:00. Sales counted in the recently column are those
        // on or after this moment.
        Calendar beginDate = Calendar.getInstance();
        beginDate.set(Calendar.DAY_OF_MONTH, 1);
        beginDate.set(Calendar.HOUR_OF_DAY, 0);
        beginDate.set(Calendar.MINUTE, 0);
        beginDate.set(Calendar.SECOND, 0);

        // Expands to "(status = '(Отправлен)' OR status NOT IN('(В работе)', '(На отправку)'))",
        // which is used to pick which requests count as recent sales.
        String statusFilter = String.format("(%s = '%s' OR %s NOT IN('%s', '%s'))",
                "status",
                "(Отправлен)",
                "status",
                "(В работе)",
                "(На отправку)"
        );

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT products.id_product AS id_product, products.id_category AS id_category, products.name AS name, products.name_lower AS name_lower, ");
        String str;

        // In matrix mode a non-zero matrix price overrides the product price, and the matrix
        // colour replaces the product colour.
        if (this.activity.isMatrix) {
            str = "(CASE WHEN matrix_data.price<>0 THEN matrix_data.price ELSE products.price END) AS price, ";
        } else {
            str = "products.price AS price, ";
        }
        sql.append(str);
        sql.append("products.weight AS weight, products.in_pack AS in_pack, products_temp.picture_name AS picture_name, products.picture_datetime AS picture_datetime, ");

        if (this.activity.isMatrix) {
            str = "matrix_data.color AS color, ";
        } else {
            str = "products.color AS color, ";
        }
        sql.append(str);
        // The serial_count subquery holds the first placeholder, so requestId must be args[0].
        sql.append("products.product_type AS product_type, products.min_count AS min_count, products.id_pt_Cost AS id_pt_Cost, products.profit AS profit, products.measure AS measure, products.lock_discount AS lock_discount, products.description AS description, products.min_price AS min_price, products.id_pt_min AS id_pt_min, (SELECT COUNT(temp_serial_sold_data.id_serial) FROM temp_serial_sold_data WHERE temp_serial_sold_data.id_request=? AND temp_serial_sold_data.id_product=products.id_product) AS serial_count, temp_request_data._id AS id_request_data, temp_request_data.temp_count AS temp_count, temp_request_data.temp_rest AS temp_rest, temp_request_data.temp_price AS temp_price, temp_request_data.price_edited AS price_edited, temp_request_data.id_pt AS id_pt, temp_request_data.discount AS discount, temp_request_data.price_client AS price_client, temp_request_data.comment AS comment, temp_request_data.id_measure AS id_measure, nomen_units.name AS measureName, nomen_units.weight AS measureWeight, nomen_units.count AS measureCount, nu2.name AS measureNameD, nu2.weight AS measureWeightD, nu2.count AS measureCountD, ");

        ArrayList<String> args = new ArrayList<String>();
        args.add(activity.requestId);

        // The recently column exists only when recent sales are shown. It counts the customer's
        // request lines or sales_history rows since beginDate, matching the address or an empty or
        // null address. It adds exactly two arguments, customerId then addressId.
        if (activity.showRecentSales) {
            if (activity.recentSalesByDocuments) {
                sql.append("(SELECT COUNT(request_data.id_request) FROM request_data LEFT JOIN requests ON requests.id_request = request_data.id_request WHERE requests.req_datetime >= '").
                    append(AppUtils.formatDate(beginDate)).
                    append("' AND id_customer=?").
                    append(" AND (id_address=?").
                    append(" OR id_address ISNULL OR id_address='') AND ").
                    append(statusFilter).
                    append("AND request_data.id_product = products.id_product) AS recently, ");
                args.add(String.valueOf(activity.customerId));
                args.add(String.valueOf(activity.addressId));
            } else {
                sql.append("(SELECT COUNT(sales_history.id_product) FROM sales_history WHERE id_customer=?").
                    append(" AND (id_address=?").
                    append(" OR id_address ISNULL OR id_address='') AND sales_history.date >= '").
                    append(AppUtils.formatDate(beginDate)).
                    append("' AND sales_history.id_product = products.id_product) AS recently, ");
                args.add(String.valueOf(activity.customerId));
                args.add(String.valueOf(activity.addressId));
            }
        }
        // storage_count sums series stock in the activity's storage, which is why storageId is the
        // next argument. series_count sums stock across all storages. by_series sums quantities
        // already entered against a non-zero series in this request.
        sql.append("(SELECT SUM(count) FROM series WHERE series.id_product=products.id_product AND series.id_storage=?) AS storage_count, (SELECT SUM(count) FROM series WHERE series.id_product=products.id_product) AS series_count, (SELECT SUM(s.temp_count) FROM temp_request_data s WHERE s.id_product = products.id_product AND s.id_request=temp_request_data.id_request AND NOT s.id_series IS NULL AND s.id_series <> 0) AS by_series FROM products ");

        args.add(activity.storageId);

        if (this.activity.isMatrix)
            sql.append("LEFT JOIN matrix_data ON matrix_data.id_product = products.id_product ");

        // Only request lines without a series are joined, so series lines do not duplicate
        // products. The nomen_units alias covers the unit chosen on the request line, and nu2
        // covers the product's default unit.
        sql.append("LEFT JOIN temp_request_data ON products.id_product = temp_request_data.id_product AND temp_request_data.id_request=? AND temp_request_data.id_urlico=? AND (temp_request_data.id_series IS NULL OR temp_request_data.id_series = 0) LEFT JOIN nomen_units ON nomen_units.id_record = temp_request_data.id_measure AND nomen_units.id_product = temp_request_data.id_product LEFT JOIN nomen_units nu2 ON nu2.id_record = products.measure AND nu2.id_product = products.id_product LEFT JOIN products_temp ON products_temp.id_product=products.id_product LEFT JOIN product_attributes ON product_attributes.id_product=products.id_product ");

        args.add(activity.requestId);
        args.add(activity.urlicoId);

        String productFilter = "";
        String sqlClause = "";

        // With no text filter, the rows are restricted by matrix, by similar products, or by
        // category. A null category or the all-zero GUID means no category restriction.
        if (TextUtils.isEmpty(this.activity.filter)) {
            if (this.activity.isMatrix) {
                // When matrixId is null, categoryId is bound to matrix_data.id_record; otherwise
                // matrixId goes there and categoryId restricts the category.
                if (this.activity.matrixId == null) {
                    productFilter = StringHelper.builder(" WHERE matrix_data.id_record = ?").toString();
                    args.add(String.valueOf(this.activity.categoryId));
                } else {
                    productFilter = StringHelper.builder(" WHERE matrix_data.id_record = ?").toString();
                    productFilter = productFilter + " AND products.id_category = ?";
                    args.add(String.valueOf(this.activity.matrixId));
                    args.add(String.valueOf(this.activity.categoryId));
                }
            } else if (!TextUtils.isEmpty(this.activity.similarId)) {
                productFilter = StringHelper.builder(" WHERE products.id_product IN(SELECT id_similar FROM similar_product WHERE similar_product.id_product=?").toString();
                productFilter = productFilter + ")";
                args.add(String.valueOf(this.activity.similarId));
            } else if ((this.activity.categoryId != null) && (!this.activity.categoryId.equals("00000000-0000-0000-0000-000000000000"))) {
                productFilter = " WHERE products.id_category = ?";
                args.add(String.valueOf(this.activity.categoryId));
            }
            sqlClause = productFilter;
        } else {
            // The text filter is inserted after WHERE as raw SQL with no bound arguments. The
            // matrix conditions that follow keep the argument order: matrixId, if present, is
            // added before categoryId at the end.
            sqlClause = new StringBuilder().append("WHERE ").append(this.activity.filter).toString();

            if (this.activity.isMatrix) {
                String tmp;

                if (activity.matrixId == null) {
                    tmp = StringHelper.builder(" AND matrix_data.id_record = ?").toString();
                } else {
                    tmp = StringHelper.builder(" AND matrix_data.id_record = ?").toString();
                    args.add(String.valueOf(activity.matrixId));
                    tmp = tmp + " AND products.id_category = ?";
                }
                productFilter += tmp;
                args.add(String.valueOf(this.activity.categoryId));
            }
            sqlClause += productFilter;
        }

        // Attribute conditions are appended only while the filter is active and at least one
        // attribute is selected.
        if (this.activity.listHelper.filterActive) {
            if (this.activity.listHelper.selectedAttributes.size() > 0) {
                sqlClause = sqlClause + this.activity.listHelper.buildFilterSql();
            }
        }

        // For example, productType 3 adds " AND products.product_type IN(0,1,3) ", or " WHERE" in
        // place of " AND" when no clause exists yet.
        if (this.activity.productType > 1) {
            sqlClause = sqlClause + (TextUtils.isEmpty(sqlClause) ? " WHERE" : " AND") + " products.product_type IN(0,1," + this.activity.productType + ") ";
        }
        // Products already on the request (temp_count DESC) always sort first. The sortHelper
        // order, when non-empty, follows after a ", " separator.
        String sortDirection = this.activity.sortHelper.toString();

        if (sortDirection.length() > 0) {
            sortDirection = StringHelper.concat(", ", sortDirection);
        }

        sql.append(sqlClause)
            .append(" GROUP BY products.id_product ORDER BY temp_count DESC ")
            .append(sortDirection);
        // Colours come from stored parameters, with the given hex strings as defaults, and are
        // copied onto every item.
        int discountBgColor = AppUtils.parseColor(DatabaseHelper.getParam(getContext(), "discount_bg", "#beffb5", String.class));
        int discountFontColor = AppUtils.parseColor(DatabaseHelper.getParam(getContext(), "discount_font", "#3b7700", String.class));
        int countPrecision = AppPreferences.from(getContext()).getIntPreference("prefCountPrecision", 2);
        BaseDatabase db = new DatabaseHelper(getContext());
        Cursor cur = null;
        try {
            db.openDefault();

            // selectedKeys is filled once, while it is empty, with
            // "<productId>_attr_<attributeId>" for every attribute whose value is "1". These keys
            // decide front placement further down.
            if (this.activity.selectedKeys.size() == 0) {
                Cursor attrCur = db.database.query("product_attributes", new String[]{"*"}, "value=?", new String[]{"1"}, null, null, null);

                while (attrCur.moveToNext()) {
                    String idProduct = attrCur.getString(attrCur.getColumnIndex("id_product"));
                    String idAttribute = attrCur.getString(attrCur.getColumnIndex("id_attribute"));
                    activity.selectedKeys.add(idProduct + "_attr_" + idAttribute);
                }
                attrCur.close();
            }
            Log.v("ProductListActivity", "Start opening cursor");
            cur = db.database.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
            Log.v("ProductListActivity", "Cursor opened");

            int i = 0;

            // Checked on every row so a task that is no longer active stops mid-cursor; the catch
            // block below still closes the cursor and database.
            while (cur.moveToNext()) {
                interruptIfInactive();
                CommonClasses.ProductItem item = new CommonClasses.ProductItem(activity);
                item.discountBgColor = discountBgColor;
                item.discountFontColor = discountFontColor;
                item.fill(cur, activity.columns);
                String productId = item.getString("id_product");
                double customerPrice = activity.app.getCustomerPrice(productId);
                double customerDiscount = activity.app.getCustomerDiscount(productId);
                item.put("customer_price", Float.valueOf((float) customerPrice));
                item.put("customer_discount", Float.valueOf((float) customerDiscount));

                // With onlyCustomerPrices set, products whose customer price is exactly zero are
                // skipped entirely.
                if ((activity.onlyCustomerPrices) && (customerPrice == 0.0D)) {
                } else {
                    String idCategory = cur.getString(cur.getColumnIndex("id_category"));
                    // A product not yet on the request takes the activity's default price type. A
                    // product already on the request keeps its line's price type and falls back to
                    // findPriceInfo when the direct price is zero. A non-positive amount leaves
                    // the price loaded by fill unchanged.
                    if (TextUtils.isEmpty(item.requestDataId)) {
                        NamedAmount _pair = activity.app.findPriceInfo(activity.priceTypeId, productId, idCategory, activity.storageId);
                        if (_pair != null) {
                            item.put("id_pt", _pair.getName());
                            if (_pair.getAmount() > 0.0D)
                                item.put("price", Float.valueOf((float) _pair.getAmount()));
                        }
                    } else {
                        String idPriceType = cur.getString(cur.getColumnIndex("id_pt"));
                        item.put("id_pt", idPriceType);
                        double price = activity.app.getProductPrice(productId, idPriceType, activity.storageId);
                        if (price == 0.0D) {
                            NamedAmount _pair = activity.app.findPriceInfo(idPriceType, productId, idCategory, activity.storageId);
                            if ((_pair != null) && (_pair.getAmount() > 0.0D)) {
                                item.put("price", Float.valueOf((float) _pair.getAmount()));
                            }
                        } else {
                            item.put("price", Float.valueOf((float) price));
                        }
                    }
                    // base_price is captured before the override. When price_edited is above zero,
                    // the manually entered temp_price wins.
                    item.put("base_price", Float.valueOf(item.getFloat("price")));
                    item.put("price", Float.valueOf((item.getInt("price_edited") > 0) ? cur.getFloat(cur.getColumnIndex("temp_price")) : item.getFloat("base_price")));
                    float profit;

                    // A unit chosen on the line supplies the weight and, unless the price was
                    // edited, a price multiplier. Otherwise the product's default unit, if it
                    // exists, becomes the line's unit. For example, price 10 with a unit count of
                    // 12 gives 120.
                    if (!TextUtils.isEmpty(item.getString("id_measure"))) {
                        if (cur.isNull(cur.getColumnIndex("measureWeight")) == false)
                            item.put("weight", Float.valueOf(cur.getFloat(cur.getColumnIndex("measureWeight"))));
                        if (cur.isNull(cur.getColumnIndex("measureCount")) == false) {
                            if (item.getInt("price_edited") == 0) {
                                profit = cur.getFloat(cur.getColumnIndex("measureCount"));
                                item.put("price", Float.valueOf(item.getFloat("price") * profit));
                            }
                        }
                    } else if (cur.isNull(cur.getColumnIndex("measureNameD")) == false) {
                        item.put("id_measure", cur.getString(cur.getColumnIndex("measure")));
                        item.put("measure", cur.getString(cur.getColumnIndex("measureNameD")));
                        if (cur.isNull(cur.getColumnIndex("measureWeightD")) == false)
                            item.put("weight", Float.valueOf(cur.getFloat(cur.getColumnIndex("measureWeightD"))));
                        if (cur.isNull(cur.getColumnIndex("measureCountD")) == false) {
                            if (item.getInt("price_edited") == 0) {
                                profit = cur.getFloat(cur.getColumnIndex("measureCountD"));
                                item.put("price", Float.valueOf(item.getFloat("price") * profit));
                            }
                        }
                    }
                    // The variable profit is reused here to hold the final unit price, not a
                    // margin.
                    profit = item.getFloat("price");
                    // For example, a price of 120 with a discount of 5 gives 114.
                    item.put("price_discount", Float.valueOf((100.0F - item.getFloat("discount")) * profit / 100.0F));
                    double profitSum = 0.0D;
                    // The markup is the discounted price minus the price under the cost price
                    // type, and it stays 0 when no cost type is set. The percentage comes from
                    // customerProfit when that is positive, otherwise from the product's profit
                    // column. For example, a markup of 20 at 15 percent gives a sumProfit of 3.
                    String priceType = cur.getString(cur.getColumnIndex("id_pt_Cost"));
                    if ((priceType != null) && (!priceType.equals(""))) {
                        profitSum = item.getFloat("price_discount") - activity.app.calculatePrice(priceType, productId, activity.storageId);
                    }
                    double pr = activity.customerProfit;
                    if (pr > 0.0D) {
                    } else {
                        pr = cur.getDouble(cur.getColumnIndex("profit"));
                    }
                    item.put("markup", Float.valueOf((float) profitSum));
                    item.put("sumProfit", Float.valueOf((float) (profitSum * pr / 100.0D)));
                    // When a minimum price type is set, its calculated price replaces the
                    // min_price read from the cursor.
                    String idMinPriceType = cur.getString(cur.getColumnIndex("id_pt_min"));
                    if (!TextUtils.isEmpty(idMinPriceType)) {
                        item.put("min_price", Float.valueOf((float) activity.app.calculatePrice(idMinPriceType, productId, activity.storageId)));
                    }
                    boolean displayProduct = true;

                    if (activity.listHelper.filterActive) {
                        // A product is kept only if it has positive series stock with the series
                        // column visible, or positive storage stock with the storage column
                        // visible.
                        if (activity.listHelper.hideNullRemains) {
                            TableColumn series = activity.findColumnByField("series_count");
                            TableColumn storage = activity.findColumnByField("storage_count");

                            if ((((item.getFloat("series_count") > 0.0F) && (series.visible)) || ((item.getFloat("storage_count") > 0.0F) && (storage.visible))) == false)
                                displayProduct = false;
                        }

                        if (displayProduct) {
                            // The price checks apply in order: zero price, then the upper bound,
                            // then the lower bound, and each runs only if the product is still
                            // displayed.
                            if (activity.listHelper.hideNullPrices) {
                                if (item.getFloat("price") == 0.0F) displayProduct = false;
                            }
                            if (displayProduct) {
                                if (activity.listHelper.priceToChecked) {
                                    if (item.getFloat("price") > activity.listHelper.priceToValue) displayProduct = false;
                                }
                            }
                            if (displayProduct) {
                                if (activity.listHelper.priceFromChecked)
                                    if (item.getFloat("price") < activity.listHelper.priceFromValue)
                                        displayProduct = false;
                            }
                        }
                    }
                    if (displayProduct) {
                        if (activity.showShipment) {
                            // Fetches at most the 5 latest shipments for this customer and
                            // address, newest first. Rows with an empty shipping date are skipped,
                            // and the list is reversed afterwards so the oldest of them comes
                            // first.
                            Cursor ship_cursor = db.database.query("sellspeed", new String[]{"ship", "shipping_date"}, "id_product=? AND id_customer=? AND (id_address=? OR id_address='' OR id_address ISNULL)", new String[]{productId, activity.customerId, activity.addressId}, null, null, "shipping_date DESC", "5");
                            try {
                                while (ship_cursor.moveToNext()) {
                                    interruptIfInactive();
                                    if (!TextUtils.isEmpty(ship_cursor.getString(1))) {
                                        item.shipments.add(new LabeledValue(ship_cursor.getDouble(0), ship_cursor.getString(1), countPrecision));
                                    }
                                }
                            } finally {
                                ship_cursor.close();
                            }
                            Collections.reverse(item.shipments);
                        }
                        boolean attrInList = false;
                        for (Iterator attrIterator = this.activity.sortHelper.sortAttributes.iterator(); attrIterator.hasNext(); ) {
                            String idAttr = (String) attrIterator.next();
                            String key = productId + "_attr_" + idAttr;

                            if (activity.selectedKeys.contains(key)) {
                                attrInList = true;
                                break;
                            }
                        }
                        // products having one of the sort attributes are placed first
                        if (attrInList) {
                            // i counts the items already placed at the front, so products with
                            // sort attributes keep their query order among themselves.
                            this.items.add(i, item);
                            i++;
                        } else
                            this.items.add(item);
                    }
                }
            }
            // The normal path closes the cursor and database here. The catch block does the same
            // and rethrows.
            cur.close();
            Log.v("ProductListActivity", "Cursor closed");
            db.close();
            return;
        } catch (Throwable e) {
            if (cur != null) cur.close();
            Log.v("ProductListActivity", "Cursor closed");
            db.close();
            throw e;
        }
    }

    /**
     * Besides handling errors, this is where the loaded items reach the activity, whatever was
     * collected before any failure.
     */
    @Override
    public void onError(Exception e) {
        this.activity.progressBar.setVisibility(View.GONE);
        if (e != null) {
            e.printStackTrace();
            Log.v("ProductListActivity", "ERROR ProductListActivity " + e.getMessage());
            StringHelper.logException(e, new StringBuilder().append("ERROR: ProductListActivity.setListView(): "));
        }
        this.activity.productList.setEnabled(true);
        this.activity.products = this.items;
        this.activity.updateAdapter();
        this.activity.updateTotals(true);
        // An explicit position (above -1) restores the scroll. Otherwise, with autoSelect, a list
        // of exactly one product opens that product.
        if (this.selectPosition > -1)
            this.activity.productList.setSelection(this.selectPosition);
        else if ((this.autoSelect) && (this.activity.products.size() == 1))
            this.activity.openProductAt(0);
    }
}
