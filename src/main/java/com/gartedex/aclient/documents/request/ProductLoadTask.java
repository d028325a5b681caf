package com.gartedex.aclient.documents.request;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.gartedex.aclient.classes.ItemListAdapter;

/**
 * Loads the product rows off the UI thread. The list is detached and the progress bar shown until
 * onPostExecute.
 */
class ProductLoadTask extends AsyncTask<String, String, Boolean> {
	final ProductChoiceActivity activity;
	Context context;

	ProductLoadTask(ProductChoiceActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		Log.v("ProductChoiceActivity", "onPreExecute");
		// The rows are refilled in the background, so the list lets go of them first.
		activity.listView.setAdapter(null);
		activity.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected Boolean doInBackground(String... sSearchName) {
		Log.v("ProductChoiceActivity", "doInBackground");
		String search = null;
		// The search text is optional and stays null when execute gets no arguments.
		if (sSearchName.length > 0)
			search = sSearchName[0];
		// Cleared on the background thread right before loadData runs.
		activity.loadCancelled = false;
		ProductChoiceActivity.loadData(activity, search);
		// Always true, so onPostExecute never sees a failure result.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Log.v("ProductChoiceActivity", "onPostExecute");
		activity.progressBar.setVisibility(View.GONE);
		ItemListAdapter adapter = new ItemListAdapter(context, activity.rows);
		activity.listView.setAdapter(adapter);
	}
}
