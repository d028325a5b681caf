package com.gartedex.aclient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Generic search: looks for the typed text in the filter_field columns of search_table and lists
 * result_field by id_field. A tapped hit returns a filter on that id, Accept returns the text as a
 * filter (result code 105, extra "filter"). The last five accepted texts are offered as
 * suggestions (sys_params search_history); a scanned barcode is searched at once.
 */
public class SearchActivity extends AbstractActivity {

    String searchTable;
    String[] filterFields;
    String resultField;
    String idField;
    String filterText;
    boolean speechAvailable;
    List<String> historyItems = new ArrayList<>();
    List recentItems = new ArrayList();

    AutoCompleteTextView searchEdit;
    ListView resultsList;
    ProgressBar progressBar;
    TextView nothingFoundView;
    Button acceptButton;
    final Handler handler = new ScannerMessageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_view);

        Intent intent = getIntent();
        searchTable = intent.getStringExtra("search_table");
        filterFields = intent.getStringArrayExtra("filter_field");
        resultField = intent.getStringExtra("result_field");
        idField = intent.getStringExtra("id_field");
        speechAvailable = !getPackageManager().queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();

        String history = DatabaseHelper.getParam(this, "search_history", "", String.class);
        if (!TextUtils.isEmpty(history))
            historyItems = new ArrayList<>(Arrays.asList(history.split(",")));

        searchEdit = (AutoCompleteTextView) findViewById(R.id.etSearchText);
        searchEdit.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, historyItems));
        searchEdit.setOnItemClickListener(new SearchItemClickListener(this));
        searchEdit.setOnKeyListener(new SearchKeyListener(this));
        findViewById(R.id.btnSearchClear).setOnClickListener(new ClearSearchClickListener(this));
        findViewById(R.id.btnSearchRun).setOnClickListener(new SearchClickListener(this));

        progressBar = (ProgressBar) findViewById(R.id.pbSearch);
        nothingFoundView = (TextView) findViewById(R.id.tvNothingFound);
        resultsList = (ListView) findViewById(R.id.lvSearchResults);
        resultsList.setOnItemClickListener(new SearchResultClickListener(this));
        acceptButton = (Button) findViewById(R.id.btnSearchAccept);
        acceptButton.setOnClickListener(new SearchSaveClickListener(this));

        String filter = intent.getStringExtra("filter");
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
        searchEdit.dismissDropDown();
        new SearchTask(this, null).execute((Object[]) new String[0][]);
    }

    void handleScanData(String code) {
        searchEdit.setText(code);
        search();
    }
}
