package com.gartedex.aclient;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.DateTimeDialog;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Tab "Реализации": the delivered sales documents, all of them or those of a period (by default
 * the last prefRealizationTime days), of every customer or of one. A tap opens the document.
 */
public class RealizationsActivity extends Activity {

    static final String EMPTY_ID = "00000000-0000-0000-0000-000000000000";

    String customerId = EMPTY_ID;
    String addressId;
    String beginDate;
    String endDate;
    boolean periodActive = true;
    String decimalFormat;
    List<ListItem> allItems = new ArrayList<>();
    volatile boolean cancelled;
    volatile boolean loadFinished;
    int itemCount;
    int pageIndex;

    Button beginButton;
    Button endButton;
    View periodLayout;
    ProgressBar progressBar;
    TextView loadingInfo;
    TextView clientView;
    TextView totalView;
    ListView listView;
    RealizationsLoadTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realizations_view);
        decimalFormat = AppPreferences.from(this).getFormatPattern("prefDecimalCount", 2);

        int days = DatabaseHelper.getParam(this, "prefRealizationTime", 30, Integer.class);
        Calendar begin = Calendar.getInstance();
        begin.add(Calendar.DAY_OF_MONTH, -days);
        beginButton = (Button) findViewById(R.id.btnRealizationsBegin);
        beginButton.setText(AppUtils.format(begin, "dd.MM.yyyy"));
        beginButton.setOnClickListener(new RealizationsRefreshClickListener(this));
        endButton = (Button) findViewById(R.id.btnRealizationsEnd);
        endButton.setText(AppUtils.format(Calendar.getInstance(), "dd.MM.yyyy"));
        endButton.setOnClickListener(new RealizationsRefreshListener(this));
        periodLayout = findViewById(R.id.llRealizationsPeriod);
        ((RadioGroup) findViewById(R.id.rgRealizationsPeriod)).setOnCheckedChangeListener(new RealizationsCheckedListener(this));

        clientView = (TextView) findViewById(R.id.tvRealizationsClient);
        clientView.setOnClickListener(new RealizationsSelectListener(this));
        clientView.setText("Все");
        progressBar = (ProgressBar) findViewById(R.id.pbRealizations);
        loadingInfo = (TextView) findViewById(R.id.tvRealizationsLoading);
        totalView = (TextView) findViewById(R.id.tvRealizationsTotal);
        listView = (ListView) findViewById(R.id.lvRealizations);
        listView.setOnItemClickListener(new RealizationClickListener(this));

        loadData(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 6000 && resultCode == RESULT_OK && data != null) {
            customerId = data.getStringExtra("id_customer");
            addressId = null;
            clientView.setText(EMPTY_ID.equals(customerId) ? "Все" : readCustomerName());
            loadData(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String readCustomerName() {
        String name = "";
        BaseDatabase db = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                Cursor c = db.database.query("customers", new String[]{"name"}, "id_customer=?", new String[]{customerId}, null, null, null);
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
        return name;
    }

    void showDatePicker(Button button) {
        Calendar date = AppUtils.parseDate(button.getText().toString(), "dd.MM.yyyy");
        new DateTimeDialog(this, new DatePickedListener(this, button), date, 1).show();
    }

    /**
     * Reads the period from the buttons (whole days) and loads the list again; a load still
     * running is cancelled.
     */
    void loadData(boolean periodChanged) {
        Calendar begin = AppUtils.parseDate(beginButton.getText().toString(), "dd.MM.yyyy");
        Calendar end = AppUtils.parseDate(endButton.getText().toString(), "dd.MM.yyyy");
        beginDate = AppUtils.format(begin, "yyyy-MM-dd") + " 00:00";
        endDate = AppUtils.format(end, "yyyy-MM-dd") + " 23:59:59";
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            cancelled = true;
            loadTask.cancel(false);
        }
        loadTask = new RealizationsLoadTask(this, this);
        loadTask.execute();
    }

    /**
     * Shows the loaded documents with their count and total.
     */
    void updateFilter() {
        double total = 0;
        for (ListItem item : allItems)
            total += ((RealizationItem) item).reqSum;
        totalView.setText(String.format(Locale.US, "Документов: %d, на сумму: " + decimalFormat, allItems.size(), total));
        listView.setAdapter(new ItemListAdapter(this, allItems));
    }
}
