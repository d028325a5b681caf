/*
 * Loads the product list for the group product screen. load builds a WHERE clause from the screen
 * mode, category, matrix use, name filter and attribute filter, runs one SQL query joining
 * products to the group's temp rows, and fills products. Items with a priority sort attribute go
 * first. In mode 8 it also fills the activity's product attribute key set once. onError hides the
 * progress view and shows whatever was collected in a new ItemListAdapter.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.view.View;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.external.CustomClasses.LoadTask;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.ProductFilter;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ProductItem;

import com.gartedex.aclient.StringHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ProductListLoader extends LoadTask {
    final GroupProductListActivity activity;
    /**
     * Filled row by row in load. onError publishes this same list to the activity, so items read
     * before a failure still appear.
     */
    List products = new ArrayList();

    ProductListLoader(GroupProductListActivity activity) {
        this.activity = activity;
    }

    @Override // com.external.CustomClasses.LoadTask
    public void onError(Exception exc) {
        this.activity.progressView.setVisibility(View.GONE);
        // exc may be null. The list is still published then; only the logging is skipped.
        if (exc != null) {
            exc.printStackTrace();
            Log.v("GroupProdListActivity", "ERROR GroupProdListActivity " + exc.getMessage());
            StringHelper.logException(exc, new StringBuilder().append("ERROR: GroupProdListActivity.setListView(): "));
        }
        GroupProductListActivity groupProductListActivity = this.activity;
        // Whatever load added before stopping becomes the visible list, which may be empty.
        groupProductListActivity.productList = this.products;
        groupProductListActivity.listView.setAdapter(new ItemListAdapter(getContext(), this.activity.productList));
    }

    @Override // com.external.CustomClasses.LoadTask
    public void load() {
        // The temp table join has two ? placeholders before the WHERE clause, so idRecord and
        // idGroup come first in every argument array, and the branches below only change the WHERE
        // text and the arguments after those two.
        String[] selectionArgs = {this.activity.idRecord, this.activity.idGroup};
        String where = "WHERE products.id_category=? ";
        // Only mode 8 uses the matrix, the attribute filter and the sort order.
        if (this.activity.mode == 8) {
            if (this.activity.useMatrix) {
                String matrixRecordId = this.activity.matrixRecordId;
                String matrixWhere;
                // With a matrix record, two WHERE placeholders follow the join's two. The
                // arguments are idRecord, idGroup, matrixRecordId and categoryId, bound in that
                // order.
                if (matrixRecordId != null) {
                    selectionArgs = new String[]{this.activity.idRecord, this.activity.idGroup, matrixRecordId, this.activity.categoryId};
                    matrixWhere = "WHERE matrix_data.id_record=? AND products.id_category=? ";
                } else {
                    selectionArgs = new String[]{this.activity.idRecord, this.activity.idGroup, this.activity.categoryId};
                    matrixWhere = "WHERE matrix_data.id_record=? ";
                }
                // nameFilter is appended after AND as it is, so it must already be a complete SQL
                // condition.
                if (!TextUtils.isEmpty(this.activity.nameFilter)) {
                    StringBuilder filteredWhere = StringHelper.builder(matrixWhere, "AND ");
                    filteredWhere.append(this.activity.nameFilter);
                    where = filteredWhere.toString();
                } else {
                    where = matrixWhere;
                }
            } else {
                // An empty category id or this fixed id drops the category condition, leaving only
                // the name filter, if any.
                if (TextUtils.isEmpty(this.activity.categoryId) || "00000000-0000-0000-0000-000000000000".equals(this.activity.categoryId)) {
                    // With no category and no name filter, where is empty and every product is
                    // queried.
                    if (TextUtils.isEmpty(this.activity.nameFilter)) {
                        where = "";
                    } else {
                        StringBuilder filteredWhere = StringHelper.builder("WHERE ");
                        filteredWhere.append(this.activity.nameFilter);
                        where = filteredWhere.toString();
                    }
                } else {
                    // A category adds a third argument for the products.id_category placeholder.
                    // Without a name filter, the default where already holds that placeholder.
                    selectionArgs = new String[]{this.activity.idRecord, this.activity.idGroup, this.activity.categoryId};
                    if (!TextUtils.isEmpty(this.activity.nameFilter)) {
                        StringBuilder filteredWhere = StringHelper.builder("WHERE products.id_category=? ", "AND ");
                        filteredWhere.append(this.activity.nameFilter);
                        where = filteredWhere.toString();
                    }
                }
            }
            ProductFilter filter = this.activity.productFilter;
            // Attribute conditions are added only when the filter is on and has selections. With
            // no prior condition, where becomes a bare WHERE, so the buildFilterSql text forms the
            // whole condition.
            if (filter.filterActive && filter.selectedAttributes.size() > 0) {
                if (TextUtils.isEmpty(where)) {
                    where = "WHERE";
                }
                StringBuilder attributeWhere = StringHelper.builder(where);
                attributeWhere.append(this.activity.productFilter.buildFilterSql());
                where = attributeWhere.toString();
            }
        } else {
            // Outside mode 8 the category and name filter logic is the same as in the non-matrix
            // branch above.
            if (TextUtils.isEmpty(this.activity.categoryId) || "00000000-0000-0000-0000-000000000000".equals(this.activity.categoryId)) {
                if (TextUtils.isEmpty(this.activity.nameFilter)) {
                    where = "";
                } else {
                    StringBuilder filteredWhere = StringHelper.builder("WHERE ");
                    filteredWhere.append(this.activity.nameFilter);
                    where = filteredWhere.toString();
                }
            } else {
                selectionArgs = new String[]{this.activity.idRecord, this.activity.idGroup, this.activity.categoryId};
                if (!TextUtils.isEmpty(this.activity.nameFilter)) {
                    StringBuilder filteredWhere = StringHelper.builder("WHERE products.id_category=? ", "AND ");
                    filteredWhere.append(this.activity.nameFilter);
                    where = filteredWhere.toString();
                }
            }
        }
        String sql;
        if (this.activity.mode == 8) {
            // Only mode 8 orders the rows, using sortOrder's string form. An empty string adds no
            // ORDER BY.
            String orderBy = this.activity.sortOrder.toString();
            StringBuilder query = StringHelper.builder("SELECT products.id_product AS id_product, products.id_category AS id_category, products.name AS name, products.name_lower AS name_lower, ");
            // With the matrix on, color comes from matrix_data and the matrix join is added;
            // otherwise it comes from products.color.
            query.append(this.activity.useMatrix ? "matrix_data.color AS color, " : "products.color AS color, ");
            query.append("temp_group_products.id_record_data AS id_record_data FROM products ");
            query.append(this.activity.useMatrix ? "LEFT JOIN matrix_data ON matrix_data.id_product = products.id_product " : "");
            // product_attributes is joined so attribute conditions can test it. The GROUP BY on
            // products.id_product below folds the extra rows from this join back to one row per
            // product.
            query.append("LEFT JOIN temp_group_products ON temp_group_products.id_product = products.id_product AND temp_group_products.id_record=? AND temp_group_products.id_group=? LEFT JOIN product_attributes ON product_attributes.id_product=products.id_product ");
            query.append(where);
            query.append("GROUP BY products.id_product ");
            query.append(!TextUtils.isEmpty(orderBy) ? StringHelper.concat("ORDER BY ", orderBy) : "");
            sql = query.toString();
        } else {
            // Other modes read from temp_group_products_count, which also supplies a count column,
            // and the query has no ORDER BY.
            sql = StringHelper.concat("SELECT products.id_product AS id_product, products.id_category AS id_category, products.name AS name, products.name_lower AS name_lower, products.color AS color, temp_group_products_count.id_record_data AS id_record_data, temp_group_products_count.count AS count FROM products LEFT JOIN temp_group_products_count ON temp_group_products_count.id_product = products.id_product AND temp_group_products_count.id_record=? AND temp_group_products_count.id_group=? ",
                    where, "GROUP BY products.id_product ");
        }
        BaseDatabase clientDataDbHelper = new DatabaseHelper(getContext());
        Cursor cursor = null;
        try {
            clientDataDbHelper.open();
            // The activity's attribute key set is filled only while it is empty, then reused by
            // later loads. Only rows with value 1 are kept, and each key joins the product and
            // attribute ids; product P with attribute A gives P_attr_A.
            if (this.activity.mode == 8 && this.activity.productAttributeKeys.size() == 0) {
                Cursor attributesCursor = clientDataDbHelper.database.query("product_attributes", new String[]{"*"}, "value=?", new String[]{"1"}, null, null, null);
                while (attributesCursor.moveToNext()) {
                    String productId = attributesCursor.getString(attributesCursor.getColumnIndex("id_product"));
                    String attributeId = attributesCursor.getString(attributesCursor.getColumnIndex("id_attribute"));
                    this.activity.productAttributeKeys.add(productId + "_attr_" + attributeId);
                }
                attributesCursor.close();
            }
            Log.v("GroupProdListActivity", "Start opening cursor");
            cursor = clientDataDbHelper.database.rawQuery(sql, selectionArgs);
            Log.v("GroupProdListActivity", "Cursor opened");
            // products having one of the priority attributes are placed at the top of the list
            int priorityCount = 0;
            while (cursor.moveToNext()) {
                interruptIfInactive();
                ProductItem productItem = new ProductItem(getContext(), this.activity.mode);
                productItem.readCursor(cursor);
                // The priority ordering below applies only in mode 8; other modes keep plain query
                // order.
                if (this.activity.mode == 8) {
                    String productId = cursor.getString(cursor.getColumnIndex("id_product"));
                    // A product has priority when any of the sort order's attributes forms a
                    // cached key with its id.
                    Iterator it = this.activity.sortOrder.sortAttributes.iterator();
                    boolean hasPriorityAttribute = false;
                    while (it.hasNext()) {
                        if (this.activity.productAttributeKeys.contains(productId + "_attr_" + ((String) it.next()))) {
                            hasPriorityAttribute = true;
                            break;
                        }
                    }
                    if (hasPriorityAttribute) {
                        // priorityCount is where the next priority item goes, so priority items
                        // stay in query order at the top and the rest follow in query order. Rows
                        // A, B (priority), C, D (priority) end up as B, D, A, C.
                        this.products.add(priorityCount, productItem);
                        priorityCount++;
                        continue;
                    }
                }
                this.products.add(productItem);
            }
            // On the normal path the cursor and database are closed here. The catch closes them on
            // failure and rethrows the error to the caller.
            cursor.close();
            Log.v("GroupProdListActivity", "Cursor closed");
            clientDataDbHelper.close();
        } catch (Throwable th) {
            // cursor is still null when the failure happens before rawQuery, for example while
            // opening the database or reading attributes.
            if (cursor != null) {
                cursor.close();
            }
            Log.v("GroupProdListActivity", "Cursor closed");
            clientDataDbHelper.close();
            throw th;
        }
    }
}
