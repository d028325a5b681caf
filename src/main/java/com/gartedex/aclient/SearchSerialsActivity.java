package com.gartedex.aclient;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Search by serial number: the customer's not yet activated serials and every product whose name
 * matches. A tapped hit returns a filter on its product, Accept a filter on the name (result code
 * 105, extra "filter"). A scanned code is searched at once.
 */
public class SearchSerialsActivity extends AbstractActivity {

    String customerId;
    String filterText;
    List resultItems = new ArrayList();

    EditText searchEdit;
    ListView resultsList;
    ProgressBar progressBar;
    TextView nothingFoundView;
    Button acceptButton;
    final Handler handler = new ScannerMessageHandler2(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_view);

        customerId = getIntent().getStringExtra("id_customer");
        if (customerId == null)
            customerId = "";

        searchEdit = (EditText) findViewById(R.id.etSearchText);
        searchEdit.setHint("Серийный номер или наименование");
        searchEdit.setOnKeyListener(new EnterKeyListener3(this));
        findViewById(R.id.btnSearchClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        findViewById(R.id.btnSearchRun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.pbSearch);
        nothingFoundView = (TextView) findViewById(R.id.tvNothingFound);
        resultsList = (ListView) findViewById(R.id.lvSearchResults);
        resultsList.setOnItemClickListener(new SearchItemClickListener2(this));
        acceptButton = (Button) findViewById(R.id.btnSearchAccept);
        acceptButton.setOnClickListener(new SearchSerialsClickListener2(this));

        String filter = getIntent().getStringExtra("filter");
        if (!TextUtils.isEmpty(filter)) {
            searchEdit.setText(filter);
            search();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AClientApp app = (AClientApp) getApplication();
        if (app.bluetoothScanner != null)
            app.bluetoothScanner.addListener(handler);
    }

    @Override
    protected void onPause() {
        AClientApp app = (AClientApp) getApplication();
        if (app.bluetoothScanner != null)
            app.bluetoothScanner.removeListener(handler);
        super.onPause();
    }

    void search() {
        filterText = searchEdit.getText().toString();
        if (TextUtils.isEmpty(filterText.trim()))
            return;
        new SerialSearchTask(this, this).execute((Object[]) new String[0][]);
    }

    static void findByCode(SearchSerialsActivity activity, String code) {
        activity.searchEdit.setText(code);
        activity.search();
    }
}
