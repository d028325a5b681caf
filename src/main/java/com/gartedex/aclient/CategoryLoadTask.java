/*
 * Loads the rows of a category list on a background task and then binds them to the owning
 * activity. load() opens the database and picks one of two paths from owner.mode,
 * owner.currentCategoryId and owner.currentCategory. It appends CategoryItem rows to results and
 * builds the header text in message, and onError then hands results to the list, its click
 * listener, the progress bar and the title label. The matrix-list path also rebuilds
 * owner.categoryCache, and the in-matrix path reads that cache to choose which categories to show,
 * so it depends on an earlier matrix-list load.
 */
package com.gartedex.aclient;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.LoadTask;
import com.gartedex.aclient.classes.ItemListAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds the category list: matrices and their categories where matrices apply, otherwise the
 * plain tree under owner.currentCategoryId.
 */
class CategoryLoadTask extends LoadTask {
	
	/**
	 * Activity whose fields choose the query and whose list view, labels, selectedItems and
	 * firstRun flag receive the output.
	 */
	final CatergoryTreeActivity owner;
	/**
	 * Filled by load() in display order: an optional leading node item, then the rows of the
	 * chosen query.
	 */
	List <CategoryItem> results = new ArrayList<CategoryItem>();
	/**
	 * Header text; it stays null at the all-zero category id, and onError then hides the title
	 * label.
	 */
	String message = null;
	
	CategoryLoadTask(CatergoryTreeActivity owner) {
		this. owner = owner;
	}

