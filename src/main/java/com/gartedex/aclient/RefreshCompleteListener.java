/*
 * Finishes a background refresh of the request page. The progress bar is hidden, the summary
 * updated and a totals load possibly started before success is checked, so these happen on failure
 * too. On success the task result becomes the activity's item list, is shown through a new
 * ItemListAdapter, and the earlier selected id is selected again.
 */
package com.gartedex.aclient;

import android.view.View;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.gartedex.aclient.classes.ItemListAdapter;

import java.util.List;

class RefreshCompleteListener implements OnCompleteListener {
    @Override
    public void onComplete(Task task) {
        requestActivity.progressBar.setVisibility(View.GONE);
        requestActivity.updateSummaryText();
        RequestPageActivity requestPageActivity = requestActivity;
        // Totals load only when showRequestTotals is on and the filter type is the all-zero id or
        // "request"; the listener is tied to the activity, which receives the result.
        if(requestPageActivity.showRequestTotals && ("00000000-0000-0000-0000-000000000000".equals(requestPageActivity.filter.type) || "request".equals(requestPageActivity.filter.type))) {
            Tasks.call(requestPageActivity.getExecutor(), new TotalsLoader(requestPageActivity)).addOnCompleteListener(requestPageActivity, new RequestPageCompleteListener(requestPageActivity));
        }
        // On failure the old items and adapter stay in place and only the error is logged.
        if(!task.isSuccessful()) {
            Log.e("RequestPageActivity", "Refresh failed", task.getException());
            return;
        }
        requestActivity.items = (List) task.getResult();
        ItemListAdapter itemListAdapter = new ItemListAdapter(requestActivity.getBaseContext(), requestActivity.items);
        requestActivity.listView.setAdapter(itemListAdapter);
        String currentItemId = requestActivity.selectedId;
        // selectItem runs after the new adapter is set, so it works on the fresh list; with no
        // earlier selection nothing is selected.
        if(currentItemId != null) {
            requestPageActivity.selectItem(currentItemId);
        }
        Log.v("RequestPageActivity", "<<< Refresh finish <<<");
    }

    final RequestPageActivity requestActivity;

    RefreshCompleteListener(RequestPageActivity requestpageactivity1) {
        requestActivity = requestpageactivity1;
    }
}
