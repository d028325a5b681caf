package com.gartedex.aclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;

/**
 * Shows the request list; an optional "document_type" intent extra locks the filter to that type.
 */
public class RequestPageActivity extends Activity {

    View progressBar;
    ListView listView;
    View container;
    ImageButton actionButton;
    TextView summaryView;
    com.gartedex.aclient.classes.RequestFilter filter;
    private ExecutorService executor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_page);

        Intent intent = getIntent();
        final String selectedType = intent.getStringExtra("document_type");

        progressBar = findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.lvRequests);
        summaryView = (TextView) findViewById(R.id.tvTotalsRequests);
        listView.setOnItemLongClickListener(new RequestLongClickListener(this));
        listView.setOnItemClickListener(new RequestClickListener(this));

        // The filter starts with all three flags false and the current time.
        filter = new com.gartedex.aclient.classes.RequestFilter(
                false, false, false, java.util.Calendar.getInstance());

        container = findViewById(R.id.btnUseFilter);
        container.setOnClickListener(new UseFilterClickListener(this));
        findViewById(R.id.btnDeleteReq).setOnClickListener(new DeleteRequestClickListener(this));
        findViewById(R.id.btnEditFilter).setOnClickListener(new EditFilterClickListener(this));

        actionButton = (ImageButton) findViewById(R.id.btnSelectType);
        actionButton.setOnClickListener(new SelectTypeClickListener(this));
        final View addNew = findViewById(R.id.btnAddDocumentType);
        final View.OnClickListener addNewListener;
        // TextUtils.isEmpty treats a missing extra and an empty string alike, so both leave the
        // type selectable.
        if (!TextUtils.isEmpty(selectedType)) {
            // A document type was passed in: lock the filter to it and hide the type selector
            filter.type = selectedType;
            filter.typeFixed = true; actionButton.setVisibility(View.GONE); addNew.setVisibility(View.VISIBLE);
            addNewListener = new AddFixedTypeClickListener(this);
        }
        else {
            addNew.setVisibility(View.VISIBLE);
            addNewListener = new AddDocumentClickListener(this);
        }
        // The add button is visible either way; only its listener depends on the type lock.
        addNew.setOnClickListener(addNewListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(executor != null) {
            try {
                // shutdown() lets queued tasks finish but accepts no new ones.
                executor.shutdown();
            } catch(Exception ex){
                ex.printStackTrace();
            }
        }
        executor = null;
    }

    @Override
    protected void onPause() {
        // Saves the filter only while the app reports prices not loaded, before the superclass
        // pause.
        if(!((AClientApp)getApplication()).getPricesLoaded() && filter != null) filter.save(getBaseContext());
        super.onPause();
    }

}
