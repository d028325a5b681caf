/*
 * Loads every competitor with a marker for whether it already has a row in temp_group_competitors
 * for the intent's record and group, lets the user narrow the list by search text, and on back
 * writes the selection back to that table. onCreate reads id_record and id_group, then
 * loadCompetitors fills competitors and applyFilter builds filteredCompetitors and a fresh adapter
 * from it. The search watcher stores lowercased text in searchText and reruns applyFilter. The
 * filtered list holds the same CustomerItem objects as competitors, so a change to any shown item
 * is seen by saveData, which walks the full list.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.CustomerItem;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ListItem;

import com.gartedex.aclient.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Selection of competitors for the group in report data
 */
public class GroupCompetitorsActivity extends Activity {

	String recordId;
	String groupId;
	ListView listView;
	EditText searchEdit;
	/**
	 * competitors holds every row of the last load; filteredCompetitors holds references to the
	 * subset now shown and is rebuilt on each applyFilter call.
	 */
	List competitors = new ArrayList();
	List filteredCompetitors = new ArrayList();
	/**
	 * Starts empty, so the first applyFilter in onCreate shows the whole list.
	 */
	String searchText = "";

	/**
	 * Filter competitors based on searchText
	 */
	final void applyFilter() {
		// Cleared first so each call rebuilds from the full competitors list instead of narrowing
		// the previous result.
		filteredCompetitors.clear();
		// searchText is trimmed in the watcher, so text of only spaces arrives here empty and
		// shows every competitor.
		if (!TextUtils.isEmpty(searchText)) {
			String sValue = searchText.trim();
			// Brackets, braces, backslash and plus are removed so they cannot form groups, classes
			// or escapes in the pattern. Other regex symbols such as '.', '*' and '?' are quoted
			// below, so they match literally.
			sValue = sValue.replace("(", "")
					.replace(")", "")
					.replace("{", "")
					.replace("}", "")
					.replace("[", "")
					.replace("]", "")
					.replace("\\", "")
					.replace("+", "");

			// String.matches must match the whole sortKey, so the leading and trailing "(.*)" turn
			// the pattern into a search for the words in order anywhere in it. Each word is quoted
			// with \Q and \E. For example, "ab cd" becomes "(.*)\Qab\E(.*)\Qcd\E(.*)". Matching is
			// case-sensitive.
			String filter = StringHelper.builder("(.*)\\Q").append(sValue.replace(" ", "\\E(.*)\\Q")).append("\\E(.*)").toString();

			for(ListItem item : (List<ListItem>) competitors) {
				CustomerItem customer = (CustomerItem) item;
				// If matching throws for an item, it is left out of the filtered list and the loop
				// moves on to the next one.
				try {
					if (customer.sortKey.matches(filter)) {
						filteredCompetitors.add(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			filteredCompetitors.addAll(competitors);
		}
		// A new adapter is made on every call rather than updating the old one.
		ItemListAdapter adapter = new ItemListAdapter(GroupCompetitorsActivity.this, filteredCompetitors);
		listView.setAdapter(adapter);
	}

	/**
	 * Load records
	 */
	protected void loadCompetitors() {
		// Cleared so a repeated load does not append a second copy of every competitor.
		competitors.clear();

		BaseDatabase db = new DatabaseHelper(this);
		// Every database block in both activities locks the same DatabaseHelper.class object, so
		// no two of them run at the same time.
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				// The record and group tests sit in the ON clause of the LEFT JOIN, so competitors
				// with no matching row still appear, with id_record_data null. No ORDER BY is
				// given.
				Cursor cursor = db.database.rawQuery("SELECT competitors._id AS id_customer, competitors.name AS name, "+
						"temp_group_competitors.id_record_data AS id_record_data "+
						"FROM competitors "+
						"LEFT JOIN temp_group_competitors ON temp_group_competitors.id_customer = competitors._id AND "+
						"temp_group_competitors.id_record=? AND temp_group_competitors.id_group=? "
						, new String[]{recordId, groupId});
				while(cursor.moveToNext()) {
					CustomerItem customer = new CustomerItem(this);
					customer.loadFromCursor(cursor);
					competitors.add(customer);
				}
				cursor.close();
			}  catch(Exception e)  {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				db.close();
			}
		}

	}

	/**
	 * Save records table
	 */
	protected void saveData() {
		// RESULT_CHANGED is set before saving, whether or not the save succeeds.
		setResult(GroupParamsActivity.RESULT_CHANGED, getIntent());

		// Commit is reached only after every delete and insert for every competitor has succeeded.
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				db.beginTransaction();
				ContentValues cv = new ContentValues();
				for (int i = 0; i < competitors.size(); i++) {
					CustomerItem customer = (CustomerItem) competitors.get(i);
					Cursor cursor;
					// Unselected competitors have any row removed (a no-op if none). Selected ones
					// get a row only when none exists, so repeated saves never duplicate. Example:
					// selected with a row gives nothing; selected with none gives one insert;
					// unselected with a row gives one delete.
					if (!customer.selected) {
						db.database.delete("temp_group_competitors",
								"id_record=? AND id_group=? AND id_customer=?",
								new String[]{recordId, groupId, customer.idCustomer});
					} else {
						cursor = db.database.query("temp_group_competitors", new String[]{"id_record_data"},
								"id_record=? AND id_group=? AND id_customer=?",
								new String[]{recordId, groupId, customer.idCustomer},
								null, null, null);
						if (!cursor.moveToFirst()) {
							// The same ContentValues is reused for each insert, so it is cleared
							// before filling.
							cv.clear();
							cv.put("id_record", recordId);
							cv.put("id_group", groupId);
							cv.put("id_customer", customer.idCustomer);
							db.database.insertOrThrow("temp_group_competitors", null, cv);
						}
						cursor.close();
					}
				}
				db.commitTransaction();
			} catch(Exception e)  {
				Crashlytics.logException(e);
				AppUtils.showMessage("Error: GroupCompetitorsActivity.saveData() :" + e.getMessage());
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}
	/**
	 * Listener for changing the search value
	 */
	class CompetitorsSearchWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			// Trimmed and lowercased with the default locale before filtering.
			searchText = s.toString().trim().toLowerCase(Locale.getDefault());
			applyFilter();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}
	@Override
	public void onBackPressed() {
		// Back always saves the selection before closing; this screen has no path that leaves
		// without saving.
		saveData();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_competitor_list);

		recordId = getIntent().getStringExtra("id_record");
		groupId = getIntent().getStringExtra("id_group");

		listView = (ListView) findViewById(R.id.lvCompetitors);
		View btnBack  = findViewById(R.id.btnBack);
		searchEdit = (EditText) findViewById(R.id.edSearch);
		View btnClearFilter = findViewById(R.id.buttClearFilter);

		listView.setOnItemClickListener(new CheckToggleItemClickListener(this));

		btnBack.setOnClickListener(new CompetitorsBackClickListener(this));
		btnBack.setOnLongClickListener(new CompetitorsCloseLongClickListener(this));
		searchEdit.addTextChangedListener(new CompetitorsSearchWatcher());
		searchEdit.clearFocus();
		btnClearFilter.setOnClickListener(new CompetitorsClearSearchClickListener(this));

		// Must run before applyFilter, which copies from competitors.
		loadCompetitors();
		applyFilter();
	}

}
