package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.classes.GroupedListAdapter;
import com.gartedex.aclient.documents.DocumentsActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Tab "Клиенты": customers with their addresses as an expandable list, optionally grouped by the
 * client category tree, filtered by status and by the search text. Choosing a customer or address
 * opens the new-document chooser for it.
 */
public class CustomersListAcivity extends Activity {

	static final String EMPTY_ID = "00000000-0000-0000-0000-000000000000";

	ArrayList items = new ArrayList();
	ArrayList categoryStack = new ArrayList();
	String currentCategoryId;

	CustomersFilterSettings filterSettings;

	ExpandableListView listView;
	EditText searchEdit;
	ImageButton filterButton;
	ImageButton groupButton;

	String customerSource;
	String customerId;
	String customerName;
	String addressId;
	String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customers_list);

		filterSettings = new CustomersFilterSettings(this, null);
		filterSettings.loadSettings(this);

		listView = (ExpandableListView) findViewById(R.id.lvCustomersList);
		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(new CustomerGroupClickListener(this));
		listView.setOnChildClickListener(new CustomerChildClickListener(this));
		listView.setOnItemLongClickListener(new CustomerLongClickListener(this));

		searchEdit = (EditText) findViewById(R.id.etCustomersSearch);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (!text.equals(filterSettings.searchText == null ? "" : filterSettings.searchText)) {
					filterSettings.searchText = text;
					reloadCustomers(true);
				}
			}
		});
		findViewById(R.id.btnClearCustomersSearch).setOnClickListener(new ClearCustomersFilterClickListener(this));

		filterButton = (ImageButton) findViewById(R.id.btnCustomersFilter);
		filterButton.setSelected(filterSettings.filterActive);
		filterButton.setOnClickListener(new FilterToggleListener(this));

		View editFilterButton = findViewById(R.id.btnCustomersEditFilter);
		editFilterButton.setOnClickListener(new CustomersClickListener(this));
		editFilterButton.setOnLongClickListener(new FilterLongClickListener(this));

		groupButton = (ImageButton) findViewById(R.id.btnCustomersGroup);
		groupButton.setSelected(filterSettings.groupMode);
		groupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterSettings.groupMode = !filterSettings.groupMode;
				groupButton.setSelected(filterSettings.groupMode);
				categoryStack.clear();
				currentCategoryId = null;
				reloadCustomers(true);
			}
		});
		groupButton.setOnLongClickListener(new GroupByCategoryLongClickListener(this));

		View newButton = findViewById(R.id.btnNewCustomer);
		newButton.setOnClickListener(new NewCustomerClickListener(this));
		newButton.setOnLongClickListener(new NewCustomerLongClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		reloadCustomers(false);
	}

	@Override
	protected void onPause() {
		filterSettings.saveSettings(this);
		super.onPause();
	}

	void reloadCustomers(boolean collapse) {
		showCategory(filterSettings.groupMode ? currentCategoryId : null);
		if (collapse) {
			for (int i = 0; i < items.size(); i++)
				listView.collapseGroup(i);
		}
	}

	static boolean isRootId(String id) {
		return TextUtils.isEmpty(id) || EMPTY_ID.equals(id);
	}

	/**
	 * Fills the list: in group mode the categories under categoryId (with an up entry below the
	 * root) and the customers of that category, otherwise every customer.
	 */
	void showCategory(String categoryId) {
		items.clear();
		String defaultObjectId = DatabaseHelper.getParam(this, "prefDefaultObjectId", "", String.class);
		boolean root = isRootId(categoryId);
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				ArrayList<String> args = new ArrayList<>();
				StringBuilder where = new StringBuilder("1=1");
				if (filterSettings.groupMode) {
					if (!root) {
						items.add(new CategoryItem2(this));
						Cursor c = db.database.query("client_categories", new String[]{"id_category", "id_parent", "name"},
								"id_parent=?", new String[]{categoryId}, null, null, "name");
						readCategories(c);
						where.append(" AND id_category=?");
						args.add(categoryId);
					} else {
						Cursor c = db.database.query("client_categories", new String[]{"id_category", "id_parent", "name"},
								"id_parent IS NULL OR id_parent='' OR id_parent=?", new String[]{EMPTY_ID}, null, null, "name");
						readCategories(c);
						where.append(" AND (id_category IS NULL OR id_category='' OR id_category NOT IN (SELECT id_category FROM client_categories))");
					}
				}
				boolean byStatus = filterSettings.filterActive && !isRootId(filterSettings.statusFilter);
				if (byStatus) {
					where.append(" AND status=?");
					args.add(filterSettings.statusFilter);
				}
				String like = null;
				if (!TextUtils.isEmpty(filterSettings.searchText)) {
					like = "%" + filterSettings.searchText.trim().toLowerCase(Locale.getDefault()).replace(' ', '%') + "%";
					where.append(" AND name_lower LIKE ?");
					args.add(like);
				}
				StringBuilder sql = new StringBuilder("SELECT id_customer,name,name_lower,status,color,source FROM customers WHERE ")
						.append(where);
				// New customers have no status and no category, so they are listed only outside a
				// status filter and at the root.
				if (!byStatus && root) {
					sql.append(" UNION SELECT id_customer,name,lower(name) AS name_lower,'' AS status,0 AS color,'MT' AS source FROM edited_customers WHERE record_action=1");
					if (like != null) {
						sql.append(" AND lower(name) LIKE ?");
						args.add(like);
					}
				}
				sql.append(" ORDER BY name_lower");
				Cursor c = db.database.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
				int first = items.size();
				while (c.moveToNext()) {
					CustomerListItem item = new CustomerListItem(this);
					item.bindCursor(c);
					if (defaultObjectId.equals(item.customerId)) {
						item.bold = true;
						items.add(first, item);
					} else {
						items.add(item);
					}
				}
				c.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				AppUtils.logError("CustomersListAcivity.showCategory: " + e.getMessage());
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		listView.setAdapter(new GroupedListAdapter(this, items, true));
	}

	private void readCategories(Cursor c) {
		while (c.moveToNext()) {
			CategoryItem2 category = new CategoryItem2(this);
			category.readFromCursor(c);
			items.add(category);
		}
		c.close();
	}

	/**
	 * Opens the status filter: "Все" first, then every status the customers have.
	 */
	void handleButtonClick() {
		ArrayList<String> values = new ArrayList<>();
		ArrayList<String> names = new ArrayList<>();
		values.add(EMPTY_ID);
		names.add("Все");
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				Cursor c = db.database.rawQuery("SELECT DISTINCT status FROM customers WHERE status IS NOT NULL AND status<>'' ORDER BY status", null);
				while (c.moveToNext()) {
					values.add(c.getString(0));
					names.add(c.getString(0));
				}
				c.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		int checked = filterSettings.filterActive ? Math.max(values.indexOf(filterSettings.statusFilter), 0) : 0;
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AB_Dialog))
				.setTitle("Фильтр по статусу")
				.setSingleChoiceItems(names.toArray(new String[names.size()]), checked, new CustomerSelectListener(this, values))
				.setNegativeButton("Отмена", null)
				.show();
	}

	/**
	 * Long press on a customer: offers its card.
	 */
	static void selectCustomer(CustomersListAcivity activity, String customerId) {
		String name = null;
		BaseDatabase db = new DatabaseHelper(activity);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				Cursor c = db.database.rawQuery("SELECT name FROM customers WHERE id_customer=? UNION SELECT name FROM edited_customers WHERE id_customer=?",
						new String[]{customerId, customerId});
				if (c.moveToFirst())
					name = c.getString(0);
				c.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		activity.customerId = customerId;
		new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AB_Dialog))
				.setTitle(name)
				.setPositiveButton("Карточка контрагента", new CustomerClickListener(activity, name))
				.setNegativeButton("Отмена", null)
				.show();
	}

	void handleDialogChoice(String name) {
		Intent intent = new Intent(this, CustomersCardActivity.class);
		intent.putExtra("id_customer", customerId);
		intent.putExtra("id_address", EMPTY_ID);
		intent.putExtra("customerName", name);
		startActivity(intent);
	}

	void onCustomerSelected() {
		openDocuments();
	}

	void onAddressSelected() {
		openDocuments();
	}

	private void openDocuments() {
		Intent intent = new Intent(this, com.gartedex.aclient.documents.DocumentsActivity.class);
		intent.putExtra("id_customer", customerId);
		intent.putExtra("id_address", addressId);
		intent.putExtra("customerName", customerName);
		intent.putExtra("addressName", address);
		startActivity(intent);
	}
}
