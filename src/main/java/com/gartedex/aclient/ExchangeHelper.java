package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import support.maps.geo.util.GeoOffsetCalculator;

public class ExchangeHelper {

    public static TextView createAddressField(ViewGroup ll, Context context, int id, boolean readonly, ParamItem item, List<String> options, GoogleApiClient client) {
        TextView v;
        if ("ADDRESS".equals(item.type) && client != null) {
            TextView label = createLabel(context, item);
            if (!readonly) {
                label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.powered_by_google_light, 0);
            }
            ll.addView(label);
            if (!readonly) {
                v = new AutoCompleteTextView(context);
                v.setBackgroundResource(R.drawable.edittext_selector);
            } else {
                v = new TextView(context);
                v.setBackgroundResource(R.drawable.editable_cell);
                v.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            }
            v.setSingleLine(true);
            String str = (item.value == null) ? item.defaultValue : item.value;
            v.setText(str);
            v.setFocusable(!readonly);
            v.setEnabled(!readonly);
            v.setId(id);
            // Inside this branch the type is already ADDRESS, so only readonly decides. The cast
            // holds because v was built as an AutoCompleteTextView when editable.
            if ("ADDRESS".equals(item.type) && !readonly) {
                AutoCompleteTextView addressTextView = (AutoCompleteTextView) v;
                AutocompleteFilter addressFilter = new AutocompleteFilter.Builder()
                        .setTypeFilter(2)
                        .build();
                LatLngBounds bounds = null;
                AClientApp app = (AClientApp) context.getApplicationContext();
                double latitude = app.getLatitude();
                double longitude = app.getLongitude();
                // Bias suggestions to a square of about 100 km centred on the app's coordinates
                if (latitude != 0 && longitude != 0) {
                    LatLng latLng = new LatLng(latitude, longitude);
                    // 50000·√2 ≈ 70 711 m is half the diagonal of the square, so the corners at
                    // 225° (south-west) and 45° (north-east) each lie 50 km off on both axes,
                    // giving sides of 2 × 50 000 = 100 000 m.
                    LatLng latLngFrom = GeoOffsetCalculator.offset(latLng, 50000 * Math.sqrt(2d), 225);
                    LatLng latLngTo = GeoOffsetCalculator.offset(latLng, 50000 * Math.sqrt(2d), 45);
                    bounds = new LatLngBounds(latLngFrom, latLngTo);
                }

                addressTextView.setAdapter(new PlacesAutocompleteAdapter(context, client, bounds, addressFilter));
            }
            ll.addView(v);
        } else {
            ll.addView(createLabel(context, item));
            if (!readonly) {
                v = new EditText(context);
            } else {
                v = new TextView(context);
                v.setBackgroundResource(R.drawable.editable_cell);
                v.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            }
            v.setSingleLine(true);
            String str = (item.value == null) ? item.defaultValue : item.value;
            v.setText(str);
            v.setFocusable(!readonly);
            v.setEnabled(!readonly);
            v.setId(id);

            // In this branch, type is any non-ADDRESS type, or ADDRESS with no client. The arrow
            // chooser appears only for editable fields that have options or a type string.
            if ((options.size() > 0 || !TextUtils.isEmpty(item.type)) && !readonly) {
                ViewGroup.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                ((LinearLayout.LayoutParams) layoutParam).gravity = Gravity.CENTER_VERTICAL;
                v.setLayoutParams(layoutParam);
                LinearLayout chooserWrapper = new LinearLayout(context);
                chooserWrapper.setOrientation(LinearLayout.HORIZONTAL);
                chooserWrapper.addView(v);
                ImageButton chooserButton = new ImageButton(context);
                chooserButton.setImageResource(R.drawable.ic_arrow_down2);
                chooserButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
                chooserWrapper.addView(chooserButton);
                ll.addView(chooserWrapper);

                if (!TextUtils.isEmpty(item.type)) {
                    // type is treated here as a ';'-separated list of choices appended to the
                    // caller's options list, which is mutated. "Home;;Work;" adds "Home" and
                    // "Work" after any options already present.
                    String[] strItems = item.type.split(";");
                    for (String strItem : strItems) {
                        if (!TextUtils.isEmpty(strItem))
                            options.add(strItem);
                    }
                }
                String[] itemsArray = options.toArray(new String[options.size()]);
                chooserButton.setOnClickListener(new TemplateChooserClickListener(itemsArray, v));
            } else {
                ll.addView(v);
            }
        }
        return v;
    }

    private static int updateTableRows(BaseDatabase fromDb, BaseDatabase destDb, String tableName, String idField) {
        int rowsCount = 0;
        String logTag = "ExchangeHelper";
        if (fromDb.tableExists(tableName)) {
            Log.v(logTag, "Update " + tableName + " start...");
            // All updates share one destDb transaction. commitTransaction is reached only if no
            // exception occurs, and endTransaction in finally then rolls back anything
            // uncommitted.
            destDb.beginTransaction();
            try {
                Cursor c = fromDb.database.query(tableName, new String[]{"*"}, null, null, null, null, null);
                ContentValues vals = new ContentValues();
                while (c.moveToNext()) {
                    // Cleared for each row so a column read for one row never leaks into the next
                    // update.
                    vals.clear();
                    int colIndex = c.getColumnIndex("status");
                    if (colIndex > -1)
                        vals.put("status", c.getString(colIndex));
                    colIndex = c.getColumnIndex("message");
                    if (colIndex > -1)
                        vals.put("message", c.getString(colIndex));

                    colIndex = c.getColumnIndex("color");
                    if (colIndex > -1)
                        vals.put("color", AppUtils.parseColor(c.getString(colIndex)));

                    colIndex = c.getColumnIndex("filename");
                    if (colIndex > -1)
                        vals.put("filename", c.getString(colIndex));

                    colIndex = c.getColumnIndex("id_request");

                    // Only updates existing rows, where idField equals the source row's
                    // id_request. A source row with no match adds 0, and nothing is inserted.
                    rowsCount += destDb.database.update(tableName, vals, idField + "=?", new String[]{c.getString(colIndex)});
                }
                c.close();
                destDb.commitTransaction();
            } finally {
                destDb.endTransaction();
                Log.v(logTag, "Update " + tableName + " finish");
            }
        } else
            Log.v(logTag, tableName + " does not exist");
        return rowsCount;
    }

    public static CheckBox createCheckBox(ViewGroup ll, Context context, int id, boolean readonly, ParamItem item) {
        CheckBox v = new CheckBox(context);
        v.setText(item.caption);
        v.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        // At least one of value and defaultValue must be non-null, or equals throws. Only "1"
        // checks the box.
        v.setChecked(((item.value == null) ? item.defaultValue : item.value).equals("1"));
        v.setEnabled(!readonly);
        v.setId(id);
        ll.addView(v);
        return v;
    }

    protected static TextView createLabel(Context context, ParamItem item) {
        TextView label = new TextView(context);
        label.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        String caption;
        // Required fields get a red label and a suffix appended to the caption.
        if (item.required == 1) {
            label.setTextColor(Color.RED);
            caption = String.format("%s (обязательно для заполнения)", item.caption);
        } else {
            caption = item.caption;
        }
        label.setText(caption);
        return label;
    }

    public static TextView createButton(ViewGroup ll, Context context, int id, boolean readonly, ParamItem item, final DataCallback cb) {
        String pictureFolder = "param_files/";
        return createFileButton(ll, context, id, readonly, item, cb, pictureFolder);
    }

    public static TextView createFileButton(ViewGroup ll, final Context context, int id, boolean readonly, final ParamItem item, final DataCallback cb, String pictureFolder) {
        final Button v = new Button(context);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        final String caption;
        if (item.required == 1) {
            caption = String.format("%s (обязательно для заполнения)", item.caption);
        } else {
            caption = item.caption;
        }
        v.setText(caption);
        // The current value lives in the tag, and readViewValue reads BUTTON values from it.
        v.setTag((item.value == null) ? item.defaultValue : item.value);
        v.setId(id);
        final String pictureFolderCopy = pictureFolder;
        v.setOnClickListener(new ParamValueClickListener(v, pictureFolderCopy, context, item, readonly, cb));
        ll.addView(v);
        return v;
    }

    public static TextView createDropdownField(ViewGroup ll, Context context, int id, boolean readonly, ParamItem item, List<CustomParam> options) {
        return createDropdownFieldWithListener(ll, context, id, readonly, item, options, null);
    }

    public static TextView createDropdownFieldWithListener(ViewGroup ll, Context context, int id, boolean readonly, ParamItem item, List<CustomParam> options, ItemMarker listener) {
        ll.addView(createLabel(context, item));
        TextView v = new TextView(context);
        v.setBackgroundResource(R.drawable.editable_cell);
        v.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        v.setSingleLine(true);
        String str = (item.value == null) ? item.defaultValue : item.value;

        int idx = -1;
        int i = 0;
        String itemTxt = "";
        // idx is the position of the option whose key equals the current value. It stays -1, with
        // empty text, when nothing matches or the value is null.
        for (CustomParam option : options) {
            if (option.key.equals(str)) {
                idx = i;
                itemTxt = option.value;
                break;
            }
            i++;
        }
        // The tag keeps the selected key and the text shows its label. readViewValue reads LIST
        // values back from the tag.
        v.setTag((item.value == null) ? item.defaultValue : item.value);
        v.setText(itemTxt);
        v.setFocusable(!readonly);
        v.setEnabled(!readonly);
        v.setId(id);
        if (options.size() > 0 && !readonly) {
            ViewGroup.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            ((LinearLayout.LayoutParams) layoutParam).gravity = Gravity.CENTER_VERTICAL;
            v.setLayoutParams(layoutParam);
            LinearLayout chooserWrapper = new LinearLayout(context);
            chooserWrapper.setOrientation(LinearLayout.HORIZONTAL);
            chooserWrapper.addView(v);
            ImageButton chooserButton = new ImageButton(context);

            chooserButton.setImageResource(R.drawable.ic_arrow_down2);
            chooserButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
            chooserWrapper.addView(chooserButton);
            ll.addView(chooserWrapper);

            ValuesChoiceListener choiceListenerInstance = new ValuesChoiceListener(options, idx, v, listener, item);
            chooserButton.setOnClickListener(choiceListenerInstance);
        } else {
            ll.addView(v);
        }
        return v;
    }

    /**
     * Shows defaultValue, never value, and stays disabled and unfocusable whatever readonly is.
     */
    public static TextView createPlainField(ViewGroup ll, Context context, int id, boolean readonly, ParamItem item, boolean caption) {
        TextView label;
        if (caption) {
            label = createLabel(context, item);
            ll.addView(label);
        }
        TextView v;
        if (!readonly) {
            v = new EditText(context);
        } else {
            v = new TextView(context);
            v.setBackgroundResource(R.drawable.editable_cell);
            v.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        }
        v.setText(item.defaultValue);
        v.setFocusable(false);
        v.setEnabled(false);
        v.setId(id);
        ll.addView(v);
        return v;
    }

    public static TextView createCaption(ViewGroup ll, Context context, ParamItem item) {
        TextView v = new TextView(context);
        v.setText(item.caption);
        v.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        v.setPadding(0, 20, 0, 20);
        ll.addView(v);
        return v;
    }

    public static String loadCustomParam(Context context, String listId, String itemId) {
        // Empty ids return "" without touching the database.
        if (TextUtils.isEmpty(listId) || TextUtils.isEmpty(itemId)) return "";
        BaseDatabase db = new DatabaseHelper(context);
        String result = "";
        // Opening, querying and closing run under the same class lock as other DatabaseHelper
        // users. Any error is reported and yields "".
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                // Only the first row matching both _id and id_param is used.
                Cursor c = db.database.query("custom_params_list", new String[]{"value"},
                        "_id=? AND id_param=?",
                        new String[]{listId, itemId}, null, null, null);
                if (c.moveToFirst()) {
                    result = c.getString(0);
                }
                c.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
        return result;
    }

    public static String formatValue(Context context, String type, String listId, String key, String defaultValue) {
        String result;
        if ("LIST".equals(type)) {
            String id = (key == null) ? defaultValue : key;
            result = loadCustomParam(context, listId, id);
        } else if ("RADIOGROUP".equals(type)) {
            int index;
            try {
                String key1 = (key == null) ? defaultValue : key;
                index = Integer.valueOf(key1);
            } catch (Exception ignore) {
                index = 0;
            }
            // For RADIOGROUP, listId holds the ';'-separated captions and key their index. Key "1"
            // with "Cash;Card" gives "Card". Only the number parse falls back to 0, and the array
            // index itself is not guarded.
            result = listId == null ? "" : listId.split(";")[index];
        } else if ("WEEK_DAY".equals(type)) {
            String idst = (key == null) ? defaultValue : key;
            List<String> strRes = new ArrayList<>();
            String[] pairs = idst.split(",");
            try {
                for (String s : pairs) {
                    // Day numbers are 1-based and comma-separated: "1,3" picks weekdayNames[0] and
                    // [2]. A bad entry ends the loop, and the days read before it are still
                    // joined.
                    strRes.add(DocumentLabels.weekdayNames[Integer.valueOf(s) - 1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = AppUtils.joinDays(strRes);
        } else if ("CHECKBOX".equals(type)) {
            // Only "1" maps to "Да", and anything else to "Нет".
            result = ((key == null) ? defaultValue : key).equals("1") ? "Да" : "Нет";
        } else {
            result = (key == null) ? defaultValue : key;
        }
        return result;
    }

    private static String readTimeValue(Cursor cursor, String name) {
        String value = getCursorString(cursor, name);
        // A '-' marks a full date-time, which is reduced to its time with ":00" seconds appended.
        if (value.contains("-")) {
            value = AppUtils.formatTime(AppUtils.parseTime(value)) + ":00";
        }
        return value;
    }

    private static String readDecimalValue(Cursor cursor, String name, int scale) {
        int sumCodeIdx = cursor.getColumnIndex(name);
        double val = 0;
        if (!cursor.isNull(sumCodeIdx)) {
            val = cursor.getDouble(sumCodeIdx);
        }
        // new BigDecimal(double) keeps the exact binary value, so 2.675 is really 2.67499999… and
        // scale 2 gives "2.67", not "2.68". toPlainString avoids exponent notation, and a NULL
        // column gives "0.00" at scale 2.
        BigDecimal divider = new BigDecimal(val);
        String decimal = divider.setScale(scale, RoundingMode.HALF_UP).toPlainString();
        return decimal;
    }

    private static String readHtmlText(Cursor cursor, String commentCode, boolean convertNl) {
        String comment = cursor.getString(cursor.getColumnIndex(commentCode));
        // A NULL column is treated as empty text.
        if (comment == null) comment = "";
        if (convertNl) {
            // Each of \r and \n becomes <br>, so "\r\n" yields two breaks. '|' becomes ';'.
            comment = comment.replace("\r", "<br>");
            comment = comment.replace("\n", "<br>");
            comment = comment.replace("|", ";");
        }
        return comment;
    }

    private static String joinColumns(String separator, Cursor cursor, String... fieldNames) {
        StringBuilder sb = new StringBuilder();
        for (String fieldName : fieldNames) {
            // The separator follows every field, including the last. An empty name adds only the
            // separator, so ("|", "a", "", "b") gives "A||B|".
            sb.append(TextUtils.isEmpty(fieldName) ? "" : getCursorString(cursor, fieldName)).append(separator);
        }
        return sb.toString();
    }

    public static String readViewValue(String type, View view) {
        String text = null;
        // Returns null for an unknown type or a view of the wrong class.
        if (("TEXT".equals(type) || "NUMBER".equals(type)  || "LINKTEXT".equals(type) || "RANGE".equals(type)) && view instanceof TextView) {
            text = ((TextView)view).getText().toString();
        } else if ("CHECKBOX".equals(type) && view instanceof CheckBox) {
            text = ((CheckBox)(view)).isChecked() ? "1" : "0";
        } else if ("RADIOGROUP".equals(type) && view instanceof RadioGroup) {
            RadioGroup rg = (RadioGroup)view;
            RadioButton rb = (RadioButton)rg.findViewById(rg.getCheckedRadioButtonId());
            if (rb != null) {
                // The child index matches what formatValue expects for RADIOGROUP. It stays null
                // when nothing is checked.
                int rgValue = rg.indexOfChild(rb);
                text = String.valueOf(rgValue);
            }
        } else if (("DATE".equals(type) || "TIME".equals(type)) && view instanceof TextView) {
            text = ((TextView)view).getText().toString();
        } else if (("WEEK_DAY".equals(type) || "BUTTON".equals(type) || "LIST".equals(type)) && view instanceof TextView) {
            // A null tag becomes the string "null".
            Object val = view.getTag();
            text = String.valueOf(val);
        }
        return text;
    }

    public static List<String> loadFilterList(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        List<String> list = new ArrayList<String>();
        synchronized (DatabaseHelper.class) {
            try {
                helper.openDefault();
                String paramStr = (String) DatabaseHelper.readParam(helper, "ex_filterData", "", String.class);
                // ex_filterData is comma-separated name=flag pairs, and only flag "1" is kept.
                // "a=1,b=0,,c=1" gives [a, c], and an entry without '=' throws into the catch,
                // keeping earlier names.
                String[] params = paramStr.split(",");
                for (String param : params) {
                    if (param.length() > 0) {
                        String[] parts = param.split("=");
                        if ("1".equals(parts[1]))
                            list.add(parts[0]);
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                helper.close();
            }
        }
        // Any empty outcome, including a failed read, falls back to the single filter "full".
        if (list.size() == 0) {
            list.add("full");
        }
        return list;
    }
}
