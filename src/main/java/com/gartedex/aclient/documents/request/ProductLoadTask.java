package com.gartedex.aclient.documents.request;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.classes.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads products off the UI thread. The list, header, footer and buttons stay hidden or disabled
 * until onPostExecute.
 */
class ProductLoadTask extends AsyncTask<String, String, Boolean> {
	final ProductChoiceActivity activity;
	List<CommonClasses.ProductChoiceItem> products = new ArrayList<>();
	Context context;

	ProductLoadTask(ProductChoiceActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		Log.v("ProductChoiceActivity", "onPreExecute");
		activity.listLayout.setVisibility(View.GONE);
		activity.headerLayout.setVisibility(View.GONE);
		activity.footerLayout.setVisibility(View.GONE);
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.groupsButton.setEnabled(false);
		activity.searchButton.setEnabled(false);
		activity.filterButton.setEnabled(false);
		activity.sortButton.setEnabled(false);
		activity.discountButton.setEnabled(false);
		// Set on the UI thread before the background work starts and cleared in onPostExecute.
		activity.loading = true;
		activity.discountButton.setVisibility(activity.columnVisibility("discount"));
	}

	@Override
	protected Boolean doInBackground(String... sSearchName) {
		Log.v("ProductChoiceActivity", "doInBackground");
		String search = null;
		// The search text is optional and stays null when execute gets no arguments.
		if (sSearchName.length > 0)
			search = sSearchName[0];
		// Cleared on the background thread right before loadProducts runs.
		activity.loadCancelled = false;
		products = activity.loadProducts(search);
		// Always true, so onPostExecute never sees a failure result.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Log.v("ProductChoiceActivity", "onPostExecute");
		activity.progressBar.setVisibility(View.GONE);
		activity.listLayout.setVisibility(View.VISIBLE);
		activity.headerLayout.setVisibility(View.VISIBLE);
		activity.footerLayout.setVisibility(View.VISIBLE);
		activity.groupsButton.setEnabled(true);
		activity.searchButton.setEnabled(true);
		activity.filterButton.setEnabled(true);
		activity.sortButton.setEnabled(true);
		activity.discountButton.setEnabled(true);
		activity.loading = false;

		// activity.products is replaced only here, on the UI thread, together with a fresh
		// adapter.
		activity.products = products;
		ItemListAdapter adapter = new ItemListAdapter(context, activity.products);
		activity.listView.setAdapter(adapter);
		activity.refreshView();
	}
}
