/*
 * Shows one page of a day strip and the documents for those days. The days are placed between two
 * arrow images. onCreate reads the page number, start date, day count and documents string from
 * the fragment arguments. onCreateView shows the days starting at startDate plus page times
 * daysNumber. Weekends are red and today is bold. It then starts a DocumentsCalendarLoader through
 * DataLoader, which can fill documentsLayout. openDocument opens a record in the document screen.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.external.CustomClasses.DataLoader;
import com.gartedex.aclient.classes.RecordInfo;
import com.gartedex.aclient.documents.DocumentsActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WeekFragment extends Fragment {

    /**
     * Zero-based page index; each page moves the first shown day forward by daysNumber days.
     */
    int page;
    Calendar startDate;
    int daysNumber;
    /**
     * Raw documents value from the fragment arguments, kept here for the loader.
     */
    String documents;
    LinearLayout documentsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = getArguments().getInt("arg_page_number");
        startDate = Calendar.getInstance();
        startDate.setTimeInMillis(getArguments().getLong("arg_date_begin"));
        daysNumber = getArguments().getInt("arg_days_number");
        documents = getArguments().getString("arg_documents");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.week_layout, container, false);
        LinearLayout daysLayout = (LinearLayout) view.findViewById(R.id.daysLayout);
        documentsLayout = (LinearLayout) view.findViewById(R.id.documentsLayout);
        // Both layouts are cleared first, so recreating the view does not add the days and
        // documents a second time.
        daysLayout.removeAllViews();
        documentsLayout.removeAllViews();
        ImageView leftArrow = createArrowView(R.drawable.ic_oarrow_left);
        daysLayout.addView(leftArrow);
        for (int i = 0; i < daysNumber; i++) {
            Calendar date = (Calendar) startDate.clone();
            // Day offset is page times daysNumber plus i: with 7 days, page 2 and i 3, the date is
            // startDate plus 17 days.
            date.add(Calendar.DAY_OF_YEAR, page * daysNumber);
            date.add(Calendar.DAY_OF_YEAR, i);
            SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMM", Locale.getDefault());
            SimpleDateFormat sdfWeekDay = new SimpleDateFormat("EE", Locale.getDefault());
            // Two-line label: day and short month, then the weekday name in upper case, all in the
            // device locale.
            String text = sdfDate.format(date.getTime()) +
                    "\n" +
                    sdfWeekDay.format(date.getTime()).toUpperCase(Locale.getDefault());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Weight 1 on every day makes the days share the width between the arrows equally.
            params.weight = 1f;
            TextView dText = new TextView(getActivity());
            dText.setLayoutParams(params);
            dText.setGravity(Gravity.CENTER_HORIZONTAL);
            dText.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
            dText.setText(text);
            // Calendar numbers Sunday as 1 and Saturday as 7, so weekend days are red.
            if ((date.get(Calendar.DAY_OF_WEEK) == 1) || (date.get(Calendar.DAY_OF_WEEK) == 7))
                dText.setTextColor(Color.RED);
            // Both day of year and year are compared, so the same date in another year is not
            // shown bold.
            if (date.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
                    && date.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR))
                dText.setTypeface(Typeface.DEFAULT_BOLD);
            daysLayout.addView(dText);
        }
        ImageView rightArrow = createArrowView(R.drawable.ic_oarrow_right);
        daysLayout.addView(rightArrow);

        DataLoader.getInstance().loadInFragment(this, new DocumentsCalendarLoader(this));
        return view;

    }

    /**
     * Makes an arrow 15 dp wide, converted to pixels with the screen density. It is invisible, so
     * it still takes its space and keeps the days centered.
     */
    private ImageView createArrowView(int resource) {
        int lParam = (int) (15 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(lParam, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(resource);
        imageView.setBackgroundResource(R.drawable.invisible_button_selector);
        imageView.setLayoutParams(params);
        imageView.setVisibility(View.INVISIBLE);
        return imageView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * getName gives the document type used to choose the screen, and getPhone gives the id sent as
     * idDocument.
     */
    void openDocument(RecordInfo recordInfo) {
        AppUtils.log("Редактирование заявки " + recordInfo.getPhone());
        final Intent intent = DocumentsActivity.createDocumentIntent(getActivity(), recordInfo.getName());
        // Types for which DocumentsActivity gives no intent are ignored.
        if (intent != null) {
            // Request records open as existing, not new. cust_data records open in edit mode, and
            // tasks records also pass their id as id_task.
            if ("request".equals(recordInfo.getName())) {
                intent.putExtra("isNewRequest", false);
            }
            else if ("cust_data".equals(recordInfo.getName())) {
                intent.putExtra("isEdited", true);
            }
            else if ("tasks".equals(recordInfo.getName())) {
                intent.putExtra("id_task", recordInfo.getPhone());
            }
            intent.putExtra("idDocument", recordInfo.getPhone());
            startActivityForResult(intent, 0);
        }
    }

}
