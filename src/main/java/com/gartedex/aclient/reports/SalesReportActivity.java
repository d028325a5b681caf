/*
 * Shows either a sales report or a sales history, chosen by the "document_type" extra, over a date
 * period and an optional customer. onCreate picks the layout, restores the saved view and data
 * modes, sets the default period and starts the first SalesDataTask. Listeners created with this
 * activity react to radio, date, customer, list, expand and name-filter events. reload cancels the
 * running task, waits for taskFinished, and can re-read the period from the date buttons before
 * starting a new task. Leaving by back or the home button saves the user-chosen modes.
 */
package com.gartedex.aclient.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gartedex.aclient.StringHelper;
import com.external.CustomClasses.DateTimeDialog;
import com.external.DateSlider.DefaultDateSlider;
import com.gartedex.aclient.AbstractActivity;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SalesReportActivity extends AbstractActivity
   {
       int itemCount = 0;
       int pageCount = 0;
       String documentType;
       String customerId;
       String addressId;
       Button beginButton;
       Button endButton;
       View selectClientButton;
       ImageButton expandButton;
       View clientsLayout;
       ListView itemsList;
       TextView totalValue1;
       TextView totalValue2;
       TextView totalValue3;
       EditText nameEdit;
       TextView loadingInfo;
       ProgressBar loadingBar;
       List<ListItem> items;
       List<ListItem> filteredItems;
       /**
        * The running background load. Every new load replaces it only after the previous one has
        * been cancelled.
        */
       SalesDataTask loadTask;
       /**
        * Period bounds as strings made by AppUtils.formatDateTime; reload(true) rebuilds them from
        * the date buttons.
        */
       String periodStart;
       String periodEnd;
       boolean itemsLoaded;
       boolean customerPreset;
       /**
        * 0 or 1 from the saved setting or the view radios, or 3 when the screen shows sales
        * history.
        */
       int viewMethod;
       boolean useOldDatePicker;
       String numberFormat;
       int dataMethod;
       boolean taskFinished;
       boolean cancelled;
       String viewName;
   
       public SalesReportActivity()
       {
           items = new ArrayList<ListItem>();
           filteredItems = new ArrayList<ListItem>();
           itemsLoaded = false;
           customerPreset = false;
           viewMethod = 0;
           useOldDatePicker = false;
           numberFormat = "%2.2f";
           dataMethod = 0;
           taskFinished = true;
           cancelled = false;
       }
   
       /**
        * readPeriod=false keeps the current periodStart and periodEnd, for example after only the
        * customer changed. The flag is also passed to the task as its single parameter.
        */
       void reload(boolean readPeriod)
       {
           if(loadTask != null)
           {
               cancelled = true;
               loadTask.cancel(true);
           }
           // wait until the previous task has finished
           while(!taskFinished)
               try
               {
                   Thread.sleep(1000L);
               }
               catch(InterruptedException e)
               {
                   e.printStackTrace();
               }
   
           if(readPeriod)
           {
               Calendar begin = AppUtils.parseDate(beginButton.getText().toString(), null);
               Calendar end = AppUtils.parseDate(endButton.getText().toString(), null);
               // A begin date later than the end date is swapped with it before the period is
               // built.
               if(begin.compareTo(end) == 1)
               {
                   Calendar swap = begin;
                   begin = end;
                   end = swap;
                   endButton.setText(AppUtils.formatDate(end, "dd.MM.yyyy"));
                   beginButton.setText(AppUtils.formatDate(begin, "dd.MM.yyyy"));
               }
               // Fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, so the period covers
               // whole days, from 00:00:00 on the first day to 23:59:59 on the last.
               begin.set(11, 0);
               begin.set(12, 0);
               begin.set(13, 0);
               end.set(11, 23);
               end.set(12, 59);
               end.set(13, 59);
               periodStart = AppUtils.formatDateTime(begin);
               periodEnd = AppUtils.formatDateTime(end);
           }
           loadTask = new SalesDataTask(this, this);
           SalesDataTask task = loadTask;
           Boolean params[] = new Boolean[1];
           params[0] = Boolean.valueOf(readPeriod);
           task.execute(params);
       }
   
       /**
        * The prefOldDatePicker preference picks one of the two dialogs. Both start at the date
        * parsed from the button's text and get a listener bound to that button.
        */
       void showDatePicker(Button button)
       {
           Calendar calendar = AppUtils.parseDate(button.getText().toString(), null);
           if(useOldDatePicker)
           {
               new DateTimeDialog(this, new DatePickListener(this, button), calendar, 1).show();
           }
           else
           {
               new DefaultDateSlider(this, new DateSetListener2(this, button), calendar).show();
           }
       }
   
       public void onBackPressed()
       {
           // The view and data modes are saved only when the user chose them, not when a preset
           // customer forced view mode 0. History's forced mode 3 is not saved either. Only view
           // mode 0 is stored as true, so any other mode reads back as 1.
           if(!customerPreset)
           {
               if(!"sales_history".equals(documentType))
                   DatabaseHelper.putParam(this, "sales_view_method", Boolean.valueOf(viewMethod == 0), Boolean.class);
               DatabaseHelper.putParam(this, "sales_data_method", Integer.valueOf(dataMethod), Integer.class);
           }
           // Marks the load as cancelled before cancelling the task itself, as onDestroy does.
           cancelled = true;
           if(loadTask != null)
               loadTask.cancel(true);
           super.onBackPressed();
       }
   
       protected void onActivityResult(int requestCode, int resultCode, Intent intent)
       {
           StringHelper.logValue("onActivityResult requestCode ", requestCode, " resultCode ", resultCode, "SalesReportActivity");
           // Acts only on request code 6000 with RESULT_OK (-1) and a result intent. The list
           // reloads, keeping the current period, only when a different customer was picked.
           if(requestCode == 6000 && resultCode == -1 && intent != null)
           {
               String selectedCustomerId = intent.getStringExtra("id_customer");
               if(!selectedCustomerId.equals(customerId))
               {
                   customerId = selectedCustomerId;
                   reload(false);
               }
           }
           super.onActivityResult(requestCode, resultCode, intent);
       }
   
       protected void onCreate(Bundle bundle)
       {
           super.onCreate(bundle);
           documentType = getIntent().getStringExtra("document_type");
           int layout;
           // Sales history uses its own layout. Several views are null-checked below so that
           // either layout works.
           if("sales_history".equals(documentType))
               layout = R.layout.saleshistory_view;
           else
               layout = R.layout.salesreport_view;
           setContentView(layout);
           customerId = getIntent().getStringExtra("id_customer");
           addressId = getIntent().getStringExtra("id_address");
           RadioGroup viewTypeGroup = (RadioGroup)findViewById(R.id.rgViewType);
           RadioButton firstViewRadio = (RadioButton)findViewById(R.id.radio0);
           RadioButton secondViewRadio = (RadioButton)findViewById(R.id.radio1);
           RadioGroup dataTypeGroup = (RadioGroup)findViewById(R.id.rgDataType);
           RadioButton firstDataRadio = (RadioButton)findViewById(R.id.radio10);
           RadioButton secondDataRadio = (RadioButton)findViewById(R.id.radio11);
           beginButton = (Button)findViewById(R.id.buttBegin);
           endButton = (Button)findViewById(R.id.buttEnd);
           TextView clientLabel = (TextView)findViewById(R.id.tvLabelClient);
           selectClientButton = findViewById(R.id.ibSelectClient);
           clientsLayout = findViewById(R.id.llClients);
           itemsList = (ListView)findViewById(R.id.lvListItems);
           loadingInfo = (TextView)findViewById(R.id.tvLoadingInfo);
           loadingBar = (ProgressBar)findViewById(R.id.pbLoading);
           totalValue1 = (TextView)findViewById(R.id.tvTotalValue1);
           totalValue2 = (TextView)findViewById(R.id.tvTotalValue2);
           totalValue3 = (TextView)findViewById(R.id.tvTotalValue3);
           expandButton = (ImageButton)findViewById(R.id.ibExpand);
           nameEdit = (EditText)findViewById(R.id.edName);
           CheckBox periodCheckBox = (CheckBox)findViewById(R.id.cbPeriod);
           if(clientLabel != null)
               clientLabel.setText(AppUtils.getLocalizedString(this, R.array.clientLocale));
           firstViewRadio.setText(AppUtils.getLocalizedString(this, R.array.forClients));
           // The stored flag defaults to true, giving view mode 0. A stored false gives mode 1.
           boolean byClients = DatabaseHelper.getParam(this, "sales_view_method", Boolean.valueOf(true), Boolean.class).booleanValue();
           int method;
           if(byClients)
               method = 0;
           else
               method = 1;
           viewMethod = method;
           dataMethod = DatabaseHelper.getParam(this, "sales_data_method", Integer.valueOf(dataMethod), Integer.class).intValue();
           // A customer passed in the intent forces view mode 0 and sets customerPreset, which
           // keeps onBackPressed from overwriting the saved modes.
           if(customerId != null)
           {
               viewMethod = 0;
               customerPreset = true;
           }
           // History forces mode 3 and relabels the two view radios with its own captions. Mode 1
           // in a report hides the client panel and checks the second radio.
           if("sales_history".equals(documentType))
           {
               viewMethod = 3;
               viewTypeGroup.check(R.id.radio0);
               firstViewRadio.setText("\u041A\u0430\u0442\u0430\u043B\u043E\u0433");
               secondViewRadio.setText("\u0421\u043F\u0438\u0441\u043E\u043a");
           }
           else if(viewMethod == 1)
           {
               if(clientsLayout != null)
                   clientsLayout.setVisibility(View.GONE);
               viewTypeGroup.check(R.id.radio1);
           }
           RadioGroup.OnCheckedChangeListener viewTypeListener;
           // History mode and report mode react to the view radios through different listeners.
           if("sales_history".equals(documentType))
               viewTypeListener = new PeriodRadioListener(this);
           else
               viewTypeListener = new SalesReportModeListener(this);
           viewTypeGroup.setOnCheckedChangeListener(viewTypeListener);
           if(dataTypeGroup != null)
           {
               // Data mode 0 maps to radio10 and any other value to radio11. The listener is
               // attached after check() so it is set up with the restored state.
               if(dataMethod == 0)
                   dataTypeGroup.check(R.id.radio10);
               else
                   dataTypeGroup.check(R.id.radio11);
               dataTypeGroup.setOnCheckedChangeListener(new SalesReportTypeListener(this));
           }
           beginButton.setOnClickListener(new SalesReportFirstDateClickListener(this));
           endButton.setOnClickListener(new SalesReportSecondDateClickListener(this));
           if(selectClientButton != null)
               selectClientButton.setOnClickListener(new SalesReportCustomerClickListener(this));
           itemsList.setOnItemClickListener(new ListItemClickListener(this));
           expandButton.setOnClickListener(new ExpandClickListener(this));
           if(nameEdit != null)
               nameEdit.addTextChangedListener(new NameTextWatcher(this));
           if(periodCheckBox != null)
               periodCheckBox.setOnCheckedChangeListener(new DateToggleListener(this));
           // The end of the period defaults to today at 23:59:59, and the end button shows today's
           // date.
           Calendar calendar = Calendar.getInstance();
           calendar.set(11, 23);
           calendar.set(12, 59);
           calendar.set(13, 59);
           periodEnd = AppUtils.formatDateTime(calendar);
           endButton.setText(AppUtils.formatDate(calendar, "dd.MM.yyyy"));
           boolean history = "sales_history".equals(documentType);
           // Day 5 is DAY_OF_MONTH, so the begin button shows the first of the current month. For
           // a report the period also starts there at 00:00:00. For history periodStart is a fixed
           // earliest value and does not match the begin button until reload(true) reads the
           // buttons.
           calendar.set(5, 1);
           String start;
           if(history)
           {
               start = "1970-01-01 00:00";
           }
           else
           {
               calendar.set(11, 0);
               calendar.set(12, 0);
               calendar.set(13, 0);
               start = AppUtils.formatDateTime(calendar);
           }
           periodStart = start;
           beginButton.setText(AppUtils.formatDate(calendar, "dd.MM.yyyy"));
           AppPreferences preferences = AppPreferences.from(this);
           useOldDatePicker = preferences.getBoolean("prefOldDatePicker", false);
           numberFormat = preferences.getFormatPattern("prefDecimalCount", 2);
           // The first load uses readPeriod=false, so it runs with the default period built above
           // instead of re-parsing the button texts.
           loadTask = new SalesDataTask(this, this);
           SalesDataTask task = loadTask;
           Boolean params[] = new Boolean[1];
           params[0] = Boolean.valueOf(false);
           task.execute(params);
       }
   
       public boolean onCreateOptionsMenu(Menu menu)
       {
           if(getActionBar() != null)
           {
               // The action bar title follows the document type.
               if("sales_history".equals(documentType))
                   getActionBar().setTitle("\u0418\u0441\u0442\u043E\u0440\u0438\u044F \u043F\u0440\u043E\u0434\u0430\u0436");
               else
                   getActionBar().setTitle("\u041E\u0442\u0447\u0451\u0442 \u043F\u043E \u043F\u0440\u043E\u0434\u0430\u0436\u0430\u043C");
               getActionBar().setDisplayHomeAsUpEnabled(true);
           }
           return super.onCreateOptionsMenu(menu);
       }
   
       protected void onDestroy()
       {
           cancelled = true;
           if(loadTask != null)
               loadTask.cancel(true);
           super.onDestroy();
       }
   
       public boolean onOptionsItemSelected(MenuItem item)
       {
           // Home goes through onBackPressed, not finish, so the view and data modes are saved and
           // the task is cancelled just as with the back key.
           if(item.getItemId() == android.R.id.home)
               onBackPressed();
           return super.onOptionsItemSelected(item);
       }
   
}
