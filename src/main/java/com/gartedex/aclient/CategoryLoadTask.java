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
 * plain tree under owner.categoryId.
 */
class CategoryLoadTask extends LoadTask {
	
	final CatergoryTreeActivity owner;
	List <CategoryItem> results = new ArrayList<CategoryItem>();
	String message = null;
	
	CategoryLoadTask(CatergoryTreeActivity owner) {
		this. owner = owner;
	}

	/**
	 * Puts the collected results into the list and shows the path header when one was built. When
	 * autoOpen is set, it opens the only item.
	 */
	@Override
	public void onError(Exception exc) {
		owner.categoryItems = results;
		ItemListAdapter adapter = new ItemListAdapter(
				getContext(), results);
		owner.listView.setAdapter(adapter);
		owner.listView.setOnItemClickListener(
				new CategoryItemClickListener(this));
		owner.progressView.setVisibility(View.GONE);
		if ( TextUtils.isEmpty(message) )
			owner.headerText.setVisibility(View.GONE);
		else {
			owner.headerText.setVisibility(View.VISIBLE);
			owner.headerText.setText(message);
		}

		if ( owner.autoOpen 
				&& owner.categoryItems.size() == 1 ) {
			owner.openCategory((CategoryItem) owner.categoryItems.get(0));			
		}
		// autoOpen is cleared either way, so the single-item jump happens at most once.
		owner.autoOpen = false;
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void load() {
		DatabaseHelper helper = new DatabaseHelper(getContext());
		try {
			helper.openDefault();
			
			Cursor cursor;
			boolean matrixThemeExists;
			
			// The matrix list is built only for action 1 or 8 at the all-zero category id, outside
			// a sub-matrix. Every other case lists the children of the current node.
			if ( ((owner.action != 1) && (owner.action != 8)) || 
					  !"00000000-0000-0000-0000-000000000000".equals(owner.categoryId) ||
					  (owner.matrixItem.matrix && !owner.matrixItem.mainMatrix && owner.matrixItem.matrixId != null) ) {

				// Inside a matrix, children come from owner.matrixCategories, which the
				// matrix-list branch fills. A main matrix uses the all-zero id as parent.
				if (owner.matrixItem.matrix && owner.matrixItem.matrixId != null) {
					String matrixId;
					if (owner.matrixItem.mainMatrix)
						matrixId = "00000000-0000-0000-0000-000000000000";
					else
						matrixId = owner.categoryId;
					
					// пробросим нужный узел матрицы

					CategoryItem item = owner.createMatrixItem(helper, matrixId,
							owner.matrixItem.matrix, owner.matrixItem.matrixId);
					if (item != null) {
						results.add(item);
						// Any matrix row or category found here suppresses the plain-tree fallback
						// below.
						matrixThemeExists = true;
					} else
						matrixThemeExists = false;
					ArrayList<String> ids = new ArrayList<String>();
					for (CategoryRecord categoryRecord : (Collection<CategoryRecord>) owner.matrixCategories.values()) {
						// A record with an empty parent is listed at every matrix level.
						if (categoryRecord.parentId.equals(matrixId)
								|| categoryRecord.parentId.equals(""))
							ids.add("'" + categoryRecord.categoryId + "'");
					}
					// The ids are already single-quoted, so they go into the IN list as text, not
					// as bound arguments.
					String idsCat = AppUtils.joinList(ids);
					Log.v("CatergoryTreeActivity", "idsCat " + idsCat);
					cursor = helper.database
							.rawQuery(
									"SELECT categories.id_category AS id_category, categories.id_parent AS id_parent"
											+ ", categories.name AS name"
											+ ", (SELECT COUNT(*) FROM categories c1 WHERE c1.id_parent=categories.id_category) AS category_count"
											+ ", (SELECT COUNT(*) FROM matrix_data LEFT JOIN products ON products.id_product=matrix_data.id_product WHERE matrix_data.id_record=? AND products.id_category=categories.id_category ) AS product_count FROM categories"
											+ " WHERE categories.id_category IN("
											+ idsCat
											+ ") ORDER BY categories.name ",
									new String[] { owner.matrixItem.matrixId });
					while (cursor.moveToNext()) {
						interruptIfInactive();
						item = new CategoryItem(owner.context);
						item.matrix = true;
						item.matrixId = owner.matrixItem.matrixId;
						item.readFromCursor(cursor);
						results.add(item);
						matrixThemeExists = true;
					}
					cursor.close();
				} else
					matrixThemeExists = false;
			} else {
				
				// Lists matrices for the customer and address. A matrix with NULL or empty
				// customer or address matches any.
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
					CategoryItem item = new CategoryItem(owner.context);
					item.readFromCursor(cursor);
					item.matrix = true;
					item.mainMatrix = cursor.getInt(cursor
							.getColumnIndex("main")) == 1;
					// Unless prefDisableMatrixCategory is set, a main matrix gets its own id as
					// matrixId and no children. Either way it suppresses the plain tree.
					if ( item.mainMatrix ) {
						boolean flag = (Boolean)DatabaseHelper.readParam(helper, "prefDisableMatrixCategory", false, Boolean.class);
						if ( !flag ) {
							item.matrixId = item.categoryId; 
							item.childCount = 0; 
						}
						matrixThemeExists = true;
					}
					results.add(item);
				}
				cursor.close();
				
				// matrixCategories is rebuilt from scratch each time the matrix list loads.
				owner.matrixCategories.clear();
				// формируем список всех директорий для матриц
				cursor = helper.database.rawQuery("SELECT products.id_category AS id_category" +
						", categories.id_parent AS id_parent" +
						" FROM matrix_data LEFT JOIN products ON products.id_product=matrix_data.id_product" +
						" LEFT JOIN matrix ON matrix.id_record=matrix_data.id_record" +
						" LEFT JOIN categories ON categories.id_category=products.id_category" +
						" WHERE matrix.main=1 AND (id_customer = ? OR id_customer ISNULL OR id_customer = '')" +
						" AND (id_address = ? OR id_address ISNULL OR id_address = '') GROUP BY products.id_category",
						new String[] { owner.customerId, owner.addressId});
				while (cursor.moveToNext()) {
					interruptIfInactive();
					String idCategory = cursor.getString(0);
					String idParent = cursor.getString(1);
					// Rows without a category or a parent id are skipped.
					if (idCategory == null)
						continue;
					if (idParent == null)
						continue;

					// добавим текущую дирректорию и все родительские
					CategoryRecord categoryRecord = new CategoryRecord();
					categoryRecord.load(cursor);
					// Keys join category and parent ids, so one category under two parents gives
					// two records.
					owner.matrixCategories.put(idCategory + idParent, categoryRecord);
					// Climbs toward the root, adding each ancestor. It stops at an all-zero or
					// empty parent, or at one already recorded, whose path is then already
					// present.
					while (true) {
						
						interruptIfInactive();
						if ("00000000-0000-0000-0000-000000000000".equals(idParent)
								|| idParent.equals(""))
							// дошли до корневой директории или до директории
							// без наследования
							break;

						Cursor c = helper.database.query("categories",
								new String[] { "id_category", "id_parent" },
								"id_category=?", new String[] { idParent }, null, null, null);
						if (c.moveToFirst()) {
							String idCategory1 = c.getString(0);
							String idParent1 = c.getString(1);
							if (owner.matrixCategories.containsKey(idCategory1 + idParent1)) {
								// значит и весь дальнейший путь
								// уже добавлен
								c.close();
								break;
							} else {
								categoryRecord = new CategoryRecord();
								categoryRecord.load(c);
								owner.matrixCategories.put(idCategory1 + idParent1,
										categoryRecord);
								idParent = idParent1;
							}
						}
						c.close();
					}
				}
				cursor.close();
			} 
			
			// Without matrix content the plain tree is shown: parent node first, then children
			// sorted by name.
			if ( !matrixThemeExists ) {
				// пробрасываем узел родительский
				CategoryItem parentItem = owner.createParentItem(helper, owner.categoryId);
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
								new String[] { owner.categoryId });
				while (cursor.moveToNext()) {
					
					interruptIfInactive();
					CategoryItem item = new CategoryItem(owner.context);
					item.readFromCursor(cursor);
					results.add(item);
				}
				cursor.close();
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		} finally {
			helper.close();
		}
		// The path header is built only away from the all-zero id, after the database is closed.
		if (!"00000000-0000-0000-0000-000000000000".equals(owner.categoryId))
			message = owner.getCategoryPath(owner.categoryId);
	}
}