	/**
	 * Puts the collected results into the list and shows the path header when one was built. When
	 * firstRun is set, it opens the only item.
	 */
	@Override
	public void onError(Exception exc) {
		// selectedItems is set before the firstRun check below, so that check reads this load's
		// items.
		owner.selectedItems = results;
		ItemListAdapter adapter = new ItemListAdapter(
				getContext(), results);
		owner.listView.setAdapter(adapter);
		owner.listView.setOnItemClickListener(
				new CategoryItemClickListener(this));
		owner.progressBar.setVisibility(View.GONE);
		if ( TextUtils.isEmpty(message) )
			owner.titleLabel.setVisibility(View.GONE);
		else {
			owner.titleLabel.setVisibility(View.VISIBLE);
			owner.titleLabel.setText(message);
		}

		// A single result on the first run is opened at once; with zero or two or more items the
		// list just stays on screen.
		if ( owner.firstRun 
				&& owner.selectedItems.size() == 1 ) {
			CatergoryTreeActivity.openCategoryItem(owner, owner.selectedItems.get(0));			
		}
		// firstRun is cleared either way, so the single-item jump happens at most once.
		owner.firstRun = false;
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void load() {
		// A new helper is made for each load, and the finally block closes it whether or not a
		// query throws.
		DatabaseHelper helper = new DatabaseHelper(getContext());
		try {
			helper.openDefault();
			
			Cursor cursor;
			// Each branch sets this flag. When it ends false, the block near the end adds the
			// parent item and the plain child list. In the matrix-list branch only a main matrix
			// row sets it.
			boolean matrixThemeExists;
			
			// The matrix list is built only for mode 1 or 8 at the all-zero category id, outside
			// a sub-matrix. Every other case lists the children of the current node.
			if ( ((owner.mode != 1) && (owner.mode != 8)) || 
					  !"00000000-0000-0000-0000-000000000000".equals(owner.currentCategoryId) ||
					  (owner.currentCategory.isMatrix && !owner.currentCategory.mainMatrix && owner.currentCategory.matrixId != null) ) {

				// Inside a matrix, children come from owner.categoryCache, which the
				// matrix-list branch fills. A main matrix uses the all-zero id as parent.
				if (owner.currentCategory.isMatrix && owner.currentCategory.matrixId != null) {
					// Cached categories count as top-level for this node when their parentId
					// equals matrixId or is empty.
					String matrixId;
					if (owner.currentCategory.mainMatrix)
						matrixId = "00000000-0000-0000-0000-000000000000";
					else
						matrixId = owner.currentCategoryId;
					
					// пробросим нужный узел матрицы

					CategoryItem item = owner.findCategory(helper, matrixId,
							owner.currentCategory.isMatrix, owner.currentCategory.matrixId);
					// A found item leads the list and sets the flag, which skips the plain child
					// listing further down.
					if (item != null) {
						results.add(item);
						matrixThemeExists = true;
					} else
						matrixThemeExists = false;
					// Collects quoted ids for the IN clause. Example: cache entries A under
					// matrixId and B under some other parent give only 'A'.
					ArrayList<String> ids = new ArrayList<String>();
					for (CategoryRecord categoryRecord : owner.categoryCache.values()) {
						if (categoryRecord.parentId.equals(matrixId)
								|| categoryRecord.parentId.equals(""))
							ids.add("'" + categoryRecord.categoryId + "'");
					}
					String idsCat = AppUtils.joinList(ids);
					Log.v("CatergoryTreeActivity", "idsCat " + idsCat);
					// product_count here counts only products linked to this matrix record in
					// matrix_data, unlike the plain query, which counts every product in the
					// category.
					cursor = helper.database
							.rawQuery(
									"SELECT categories.id_category AS id_category, categories.id_parent AS id_parent"
											+ ", categories.name AS name"
											+ ", (SELECT COUNT(*) FROM categories c1 WHERE c1.id_parent=categories.id_category) AS category_count"
											+ ", (SELECT COUNT(*) FROM matrix_data LEFT JOIN products ON products.id_product=matrix_data.id_product WHERE matrix_data.id_record=? AND products.id_category=categories.id_category ) AS product_count FROM categories"
											+ " WHERE categories.id_category IN("
											+ idsCat
											+ ") ORDER BY categories.name ",
									new String[] { owner.currentCategory.matrixId });
					// The finally block closes the cursor even when the loop ends by an exception.
					try {
					while (cursor.moveToNext()) {
						interruptIfInactive();
						// Every row is marked as a matrix item that carries the current matrixId.
						item = new CategoryItem(owner.viewMode);
						item.isMatrix = true;
						item.matrixId = owner.currentCategory.matrixId;
						item.readFromCursor(cursor);
						results.add(item);
						// Any row found sets the flag, even when findCategory returned null.
						matrixThemeExists = true;
					}
					} finally {
						cursor.close();
					}
				} else
					matrixThemeExists = false;
			} else {
				
				// Lists the matrices for the owner's customer and address, where a null or empty
				// id_customer or id_address matches any value. Each row gets the all-zero parent
				// and a product count from matrix_data.
				cursor = helper.database.rawQuery("SELECT matrix.id_record AS id_category" + 
						", '00000000-0000-0000-0000-000000000000' AS id_parent, matrix.name AS name" +
						", matrix.main AS main" +
						", (SELECT count(*) FROM matrix_data WHERE matrix_data.id_record = matrix.id_record) AS product_count" +
						" FROM matrix WHERE (id_customer = ? OR id_customer ISNULL OR id_customer = '')" +
						" AND (id_address = ? OR id_address ISNULL OR id_address = '') ",
						new String[] { owner.customerId, owner.addressId});
				matrixThemeExists = false;
				while (cursor.moveToNext()) {
					interruptIfInactive();
					CategoryItem item = new CategoryItem(owner.viewMode);
					item.readFromCursor(cursor);
					item.isMatrix = true;
					// A main column of 1 marks a main matrix.
					item.mainMatrix = cursor.getInt(cursor
							.getColumnIndex("main")) == 1;
					if ( item.mainMatrix ) {
						// Unless prefDisableMatrixCategory is set, a main matrix takes its own id
						// as matrixId and a categoryCount of 0; with the pref set it keeps what
						// readFromCursor read.
						boolean flag = DatabaseHelper.readParam(helper, "prefDisableMatrixCategory", false, Boolean.class);
						if ( !flag ) {
							item.matrixId = item.categoryId; 
							item.categoryCount = 0; 
						}
						// If no main matrix is found, the flag stays false and the child list of
						// currentCategoryId is added after the matrices.
						matrixThemeExists = true;
					}
					results.add(item);
				}
				cursor.close();
				
				// categoryCache is rebuilt from scratch each time the matrix list loads.
				owner.categoryCache.clear();
				// формируем список всех директорий для матриц
				cursor = helper.database.rawQuery("SELECT products.id_category AS id_category" +
						", categories.id_parent AS id_parent" +
						" FROM matrix_data LEFT JOIN products ON products.id_product=matrix_data.id_product" +
						" LEFT JOIN matrix ON matrix.id_record=matrix_data.id_record" +
						" LEFT JOIN categories ON categories.id_category=products.id_category" +
						" WHERE matrix.main=1 AND (id_customer = ? OR id_customer ISNULL OR id_customer = '')" +
						" AND (id_address = ? OR id_address ISNULL OR id_address = '') GROUP BY products.id_category",
						new String[] { owner.customerId, owner.addressId});
				// Each row is a distinct category that holds products of a main matrix for this
				// customer and address. The loop caches it and then climbs its parent chain.
				while (cursor.moveToNext()) {
					interruptIfInactive();
					String idCategory = cursor.getString(0);
					String idParent = cursor.getString(1);
					// After the LEFT JOINs, a product or category that is missing yields nulls
					// here, and that row is skipped.
					if (idCategory == null)
						continue;
					if (idParent == null)
						continue;

					// добавим текущую дирректорию и все родительские
					CategoryRecord categoryRecord = new CategoryRecord();
					categoryRecord.load(cursor);
					// The key joins the category id and the parent id, so one category under two
					// parents gets two entries.
					owner.categoryCache.put(idCategory + idParent, categoryRecord);
					// Each pass climbs one level with one query. It stops at the all-zero or an
					// empty parent, at a missing category row, or at an ancestor already cached.
					// Example: two leaves with a shared parent query that parent only once.
					while (true) {
						
						interruptIfInactive();
						if ("00000000-0000-0000-0000-000000000000".equals(idParent)
								|| TextUtils.isEmpty(idParent))
							// дошли до корневой директории или до директории
							// без наследования
							break;

						Cursor c = helper.database.query("categories",
								new String[] { "id_category", "id_parent" },
								"id_category=?", new String[] { idParent }, null, null, null);
						if (c.moveToFirst()) {
							String idCategory1 = c.getString(0);
							String idParent1 = c.getString(1);
							if (owner.categoryCache.containsKey(idCategory1 + idParent1)) {
								// значит и весь дальнейший путь
								// уже добавлен
								c.close();
								break;
							} else {
								categoryRecord = new CategoryRecord();
								categoryRecord.load(c);
								owner.categoryCache.put(idCategory1 + idParent1,
										categoryRecord);
								idParent = idParent1;
							}
						} else {
							c.close();
							break;
						}
						c.close();
					}
				}
				cursor.close();
			} 
			
			// Adds the item from findCurrentCategory first, then the direct children by name with
			// their subcategory counts and total product counts.
			if ( !matrixThemeExists ) {
				// пробрасываем узел родительский
				CategoryItem parentItem = CatergoryTreeActivity.findCurrentCategory(owner, helper, owner.currentCategoryId);
				if ( parentItem != null )
					results.add(parentItem);

				// выборка дочерних узлов
				cursor = helper.database
						.rawQuery(
								"SELECT categories.id_category AS id_category, categories.id_parent AS id_parent"
										+ ", categories.name AS name"
										+ ", (SELECT COUNT(*) FROM categories c1 WHERE c1.id_parent=categories.id_category) AS category_count"
										+ ", (SELECT COUNT(*) FROM products WHERE products.id_category = categories.id_category) AS product_count FROM categories"
										+ " WHERE categories.id_parent=? ORDER BY categories.name ",
								new String[] { owner.currentCategoryId });
				while (cursor.moveToNext()) {
					
					interruptIfInactive();
					CategoryItem item = new CategoryItem(owner.viewMode);
					item.readFromCursor(cursor);
					results.add(item);
				}
				cursor.close();
			}
		} catch (Exception e) {
			// Failures are logged and swallowed, so onError still shows whatever rows were added
			// before the error.
			Crashlytics.logException(e);
			e.printStackTrace();
		} finally {
			helper.close();
		}
		// Runs after the helper is closed and even after a failure.
		if (!"00000000-0000-0000-0000-000000000000".equals(owner.currentCategoryId))
			message = owner.getCategoryName(owner.currentCategoryId);
	}
}
