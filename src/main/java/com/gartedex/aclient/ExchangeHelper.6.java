package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;

import common.util.text.helper.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Builds the form views for parameter fields and gathers files for upload. Each create method
 * first adds a caption label and then the field, sets the field id to tag, and returns the view
 * that holds the value.
 */
public class ExchangeHelper {

    public static TextView createContactView(final ViewGroup container, Context ctx, int tag, boolean readonly,
                                             ParamItem param) {
        TextView label = createLabel(ctx, param);
        container.addView(label);
        TextView result = null;
        if (!readonly) {
            // для редактируемого контакта будем вводить поле в EditText
            EditText editText = new EditText(ctx);
            result = editText;
        } else {
            // для нередактируемого контакта будем отображать в TextView
            TextView textView = new TextView(ctx);
            textView.setBackgroundResource(R.drawable.editable_cell);
            textView.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
            result = textView;
        }
        result.setSingleLine(true);
        String value = param.value;
        // Only null falls back to defaultValue. An empty string is shown as it is.
        if (value == null) {
            value = param.defaultValue;
        }
        result.setText(value);
        result.setFocusable(!readonly);
        result.setEnabled(!readonly);
        result.setId(tag);
        // Only read-only contacts get an action button. The option text becomes the button's tag.
        // An option other than the three below gives a button with no image.
        if (!TextUtils.isEmpty(param.options) && readonly) {
            // Weight 1 on the text and 0 on the button lets the text take the width the button
            // leaves.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.gravity = Gravity.CENTER_VERTICAL;
            result.setLayoutParams(params);
            LinearLayout hor = new LinearLayout(ctx);
            hor.setOrientation(LinearLayout.HORIZONTAL);
            hor.addView(result);
            ImageButton button = new ImageButton(ctx);
            button.setTag(param.options);
            if ("TELEPHONE".equals(param.options)) {
                button.setImageResource(R.drawable.ic_call);
            } else if ("EMAIL".equals(param.options)) {
                button.setImageResource(R.drawable.ic_email);
            } else if ("WEBSITE".equals(param.options)) {
                button.setImageResource(R.drawable.ic_web_site);
            }
            button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0));
            hor.addView(button);
            container.addView(hor);
            button.setOnClickListener(new ContactLinkClickListener(result));
        } else {
            container.addView(result);
        }
        // The text view is returned, not the horizontal wrapper, so callers read the value from
        // it.
        return result;
    }

    public static TextView createSelectView(final ViewGroup container, Context ctx, int tag,
                                            boolean readonly, ParamItem param, List options) {
        // Select fields are built by the address field builder with no GoogleApiClient.
        TextView result = createAddressField(container, ctx, tag, readonly, param, options, (GoogleApiClient) null);
        return result;
    }

    public static View createRadioGroup(final ViewGroup container, Context ctx, int tag,
                                        boolean readonly, ParamItem param) {
        TextView label = createLabel(ctx, param);
        container.addView(label);
        View result = null;
        // Position defaults to the first option. If value or defaultValue cannot be parsed, a
        // toast is shown and position stays 0.
        int position = 0;
        try {
            String value = param.value;
            if (value == null) {
                value = param.defaultValue;
            }
            position = Integer.valueOf(value);
        } catch (Exception e) {
            String message = Logger.localize("Неверно задано значение по умолчанию для [")
                    .append(param.caption).append("]").toString();
            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
        }

        if (readonly) {
            String title = "";
            if (!TextUtils.isEmpty(param.options)) {
                // options is a ';'-separated list and the value is a zero-based index into it. For
                // example, "A;B;C" with value "2" shows "C".
                String[] arr = param.options.split(";");
                title = arr[position];
            }
            TextView textView = new TextView(ctx);
            textView.setText(title);
            textView.setFocusable(!readonly);
            textView.setEnabled(!readonly);
            textView.setBackgroundResource(R.drawable.editable_cell);
            textView.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
            container.addView(textView);
            result = textView;
        } else {
            RadioGroup radioGroup = new RadioGroup(ctx);
            radioGroup.setId(tag);
            radioGroup.setEnabled(!readonly);
            // This is a placeholder id. It is replaced by the id of the button whose index equals
            // position.
            int base = 345;
            if (!TextUtils.isEmpty(param.options)) {
                int i = 0;
                // Buttons take the ids tag+1, tag+2 and so on, so these must not clash with other
                // ids in the same container. For example, tag 100 with "A;B;C" gives ids 101, 102
                // and 103, and value "1" checks 102.
                int currentId = tag + 1;
                String[] arr = param.options.split(";");
                for (String option : arr) {

                    RadioButton rb = new RadioButton(ctx);
                    rb.setText(option);
                    rb.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
                    rb.setId(currentId);
                    rb.setEnabled(!readonly);

                    radioGroup.addView(rb);

                    if (i == position) {
                        base = currentId;
                    }

                    i++;
                    currentId++;
                }
            }
            // check runs only when a view with this id lies inside this group.
            if (radioGroup.findViewById(base) != null) {
                radioGroup.check(base);
            }
            container.addView(radioGroup);
            result = radioGroup;
        }
        return result;
    }

    public static TextView createNumberView(final ViewGroup container, Context ctx, int tag,
                                            boolean readonly, ParamItem param) {
        TextView label = createLabel(ctx, param);
        container.addView(label);
        TextView result = null;
        if (!readonly) {
            // для редактируемого числа будем вводить поле в EditText
            EditText editText = new EditText(ctx);
            result = editText;
        } else {
            // для нередактируемого числа будем отображать в TextView
            TextView textView = new TextView(ctx);
            textView.setBackgroundResource(R.drawable.editable_cell);
            textView.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
            result = textView;
        }
        result.setSingleLine(true);
        result.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        String value = param.value;
        if (value == null) {
            value = param.defaultValue;
        }
        result.setText(value);
        result.setFocusable(!readonly);
        result.setEnabled(!readonly);
        result.setId(tag);
        container.addView(result);
        return result;
    }

    public static TextView createDateView(final ViewGroup container, Context ctx, int tag,
                                          boolean readonly, ParamItem param) {
        TextView label = createLabel(ctx, param);
        container.addView(label);
        TextView result = null;
        if (!readonly) {
            // для редактируемой даты - кнопка выбора
            Button button = new Button(ctx);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            button.setLayoutParams(lp);
            result = button;
        } else {
            // для нередактируемой даты будем отображать в TextView
            TextView textView = new TextView(ctx);
            textView.setBackgroundResource(R.drawable.editable_cell);
            result = textView;
        }
        result.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
        result.setId(tag);
        String dateValue = null;
        // Unlike the other fields, an empty value also falls back here: first to defaultValue,
        // then to today's date.
        if (!TextUtils.isEmpty(param.value)) {
            dateValue = param.value;
        } else if (!TextUtils.isEmpty(param.defaultValue)) {
            dateValue = param.defaultValue;
        } else {
            // текущая дата, сдвинутая на заданное в options число дней
            Calendar now = Calendar.getInstance();
            int daysOffset = 0;
            if (!TextUtils.isEmpty(param.options)) {
                try {
                    // options holds a day offset. "-1" gives yesterday and "7" a week ahead. Text
                    // that cannot be parsed leaves the offset at 0.
                    daysOffset = Integer.parseInt(param.options);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                now.add(Calendar.DAY_OF_MONTH, daysOffset);
            }
            dateValue = AppUtils.formatDate(now, "dd.MM.yyyy");
        }
        result.setText(dateValue);
        result.setTextColor(Color.WHITE);
        result.setEnabled(!readonly);
        container.addView(result);
        // Only the editable button opens the picker.
        if (!readonly) {
            result.setOnClickListener(new DatePickerClickListener(result));
        }
        return result;
    }

    public static TextView createTimeView(final ViewGroup container, Context ctx, int tag,
                                          boolean readonly, ParamItem param) {
        TextView label = createLabel(ctx, param);
        container.addView(label);
        TextView result = null;
        if (!readonly) {
            // для редактируемого времени - кнопка выбора
            Button button = new Button(ctx);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            button.setLayoutParams(lp);
            result = button;
        } else {
            // для нередактируемого времени будем отображать в TextView
            TextView textView = new TextView(ctx);
            textView.setBackgroundResource(R.drawable.editable_cell);
            result = textView;
        }
        result.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
        result.setId(tag);
        String timeValue = null;
        if (!TextUtils.isEmpty(param.value)) {
            timeValue = param.value;
        } else if (!TextUtils.isEmpty(param.defaultValue)) {
            timeValue = param.defaultValue;
        } else {
            // With no value and no default, the current time is shown as "HH:mm".
            Calendar now = Calendar.getInstance();
            timeValue = AppUtils.formatDate(now, "HH:mm");
        }
        result.setText(timeValue);
        result.setTextColor(Color.WHITE);
        result.setEnabled(!readonly);
        container.addView(result);
        if (!readonly) {
            result.setOnClickListener(new TimePickerClickListener(result));
        }
        return result;
    }

    public static TextView createMultiSelectView(final ViewGroup container, Context ctx, int tag,
                                                 boolean readonly, ParamItem param) {
        TextView label = createLabel(ctx, param);
        container.addView(label);
        String value = param.value;
        if (value == null) {
            value = param.defaultValue;
        }
        // номера выбранных пунктов через запятую, начиная с 1
        String[] selectedDaysIds = value.split(",");
        List<String> weekdayLabels = new ArrayList<String>();
        // отмеченные пункты для диалога выбора
        boolean[] checkedItems = new boolean[DocumentLabels.weekdayNames.length];
        // A non-numeric or out-of-range entry ends the loop. Entries before it stay checked and
        // shown.
        try {
            for (String dayId: selectedDaysIds) {
                // Entries are one-based. "1,3" marks checkedItems[0] and checkedItems[2] and shows
                // the first and third names from DocumentLabels.weekdayNames.
                int index = Integer.valueOf(dayId) - 1;
                checkedItems[index] = true;
                weekdayLabels.add(DocumentLabels.weekdayNames[index]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String displayText = AppUtils.joinValues(weekdayLabels);
        TextView textView = new TextView(ctx);
        textView.setBackgroundResource(R.drawable.editable_cell);
        textView.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
        textView.setText(displayText);
        // The tag keeps the raw index string, while the text shows the joined names.
        textView.setTag(value);
        textView.setEnabled(!readonly);
        textView.setId(tag);
        if (!readonly) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            LinearLayout hor = new LinearLayout(ctx);
            hor.setOrientation(LinearLayout.HORIZONTAL);
            hor.addView(textView);
            ImageButton button = new ImageButton(ctx);
            button.setImageResource(R.drawable.ic_arrow_down2);
            button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0));
            hor.addView(button);
            container.addView(hor);
            // The listener receives the same checkedItems array that holds the current selection.
            button.setOnClickListener(new WeekdaysClickListener(checkedItems, textView));
        } else {
            container.addView(textView);
        }
        return textView;
    }

    public static TextView createButtonView(final ViewGroup container, Context ctx, int tag,
                                            boolean readonly, ParamItem param) {
        TextView label = createLabel(ctx, param);
        container.addView(label);
        String value = param.value;
        if (value == null) {
            value = param.defaultValue;
        }
        Button button = new Button(ctx);
        button.setBackgroundResource(R.drawable.edittext_selector);
        button.setTextAppearance(ctx, android.R.style.TextAppearance_Large);
        button.setSingleLine(true);
        button.setText(value);
        button.setFocusable(!readonly);
        button.setEnabled(!readonly);
        button.setId(tag);

        // Clicks are wired only for editable buttons. Read-only ones are also disabled and cannot
        // take focus.
        if (!readonly) {
            button.setOnClickListener(new ColumnWidthClickListener(ctx, param, button));
        }

        container.addView(button);
        return button;
    }

    public static void loadExchangeMethods(DatabaseHelper dbHelper, List list) {
        // A missing table leaves the list untouched.
        if (!dbHelper.tableExists("exchange_methods")) {
            return;
        }
        // Only the _id column is read, and each id is added as a string.
        Cursor allCursor = dbHelper.database.query("exchange_methods", new String[]{"_id"}, null, null, null, null, null);
        // With an empty table the list keeps its previous contents. It is cleared only when there
        // are rows to replace them.
        if (allCursor.getCount() > 0) {
            list.clear();
            while (allCursor.moveToNext()) {
                list.add(allCursor.getString(0));
            }
        }
        allCursor.close();
    }

    /**
     * Returns the paths of existing local files to upload for the selected document kinds. New
     * paths are recorded in pictures_to_upload, and queued rows with flag=1 are added back.
     */
    public static List collectFilesToUpload(DatabaseHelper dbHelper, List selectedDocs) {
        List files = new ArrayList();
        String paramPictureDir = AppUtils.getDirectory("param_files/");
        String exportDir = AppUtils.getDirectory("exports/");
        // Each section runs when selectedDocs holds "full", "unload_full" or its own key. All
        // pending records match on the status "(На отправку)".
        if (selectedDocs.contains("full") || selectedDocs.contains("unload_full")
                || selectedDocs.contains("request")) {
            // файлы подписей и фото из параметров заявок на отправку
            Cursor cursor = dbHelper.database.rawQuery("SELECT custom_params.control_params, request_params.value " +
                            "FROM request_params LEFT JOIN custom_params on custom_params.id_param = request_params.id_param " +
                            "LEFT JOIN requests on requests.id_request = request_params.id_request " +
                            "WHERE custom_params.control_params IN(?,?) AND requests.status=?",
                    new String[]{"SIGNATURE", "PHOTO", "(На отправку)"});
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                File srcFile = new File(Logger.combinePath(paramPictureDir, value));
                // A path already present in pictures_to_upload is left out, so only files not yet
                // queued are inserted below.
                if (srcFile.exists() && !dbHelper.hasRow("pictures_to_upload", "picture_name", srcFile.getPath())) {
                    files.add(srcFile.getPath());
                }
            }
            cursor.close();
            Cursor docsCursor = dbHelper.database.query("requests", new String[]{"*"},"status=?",
                    new String[]{"(На отправку)"},
                    null, null, null);
            while (docsCursor.moveToNext()) {
                String docName = docsCursor.getString(docsCursor.getColumnIndex("idDocument"));
                if (TextUtils.isEmpty(docName)) {
                    continue;
                }
                // The request section also gathers each pending request's PDF. It is named from
                // idDocument with ".pdf" and lives in the exports directory.
                File srcFile = new File(Logger.combinePathWithExt(exportDir, docName, ".pdf"));
                if (srcFile.exists() && !dbHelper.hasRow("pictures_to_upload", "picture_name", srcFile.getPath())) {
                    files.add(srcFile.getPath());
                }
            }
            docsCursor.close();
        }
        if (selectedDocs.contains("full") || selectedDocs.contains("unload_full")
                || selectedDocs.contains("photoreport")) {
            Cursor cursor = dbHelper.database.rawQuery("SELECT photoreport_data.reportImage " +
                            "FROM photoreport_data WHERE photoreport_data.id_report IN" +
                            "(SELECT photoreports.id_report FROM photoreports WHERE photoreports.status=?)",
                    new String[]{"(На отправку)"});
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("reportImage"));
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                File srcFile = new File(Logger.combinePath(paramPictureDir, value));
                // Unlike the request, worksheet and customer sections, this check also skips paths
                // already collected in this call.
                if (srcFile.exists() && !files.contains(srcFile.getPath())
                        && !dbHelper.hasRow("pictures_to_upload", "picture_name", srcFile.getPath())) {
                    files.add(srcFile.getPath());
                }
            }
            cursor.close();
        }
        if (selectedDocs.contains("full") || selectedDocs.contains("unload_full")
                || selectedDocs.contains("worksheet")) {
            Cursor cursor = dbHelper.database.rawQuery("SELECT worksheet_params.control_params, " +
                            "worksheet_data.value FROM worksheet_data LEFT JOIN worksheet_params " +
                            "ON worksheet_params.id_param = worksheet_data.id_param LEFT JOIN worksheet " +
                            "ON worksheet.id_record = worksheet_data.id_record " +
                            "WHERE worksheet_params.control_params IN(?,?) AND worksheet.status=?",
                    new String[]{"SIGNATURE", "PHOTO", "(На отправку)"});
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                File srcFile = new File(Logger.combinePath(paramPictureDir, value));
                if (srcFile.exists() && !dbHelper.hasRow("pictures_to_upload", "picture_name", srcFile.getPath())) {
                    files.add(srcFile.getPath());
                }
            }
            cursor.close();
        }

        if (selectedDocs.contains("full") || selectedDocs.contains("unload_full")
                || selectedDocs.contains("merchandising")) {
            Cursor cursor = dbHelper.database.rawQuery("SELECT merchandising_photo.image " +
                            "FROM merchandising_photo WHERE merchandising_photo.id_record IN" +
                            "(SELECT merchandising.id_record FROM merchandising WHERE merchandising.status=?) " +
                            "OR merchandising_photo.is_send=0 ",
                    new String[]{"(На отправку)"});
            // This query also returns photos with is_send=0, whatever their record's status is.
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("image"));
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                File srcFile = new File(Logger.combinePath(paramPictureDir, value));
                if (srcFile.exists() && !files.contains(srcFile.getPath())
                        && !dbHelper.hasRow("pictures_to_upload", "picture_name", srcFile.getPath())) {
                    files.add(srcFile.getPath());
                }
            }
            cursor.close();
        }
        if (selectedDocs.contains("full") || selectedDocs.contains("unload_full")
                || selectedDocs.contains("registry_encashment")) {
            Cursor cursor = dbHelper.database.rawQuery("SELECT registry_encashment_photo.image " +
                            "FROM registry_encashment_photo WHERE registry_encashment_photo.id_record IN" +
                            "(SELECT registry_encashment.id_record FROM registry_encashment WHERE registry_encashment.status=?) " +
                            "OR registry_encashment_photo.is_send=0 ",
                    new String[]{"(На отправку)"});
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("image"));
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                File srcFile = new File(Logger.combinePath(paramPictureDir, value));
                if (srcFile.exists() && !files.contains(srcFile.getPath())
                        && !dbHelper.hasRow("pictures_to_upload", "picture_name", srcFile.getPath())) {
                    files.add(srcFile.getPath());
                }
            }
            cursor.close();
        }
        if (selectedDocs.contains("full") || selectedDocs.contains("unload_full")
                || selectedDocs.contains("refund")) {
            Cursor cursor = dbHelper.database.rawQuery("SELECT refunds_data.filename " +
                            "FROM refunds_data WHERE refunds_data.id_record IN" +
                            "(SELECT refunds.id_record FROM refunds WHERE refunds.status=?) ",
                    new String[]{"(На отправку)"});
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("filename"));
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                File srcFile = new File(Logger.combinePath(paramPictureDir, value));
                if (srcFile.exists() && !files.contains(srcFile.getPath())
                        && !dbHelper.hasRow("pictures_to_upload", "picture_name", srcFile.getPath())) {
                    files.add(srcFile.getPath());
                }
            }
            cursor.close();
        }

        if (selectedDocs.contains("full") || selectedDocs.contains("unload_full")
                || selectedDocs.contains("cust_data")) {
            // файлы из данных отредактированных клиентов на отправку
            Cursor cursor = dbHelper.database.rawQuery("SELECT customers_params.control_params, " +
                            "edited_customers_data.value FROM edited_customers_data LEFT JOIN customers_params " +
                            "on customers_params.id_param = edited_customers_data.id_param LEFT JOIN edited_customers " +
                            "on edited_customers.id_record = edited_customers_data.id_record " +
                            "WHERE customers_params.control_params IN(?,?,?) AND edited_customers.status=?",
                    new String[]{"SIGNATURE", "PHOTO", "FILE", "(На отправку)"});
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                File srcFile = new File(Logger.combinePath(paramPictureDir, value));
                if (srcFile.exists() && !dbHelper.hasRow("pictures_to_upload", "picture_name", srcFile.getPath())) {
                    files.add(srcFile.getPath());
                }
            }
            cursor.close();
        }

        // This section follows "download_full" instead of "unload_full", so "unload_full" alone
        // never collects task files.
        if (selectedDocs.contains("full") || selectedDocs.contains("download_full")
                || selectedDocs.contains("tasks")) {
            // файлы из неотправленных данных заданий
            Cursor cursor = dbHelper.database.rawQuery("SELECT tasks_params.control_params, " +
                            "tasks_params_data.value FROM tasks_params_data LEFT JOIN tasks_params " +
                            "ON tasks_params.id_param = tasks_params_data.id_param " +
                            "WHERE tasks_params.control_params IN(?,?,?) AND tasks_params_data.is_send=0",
                    new String[]{"SIGNATURE", "PHOTO", "FILE"});
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                // Task values are resolved through AppUtils.getDirectory on their own, not joined
                // to the param_files directory.
                File srcFile = new File(AppUtils.getDirectory(value));
                if (srcFile.exists() && !dbHelper.hasRow("pictures_to_upload", "picture_name", srcFile.getPath())) {
                    files.add(srcFile.getPath());
                }
            }
            cursor.close();
        }
        // фотографии неотправленных товаров
        Cursor cursor = dbHelper.database.query("products_temp",
                new String[]{"picture_name"},
                "id_record IS NOT NULL AND is_send=?",
                new String[]{"0"}, null, null, null);
        // Product photos are collected whatever selectedDocs holds. Only rows with an id_record
        // and is_send 0 count.
        String productSrc = AppUtils.getDirectory("products_pics/");
        while (cursor.moveToNext()) {
            String value = cursor.getString(cursor.getColumnIndex("picture_name"));
            // имя файла - часть до ':'
            if (value.contains(":")) {
                try {
                    // For "a.jpg:xyz" the file looked up is "a.jpg".
                    value = value.split(":")[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            File src = new File(Logger.combinePath(productSrc, value));
            if (src.exists() && !dbHelper.hasRow("pictures_to_upload", "picture_name", src.getPath())) {
                files.add(src.getPath());
            }
        }
        cursor.close();

        if (files.size() > 0) {
            // запоминаем найденные файлы в очереди на выгрузку
            dbHelper.beginTransaction();
            // Every path found in this call gets its own row. The inserts are grouped in one
            // transaction.
            for (Object file : files) {
                ContentValues cv = new ContentValues();
                cv.put("picture_name", (String)file);
                dbHelper.database.insert("pictures_to_upload", null, cv);
            }
            dbHelper.commitTransaction();
        }

        // Rows with flag=1 are added back here even though the hasRow checks above skipped every
        // queued path. A file queued in an earlier call returns only through this query, and the
        // contains check keeps a path found above from appearing twice.
        Cursor cursor2 = dbHelper.database.query("pictures_to_upload", new String[]{"picture_name"},
                "flag=?", new String[]{"1"}, null, null, null);
        while (cursor2.moveToNext()) {
            String picPath = cursor2.getString(cursor2.getColumnIndex("picture_name"));
            // This uses the same split as for product pictures: a stored "path:suffix" is checked
            // as "path".
            if (picPath.contains(":")) {
                try {
                    picPath = picPath.split(":")[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            File srcFile = new File(picPath);
            if (srcFile.exists() && !files.contains(srcFile.getPath())) {
                files.add(srcFile.getPath());
            }
        }
        cursor2.close();
        return files;
    }

    private static String getCursorString(Cursor cursor, String colName) {
        String result = readHtmlText(cursor, colName, false);
        return result;
    }

}
