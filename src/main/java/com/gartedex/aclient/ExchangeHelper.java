/*
 * Builds Android form widgets for typed parameter items, reads their values back, and carries both
 * directions of a database exchange. Outgoing, buildExchangeData turns rows in the queued status
 * into pipe-separated lines grouped under bracketed section headers. collectFilesToUpload lists
 * the matching photo, signature and PDF files in pictures_to_upload, and markDocumentsSent then
 * moves the queued rows to the sent status and deletes or flags their files. Incoming,
 * clearSyncTables empties the reference tables named by section selectors, and exchangeData
 * refills them from a source database, polling a cancel flag between tables. The steps share the
 * app's SessionState: buildExchangeData fills errors and pending, exchangeData resets and sums
 * retries, and markDocumentsSent reads all three, so its partial mode relies on buildExchangeData
 * having filled the lists earlier in the same session.
 */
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
import com.gartedex.aclient.packet.SessionState;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import support.maps.geo.util.GeoOffsetCalculator;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import com.external.CustomClasses.ImagePickUpUtil;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.widget.Toast;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ExchangeHelper {

    /**
     * Adds a caption label and a single-line field for item to ll, and returns the field, which
     * carries the given id. The shown text is item.value, or item.defaultValue when value is null.
     * Type "ADDRESS" together with a non-null client gives a place-suggestion field; every other
     * case gives a plain field, with a dropdown button when there is something to choose. The
     * options list belongs to the caller and this method appends to it, so passing the same list
     * to several calls makes the choices pile up.
     */
    public static TextView createAddressField(ViewGroup ll, Context context, int id, boolean readonly, ParamItem item, List<String> options, GoogleApiClient client) {
        TextView v;
        // Both conditions are needed: createSelectView passes a null client, so an ADDRESS item
        // built through it takes the plain branch below and gets no suggestions.
        if ("ADDRESS".equals(item.type) && client != null) {
            TextView label = createLabel(context, item);
            // Only an editable address label is stretched to full width and given the attribution
            // image at its right end; a read-only label keeps its default width and has no image.
            if (!readonly) {
                label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.powered_by_google_light, 0);
            }
            ll.addView(label);
            // The editable variant has to be an AutoCompleteTextView, because the suggestion block
            // below casts v to that type to attach the adapter.
            if (!readonly) {
                v = new AutoCompleteTextView(context);
                v.setBackgroundResource(R.drawable.edittext_selector);
            } else {
                v = new TextView(context);
                v.setBackgroundResource(R.drawable.editable_cell);
                v.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            }
            v.setSingleLine(true);
            // Only a null value falls back to the default; an empty string is shown as empty.
            String str = (item.value == null) ? item.defaultValue : item.value;
            v.setText(str);
            // Read-only fields are made both unfocusable and disabled, so they take neither focus
            // nor input.
            v.setFocusable(!readonly);
            v.setEnabled(!readonly);
            v.setId(id);
            // The type test repeats the outer one, so in practice readonly alone decides here, and
            // the cast on the next line holds because the editable branch above created an
            // AutoCompleteTextView.
            if ("ADDRESS".equals(item.type) && !readonly) {
                AutoCompleteTextView addressTextView = (AutoCompleteTextView) v;
                AutocompleteFilter addressFilter = new AutocompleteFilter.Builder()
                        .setTypeFilter(2)
                        .build();
                LatLngBounds bounds = null;
                // The application context has to be an AClientApp; its stored latitude and
                // longitude give the point around which suggestions are biased.
                AClientApp app = (AClientApp) context.getApplicationContext();
                double latitude = app.getLatitude();
                // A latitude or longitude of exactly 0 is taken as no position: bounds then stays
                // null and the adapter gets no bias area.
                double longitude = app.getLongitude();
                // Bias suggestions to a square of about 100 km centred on the app's coordinates
                if (latitude != 0 && longitude != 0) {
                    LatLng latLng = new LatLng(latitude, longitude);
                    // Worked numbers: 50000 * sqrt(2) is about 70711 m along a diagonal. At
                    // bearing 225 that moves about 50 km south and 50 km west, at bearing 45 about
                    // 50 km north and east, so the two corners span the square.
                    LatLng latLngFrom = GeoOffsetCalculator.offset(latLng, 50000 * Math.sqrt(2d), 225);
                    LatLng latLngTo = GeoOffsetCalculator.offset(latLng, 50000 * Math.sqrt(2d), 45);
                    bounds = new LatLngBounds(latLngFrom, latLngTo);
                }

                // The adapter gets the API client, the bias bounds (null when no position is
                // known) and the type filter built above.
                addressTextView.setAdapter(new PlacesAutocompleteAdapter(context, client, bounds, addressFilter));
            }
            // The field goes below its label in ll; unlike the plain branch, the address field
            // never gets a chooser button.
            ll.addView(v);
        } else {
            // Plain branch: any non-ADDRESS item, and also an ADDRESS item when no client was
            // given.
            ll.addView(createLabel(context, item));
            if (!readonly) {
                v = new EditText(context);
            } else {
                v = new TextView(context);
                v.setBackgroundResource(R.drawable.editable_cell);
                v.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            }
            v.setSingleLine(true);
            // Same effective-value rule as the address branch: defaultValue is used only when
            // value is null.
            String str = (item.value == null) ? item.defaultValue : item.value;
            v.setText(str);
            v.setFocusable(!readonly);
            v.setEnabled(!readonly);
            v.setId(id);

            // A chooser button is added only when the field is editable and there is something to
            // pick: options passed in, or a non-empty item.type. A read-only field, or one with
            // neither source, is added bare.
            if ((options.size() > 0 || !TextUtils.isEmpty(item.type)) && !readonly) {
                // Weight 1 lets the field take all width the zero-weight button beside it leaves
                // free; CENTER_VERTICAL lines the text up with the button's middle.
                ViewGroup.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                ((LinearLayout.LayoutParams) layoutParam).gravity = Gravity.CENTER_VERTICAL;
                v.setLayoutParams(layoutParam);
                // The horizontal wrapper holds the field and the button; only the wrapper is added
                // to ll, so in this branch v's parent is the wrapper rather than ll.
                LinearLayout chooserWrapper = new LinearLayout(context);
                chooserWrapper.setOrientation(LinearLayout.HORIZONTAL);
                chooserWrapper.addView(v);
                ImageButton chooserButton = new ImageButton(context);
                chooserButton.setImageResource(R.drawable.ic_arrow_down2);
                chooserButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
                chooserWrapper.addView(chooserButton);
                ll.addView(chooserWrapper);

                // Here item.type is read as ';'-separated choices. Example: "Red;;Blue" appends
                // "Red" and "Blue" to options, and the empty piece between the two separators is
                // skipped.
                if (!TextUtils.isEmpty(item.type)) {
                    String[] strItems = item.type.split(";");
                    for (String strItem : strItems) {
                        if (!TextUtils.isEmpty(strItem))
                            options.add(strItem);
                    }
                }
                // The array is a snapshot taken now; later changes to the options list do not
                // reach the listener.
                String[] itemsArray = options.toArray(new String[options.size()]);
                chooserButton.setOnClickListener(new TemplateChooserClickListener(itemsArray, v));
            } else {
                ll.addView(v);
            }
        }
        // Every branch returns the field itself, never the label or wrapper, so callers can read
        // or find its value by id.
        return v;
    }

    /**
     * Copies feedback columns (status, message, color, filename) from every row of tableName in
     * fromDb onto the destDb row with the same key, all inside one destDb transaction, and returns
     * how many destination rows were updated. Nothing is inserted: a source row whose key matches
     * no destination row adds 0. A table missing from fromDb only logs and returns 0. exchangeData
     * adds each result to sessionState.retries.
     */
    private static int updateTableRows(BaseDatabase fromDb, BaseDatabase destDb, String tableName, String idField) {
        int rowsCount = 0;
        String logTag = "ExchangeHelper";
        // tableExists is checked first because the source database only holds the tables of the
        // sections it carries.
        if (fromDb.tableExists(tableName)) {
            Log.v(logTag, "Update " + tableName + " start...");
            // The transaction is opened on the destination, the side that gets written.
            destDb.beginTransaction();
            try {
                // The source is read with "*", so whichever of the four columns the source table
                // has can be picked up below.
                Cursor c = fromDb.database.query(tableName, new String[]{"*"}, null, null, null, null, null);
                ContentValues vals = new ContentValues();
                while (c.moveToNext()) {
                    // vals is reused across rows and cleared first, so a value of one row never
                    // leaks into the next.
                    vals.clear();
                    // Each column is copied only if the source has it; getColumnIndex returns -1
                    // for a missing column, so a table may carry any subset of the four.
                    int colIndex = c.getColumnIndex("status");
                    if (colIndex > -1)
                        vals.put("status", c.getString(colIndex));
                    colIndex = c.getColumnIndex("message");
                    if (colIndex > -1)
                        vals.put("message", c.getString(colIndex));

                    // Colours go through AppUtils.parseColor; the destination stores what it
                    // returns rather than the source text.
                    colIndex = c.getColumnIndex("color");
                    if (colIndex > -1)
                        vals.put("color", AppUtils.parseColor(c.getString(colIndex)));

                    colIndex = c.getColumnIndex("filename");
                    if (colIndex > -1)
                        vals.put("filename", c.getString(colIndex));

                    // The key is always read from the source's id_request column, whatever idField
                    // is; idField names only the destination column. For the call with idField
                    // "id_record", the source row's id_request value is matched against the
                    // destination's id_record.
                    colIndex = c.getColumnIndex("id_request");

                    // update returns the count of rows it changed, normally 0 or 1 per source row;
                    // the running sum becomes the result.
                    rowsCount += destDb.database.update(tableName, vals, idField + "=?", new String[]{c.getString(colIndex)});
                }
                c.close();
                // Commit is reached only after every row was processed; the finally below always
                // ends the transaction and logs, also when an exception leaves the loop early.
                destDb.commitTransaction();
            } finally {
                destDb.endTransaction();
                Log.v(logTag, "Update " + tableName + " finish");
            }
        } else
            Log.v(logTag, tableName + " does not exist");
        return rowsCount;
    }

    /**
     * Adds a checkbox captioned with item.label. It is ticked only when the effective value
     * (value, or defaultValue if value is null) is exactly "1"; "0", "true" or "" all leave it
     * unticked.
     */
    public static CheckBox createCheckBox(ViewGroup ll, Context context, int id, boolean readonly, ParamItem item) {
        CheckBox v = new CheckBox(context);
        v.setText(item.label);
        v.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        // When both value and defaultValue are null, equals is called on null and throws
        // NullPointerException.
        v.setChecked(((item.value == null) ? item.defaultValue : item.value).equals("1"));
        // A read-only checkbox is only disabled; it stays focusable, unlike the text fields.
        v.setEnabled(!readonly);
        v.setId(id);
        ll.addView(v);
        return v;
    }

    /**
     * Builds the caption for item without adding it anywhere; every caller adds it to its own
     * container.
     */
    protected static TextView createLabel(Context context, ParamItem item) {
        TextView label = new TextView(context);
        label.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        String caption;
        // Only required == 1 counts as required: such a label is red and gets the suffix meaning
        // "(required to fill in)", e.g. "Phone (обязательно для заполнения)". Any other value
        // shows the bare label.
        if (item.required == 1) {
            label.setTextColor(Color.RED);
            caption = String.format("%s (обязательно для заполнения)", item.label);
        } else {
            caption = item.label;
        }
        label.setText(caption);
        return label;
    }

    /**
     * Copies what a parameter's button picked into param_files/: the photo (request 3333) as
     * photo_<uuid>.jpg, or the file chosen in the file browser (222) as file_<uuid>.<ext>, and
     * gives the new name for the field's tag; null when nothing was picked or the copy failed.
     */
    public static String copyParamFile(Context context, int requestCode, Intent data, String cameraFilePath) {
        // Request code 3333 asks ImagePickUpUtil for the image, passing the camera path as well;
        // any other code reads the picked path from the Intent extra, and a null Intent yields
        // null.
        String source = requestCode == 3333 ? ImagePickUpUtil.getImage(context, data, cameraFilePath) : data == null ? null : data.getStringExtra("ua.com.syravio.androidfilebrowser.filePathRet");
        if (source == null) return null;
        // The extension of a chosen file comes from MimeTypeMap on the file URI, e.g. a source
        // ending in "report.pdf" gives "file_<uuid>.pdf"; a photo always gets ".jpg". The random
        // UUID keeps two picks of the same file from overwriting each other.
        String name = (requestCode == 3333 ? "photo_" : "file_") + UUID.randomUUID().toString() + "." + (requestCode == 3333 ? "jpg" : MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(source)).toString()));
        // The target folder is created before copying so the copy has a place to write to.
        AppUtils.createDirectory(AppUtils.getFilePath("param_files/"));
        // Only the bare file name is returned, not the path; code that reads it back, such as
        // buildExchangeData and collectFilesToUpload, joins it with the param_files/ folder again.
        return AppUtils.copyFile(source, AppUtils.getFilePath("param_files/" + name)) ? name : null;
    }

    /**
     * Same as createFileButton with the folder fixed to "param_files/", the folder copyParamFile
     * writes to.
     */
    public static TextView createButton(ViewGroup ll, Context context, int id, boolean readonly, ParamItem item, final DataCallback cb) {
        String pictureFolder = "param_files/";
        return createFileButton(ll, context, id, readonly, item, cb, pictureFolder);
    }

    /**
     * Adds a wrap-content Button captioned like createLabel: a required item gets the same suffix,
     * but the text is not coloured red. The tag keeps the effective value, which readViewValue
     * returns for type "BUTTON". The button is never disabled here; readonly is handed to the
     * click listener together with the folder, item and callback.
     */
    public static TextView createFileButton(ViewGroup ll, final Context context, int id, boolean readonly, final ParamItem item, final DataCallback cb, String pictureFolder) {
        final Button v = new Button(context);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        final String caption;
        if (item.required == 1) {
            caption = String.format("%s (обязательно для заполнения)", item.label);
        } else {
            caption = item.label;
        }
        v.setText(caption);
        // The tag holds the stored value, e.g. a file name, while the visible text stays the
        // caption.
        v.setTag((item.value == null) ? item.defaultValue : item.value);
        v.setId(id);
        final String pictureFolderCopy = pictureFolder;
        // ParamValueClickListener keeps the button, so it can change the tag that readViewValue
        // reads later.
        v.setOnClickListener(new ParamValueClickListener(v, pictureFolderCopy, context, item, readonly, cb));
        ll.addView(v);
        return v;
    }

    /**
     * Same as createDropdownFieldWithListener with no selection listener.
     */
    public static TextView createDropdownField(ViewGroup ll, Context context, int id, boolean readonly, ParamItem item, List<CustomParam> options) {
        return createDropdownFieldWithListener(ll, context, id, readonly, item, options, null);
    }

    /**
     * Adds a label and a TextView showing the display text of the option whose key equals the
     * effective value, and keeps that key in the tag, which readViewValue returns for "LIST".
     * Example: options (k1,"Red") and (k2,"Blue") with value "k2" show "Blue", tag "k2", start
     * index 1. No matching key shows empty text with start index -1.
     */
    public static TextView createDropdownFieldWithListener(ViewGroup ll, Context context, int id, boolean readonly, ParamItem item, List<CustomParam> options, ItemMarker listener) {
        ll.addView(createLabel(context, item));
        TextView v = new TextView(context);
        v.setBackgroundResource(R.drawable.editable_cell);
        v.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        v.setSingleLine(true);
        String str = (item.value == null) ? item.defaultValue : item.value;

        // idx stays -1 and itemTxt stays "" when no option matches, including when options is
        // empty.
        int idx = -1;
        int i = 0;
        String itemTxt = "";
        for (CustomParam option : options) {
            // A null effective value matches nothing, because equals(null) is false; the loop
            // stops at the first matching key, so a duplicate key later in the list is never
            // shown.
            if (option.key.equals(str)) {
                idx = i;
                itemTxt = option.value;
                break;
            }
            i++;
        }
        // The tag is the raw stored key, not the display text, so an unmatched value is still kept
        // and read back unchanged.
        v.setTag((item.value == null) ? item.defaultValue : item.value);
        v.setText(itemTxt);
        v.setFocusable(!readonly);
        v.setEnabled(!readonly);
        v.setId(id);
        // The chooser button appears only when the field is editable and options is not empty;
        // otherwise the bare TextView is added and nothing opens a choice.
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

            // The listener gets the options, the index to preselect, the view whose text and tag
            // it updates, the optional callback and the item.
            ValuesChoiceListener choiceListenerInstance = new ValuesChoiceListener(options, idx, v, listener, item);
            chooserButton.setOnClickListener(choiceListenerInstance);
        } else {
            ll.addView(v);
        }
        return v;
    }

    /**
     * Adds an optional caption and a field that always shows item.defaultValue, ignoring
     * item.value. The field is unfocusable and disabled whatever readonly says; readonly only
     * picks between an EditText and a styled TextView.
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
        // Unlike the other builders, item.value is not consulted at all, so the field shows the
        // default even when a value is stored.
        v.setText(item.defaultValue);
        // Focus and input are switched off unconditionally, so even the EditText variant cannot be
        // edited.
        v.setFocusable(false);
        v.setEnabled(false);
        v.setId(id);
        ll.addView(v);
        return v;
    }

    /**
     * Adds a heading showing item.label with 20 px of padding above and below; it gets no id and
     * holds no value, so readViewValue never reads it.
     */
    public static TextView createCaption(ViewGroup ll, Context context, ParamItem item) {
        TextView v = new TextView(context);
        v.setText(item.label);
        v.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        v.setPadding(0, 20, 0, 20);
        ll.addView(v);
        return v;
    }

    /**
     * Returns the display value of entry itemId in list listId from custom_params_list, or "" when
     * either id is empty, nothing matches, or the query fails (the exception goes to Crashlytics).
     * It opens and closes its own DatabaseHelper while holding the DatabaseHelper class lock, so
     * it runs one at a time with other code that locks the same class.
     */
    public static String loadCustomParam(Context context, String listId, String itemId) {
        // The early return skips opening the database when there is nothing to look up.
        if (TextUtils.isEmpty(listId) || TextUtils.isEmpty(itemId)) return "";
        BaseDatabase db = new DatabaseHelper(context);
        String result = "";
        // The lock is on the DatabaseHelper class object, shared with loadCustomParams and
        // loadFilterList.
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                Cursor c = db.database.query("custom_params_list", new String[]{"value"},
                        "_id=? AND id_param=?",
                        new String[]{listId, itemId}, null, null, null);
                // Only the first matching row is read; a list with duplicate entries gives
                // whichever row the query returns first.
                if (c.moveToFirst()) {
                    result = c.getString(0);
                }
                c.close();
            } catch (Exception e) {
                // A failure is logged and swallowed, so the caller still gets "" and the finally
                // closes the connection.
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
        return result;
    }

    /**
     * Turns a stored parameter value into display text according to type. key is the stored value
     * and defaultValue is used when key is null. listId means different things per type: a list id
     * for LIST and the ';'-separated labels for RADIOGROUP.
     */
    public static String formatValue(Context context, String type, String listId, String key, String defaultValue) {
        String result;
        // LIST: the value is an entry id inside list listId, resolved through loadCustomParam; an
        // unknown id shows "".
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
            // A null listId gives ""; an index beyond the labels, e.g. 5 with three labels, throws
            // ArrayIndexOutOfBoundsException, which is not caught here.
            result = listId == null ? "" : listId.split(";")[index];
        } else if ("WEEK_DAY".equals(type)) {
            String idst = (key == null) ? defaultValue : key;
            List<String> strRes = new ArrayList<>();
            // A piece that is not a number or is out of range stops the loop; names gathered
            // before it are still joined, e.g. "2,x,4" yields only the second day.
            String[] pairs = idst.split(",");
            try {
                for (String s : pairs) {
                    strRes.add(DocumentLabels.weekdayNames[Integer.valueOf(s) - 1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = AppUtils.joinDays(strRes);
        } else if ("CHECKBOX".equals(type)) {
            result = ((key == null) ? defaultValue : key).equals("1") ? "Да" : "Нет";
        } else {
            result = (key == null) ? defaultValue : key;
        }
        return result;
    }

    /**
     * Returns a column as text. A value containing '-' is treated as a stored date-time,
     * reformatted by AppUtils.parseTime and formatTime, and given ":00" seconds; a value without
     * '-' is returned unchanged, and NULL becomes "" through getCursorString.
     */
    private static String readTimeValue(Cursor cursor, String name) {
        String value = getCursorString(cursor, name);
        // The '-' test is the only check for the stored form, so a value already in a form without
        // '-' passes through untouched.
        if (value.contains("-")) {
            value = AppUtils.formatTime(AppUtils.parseTime(value)) + ":00";
        }
        return value;
    }

    /**
     * Formats a numeric column with scale fraction digits, rounding half up; NULL gives 0 at that
     * scale, e.g. "0.00" for scale 2.
     */
    private static String readDecimalValue(Cursor cursor, String name, int scale) {
        int sumCodeIdx = cursor.getColumnIndex(name);
        double val = 0;
        // Only SQL NULL is replaced by 0; other values are read as double.
        if (!cursor.isNull(sumCodeIdx)) {
            val = cursor.getDouble(sumCodeIdx);
        }
        // new BigDecimal(double) keeps the exact binary value. Example: 2.675 is stored as
        // 2.67499999…, so HALF_UP at scale 2 yields "2.67", not "2.68". toPlainString never uses
        // exponent notation, so 1E+3 prints as "1000.00".
        BigDecimal divider = new BigDecimal(val);
        String decimal = divider.setScale(scale, RoundingMode.HALF_UP).toPlainString();
        return decimal;
    }

    /**
     * Returns a column as text, never null: NULL becomes "". Every other text reader in this class
     * ends here, either directly or through getCursorString.
     */
    private static String readHtmlText(Cursor cursor, String commentCode, boolean convertNl) {
        String comment = cursor.getString(cursor.getColumnIndex(commentCode));
        if (comment == null) comment = "";
        // With convertNl, each CR and each LF becomes "<br>" and '|' becomes ';', so a free-text
        // value cannot break a pipe-separated line or add a column. Example: "a\r\nb|c" becomes
        // "a<br><br>b;c".
        if (convertNl) {
            comment = comment.replace("\r", "<br>");
            comment = comment.replace("\n", "<br>");
            comment = comment.replace("|", ";");
        }
        return comment;
    }

    /**
     * Joins the named columns' text, each followed by separator, so a line always ends with a
     * trailing separator, matching the column lines in buildExchangeData, which also end in '|'.
     */
    private static String joinColumns(String separator, Cursor cursor, String... fieldNames) {
        StringBuilder sb = new StringBuilder();
        for (String fieldName : fieldNames) {
            // An empty field name gives an empty value, and a NULL column gives "". Example: ("|",
            // c, "id", "v") with id "7" and v NULL gives "7||".
            sb.append(TextUtils.isEmpty(fieldName) ? "" : getCursorString(cursor, fieldName)).append(separator);
        }
        return sb.toString();
    }

    /**
     * Reads a form view's value back as text by type, and returns null when the type is not listed
     * below or the view is not of the expected class. Each branch matches how the create methods
     * above store the value: shown text, checked state, checked index or tag.
     */
    public static String readViewValue(String type, View view) {
        String text = null;
        // Free-entry types return the shown text as typed.
        if (("TEXT".equals(type) || "NUMBER".equals(type)  || "LINKTEXT".equals(type) || "RANGE".equals(type)) && view instanceof TextView) {
            text = ((TextView)view).getText().toString();
        } else if ("CHECKBOX".equals(type) && view instanceof CheckBox) {
            text = ((CheckBox)(view)).isChecked() ? "1" : "0";
        } else if ("RADIOGROUP".equals(type) && view instanceof RadioGroup) {
            RadioGroup rg = (RadioGroup)view;
            // No checked button gives id -1, findViewById finds nothing, and the method returns
            // null.
            RadioButton rb = (RadioButton)rg.findViewById(rg.getCheckedRadioButtonId());
            if (rb != null) {
                // indexOfChild counts every child of the group; createRadioGroup adds only
                // RadioButtons, so this equals the zero-based option position that formatValue and
                // createRadioGroup use.
                int rgValue = rg.indexOfChild(rb);
                text = String.valueOf(rgValue);
            }
        } else if (("DATE".equals(type) || "TIME".equals(type)) && view instanceof TextView) {
            text = ((TextView)view).getText().toString();
        } else if (("WEEK_DAY".equals(type) || "BUTTON".equals(type) || "LIST".equals(type)) && view instanceof TextView) {
            // A view with no tag yields the four-letter text "null" rather than a null reference.
            Object val = view.getTag();
            text = String.valueOf(val);
        }
        return text;
    }

    /**
     * Reads the ex_filterData parameter, a comma-separated list of name=flag pairs, and returns
     * the names whose flag is "1". Example: "full=0,request=1,payment=1" gives [request, payment].
     */
    public static List<String> loadFilterList(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        List<String> list = new ArrayList<String>();
        // Opens its own connection under the DatabaseHelper class lock and always closes it in the
        // finally.
        synchronized (DatabaseHelper.class) {
            try {
                helper.openDefault();
                String paramStr = DatabaseHelper.readParam(helper, "ex_filterData", "", String.class);
                // Empty pieces, such as the one after a trailing comma, are skipped by the length
                // test below.
                String[] params = paramStr.split(",");
                for (String param : params) {
                    if (param.length() > 0) {
                        String[] parts = param.split("=");
                        // A piece without '=' has no parts[1] and throws; the catch logs it, and
                        // the names gathered before that piece are kept.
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
        // An empty result becomes ["full"], so callers always get at least one selector, and
        // "full" selects every family in the exchange methods.
        if (list.size() == 0) {
            list.add("full");
        }
        return list;
    }

// Assembles the text payload sent to the server during an exchange, section by section.
    /**
     * Построение текстовых данных документов для отправки
     */
    public static List buildExchangeData(Context context, DatabaseHelper db, int messRecId, String sender, List query_method, List send_results, boolean notice, boolean sendFiles) {
        // The returned list is the message body line by line: a section header, a column line
        // ending in '|', data lines in that column order, then an empty separator line. Headers
        // and column lines are written even when the section's selector is absent, so every
        // section appears, possibly empty. send_results picks document families ("full" and
        // "unload_full" pick all), query_method goes into the head and gates [TASKS], notice caps
        // three sections, and sendFiles gates the file-bearing ones.
        AClientApp app = (AClientApp) context.getApplicationContext();
        SessionState session = app.getSessionState();
        List<String> unloadAll = new ArrayList<String>();

        // fileFolder is where parameter photos and signatures are stored; several sections below
        // skip rows whose file is missing there.
        String fileFolder = AppUtils.getFolderPath("param_files/");
        AppPreferences preferences = AppPreferences.from(context);
        // decimalCount, default 2, is the scale readDecimalValue uses for money and quantity
        // fields; [PDZ_REQUESTS] uses a fixed scale of 2 instead.
        int decimalCount = preferences.getIntPreference("prefDecimalCount", 2);

        String dateStr;
        String outVersion;
        Cursor cursor;

        // [HEAD] identifies the message: the numeric message id, sender, fixed receiver code,
        // creation time, client version, requested methods and two stored parameters.
        unloadAll.add("[HEAD]");
        unloadAll.add("MessRecId=" + messRecId);
        unloadAll.add("Sender=" + sender);
        unloadAll.add("Reciver=CEN");
        // The creation time uses the pattern dd.MM.yyyy HH:mm:ss in the device's default locale
        // and time zone.
        dateStr = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
        unloadAll.add("Date=" + dateStr);
        // Any failure reading the package info falls back to "Unknown version", so the ClientVer
        // line is always present.
        try {
            outVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.v("ExchangeHelper", "verstion unknown");
            outVersion = "Unknown version";
        }
        unloadAll.add("ClientVer=Android " + outVersion);
        // An empty method list is written as "Method=none" rather than as an empty value.
        unloadAll.add((query_method.size() > 0 ? "Method=" + AppUtils.joinList(query_method) : "Method=none"));
        // Both parameters default to "", so an unset value still produces its line with nothing
        // after '='.
        unloadAll.add("GCMId=" + DatabaseHelper.getParam(context, "gcm_registration_id", "", String.class));
        unloadAll.add("DefaultObject=" + DatabaseHelper.getParam(context, "prefDefaultObjectId", "", String.class));
        unloadAll.add("");

        // [LIST] carries one line per queued request header.
        unloadAll.add("[LIST]");
        unloadAll.add("REP_ID|REP_DATE|REP_CONTR_ID|REP_ADDR_ID|PARAMS|REP_OTGR_DATE|COMMENT|ID_PT|PAYMENT|ID_STORAGE|CODE1C|ID_CONTRACT|ID_DELIVERY_ADDRESS|DOCUMENT_NUMBER|");
        // Requests are taken when the selector names them; the [DATA], [SELLSPEED],
        // [CUSTOM_PARAMS] and [SERIAL SOLD] sections use the same test.
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("request")) {
            int requestCount = 0;
            // Only requests in the queued status are read; the status literal is passed as a bound
            // argument, not joined into the SQL text.
            cursor = db.database.query("requests", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                // With notice set, only the first 5 request rows are written; later rows are
                // skipped with continue, so the cursor still runs to the end. Example: 8 queued
                // requests give 5 lines.
                if (notice) {
                    if (requestCount >= 5) continue;
                    else requestCount++;
                }
                // CR, LF and '|' all become ';', so the comment can neither split the line nor add
                // a column. Example: "x\r\ny" becomes "x;;y".
                String req_comment = cursor.getString(cursor.getColumnIndex("req_comment"));
                if (req_comment == null) req_comment = "";
                req_comment = req_comment.replace("\r", ";").replace("\n", ";").replace("|", ";").trim();
                // A comment that began with a line break now begins with ";", which is cut here.
                // A comment of just ";" becomes empty.
                if (req_comment.length() > 0 && req_comment.startsWith(";")) {
                    req_comment = req_comment.substring(1);
                }
                // A non-empty delivery_date gets ":00" seconds appended; unlike readTimeValue it
                // is never reformatted.
                String delivery_time = getCursorString(cursor, "delivery_date");
                if (delivery_time.length() > 0) {
                    delivery_time += ":00";
                }
                // Two named request modes are sent as codes: "request_approve" as "1" and
                // "request_previously" as "2"; any other value passes through as stored.
                String req_params = getCursorString(cursor, "req_params");
                if ("request_approve".equals(req_params)) req_params = "1";
                else if ("request_previously".equals(req_params)) req_params = "2";

                // Fourteen values in the order of the column line, each closed by '|'; PAYMENT is
                // rounded to decimalCount and REP_DATE is normalised by readTimeValue.
                unloadAll.add(
                                getCursorString(cursor, "id_request") + "|" +
                                readTimeValue(cursor, "req_datetime") + "|" +
                                getCursorString(cursor, "id_customer") + "|" +
                                getCursorString(cursor, "id_address") + "|" +
                                req_params + "|" +
                                delivery_time + "|" +
                                req_comment + "|" +
                                getCursorString(cursor, "id_pt") + "|" +
                                readDecimalValue(cursor, "payment", decimalCount) + "|" +
                                getCursorString(cursor, "id_storage") + "|" +
                                getCursorString(cursor, "code1c") + "|" +
                                getCursorString(cursor, "id_contract") + "|" +
                                getCursorString(cursor, "id_delivery_address") + "|" +
                                getCursorString(cursor, "idDocument") + "|"
                );
            }
            cursor.close();
        }

        // [DATA] carries the request lines, split per series.
        unloadAll.add("");
        unloadAll.add("[DATA]");
        unloadAll.add("REPDATA_LIST_ID|REPDATA_NOM_ID|REPDATA_YUR_ID|REPDATA_SER|REPDATA_ZAKAZ|REPDATA_PRICE|ID_PT|PRICE_EDITED|DISCOUNT|PRICE_CLIENT|COMMENT|PRICE_DISCOUNT|OF_BASE|ID_DISCOUNT|ID_MEASURE|");
        // Uses the same request selector as [LIST], so lines appear exactly when their headers do.
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("request")) {
            int requestCount = 0;
            // The first SELECT keeps each line with its own series and the count left after
            // subtracting TOTAL(temp_count) of its series allocations; the second adds one row per
            // allocation. Example: count 10 with allocations 3 and 4 gives a row of 3 (10-7) plus
            // rows of 3 and 4. TOTAL gives 0.0 without allocations, so an unsplit line keeps its
            // full count. A fully allocated line still yields a remainder row with count 0, and
            // UNION merges rows that match in every column.
            cursor = db.database.rawQuery("SELECT request_data.id_request AS id_request, request_data.id_product AS id_product, request_data.id_urlico AS id_urlico, " +
                    "request_data.id_series AS id_series, (request_data.count - (SELECT TOTAL(series_request_data.temp_count) FROM series_request_data WHERE series_request_data.id_request = request_data.id_request AND request_data.id_product = series_request_data.id_product)) AS count, " +
                    "request_data.prod_rest AS prod_rest, request_data.price AS price, request_data.id_pt AS id_pt, request_data.price_edited AS price_edited," +
                    " request_data.discount AS discount, request_data.price_client AS price_client, request_data.comment AS comment, request_data.price_discount AS price_discount, " +
                    "request_data.of_base AS of_base, request_data.id_discount AS id_discount, request_data.id_measure AS id_measure " +
                    "FROM request_data " +
                        "LEFT JOIN requests ON requests.id_request = request_data.id_request " +
                    "WHERE request_data.count > 0 AND requests.status=? " +
                    "UNION " +
                    "SELECT request_data.id_request AS id_request, request_data.id_product AS id_product, request_data.id_urlico AS id_urlico, " +
                    "series_request_data.id_series AS id_series, series_request_data.temp_count AS count, " +
                    "request_data.prod_rest AS prod_rest, request_data.price AS price, request_data.id_pt AS id_pt, request_data.price_edited AS price_edited," +
                    " request_data.discount AS discount, request_data.price_client AS price_client, request_data.comment AS comment, request_data.price_discount AS price_discount, " +
                    "request_data.of_base AS of_base, request_data.id_discount AS id_discount, request_data.id_measure AS id_measure " +
                    "FROM request_data " +
                        "LEFT JOIN series_request_data ON series_request_data.id_request = request_data.id_request AND series_request_data.id_product = request_data.id_product " +
                        "LEFT JOIN requests ON requests.id_request = request_data.id_request " +
                    "WHERE request_data.count > 0 AND requests.status=? AND series_request_data.id_series NOTNULL", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)", "(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                // With notice set this section stops after 10 rows, counted per line rather than
                // per request.
                if (notice) {
                    if (requestCount >= 10) continue;
                    else requestCount++;
                }
                // A NULL series or the all-zero GUID is written as an empty series field.
                String series_id = cursor.getString(cursor.getColumnIndex("id_series"));
                if (series_id == null || "00000000-0000-0000-0000-000000000000".equals(series_id))
                    series_id = "";

                // Fifteen values in column-line order. Counts, prices and discounts are rounded to
                // decimalCount, and the comment goes through readHtmlText, so its line breaks
                // become "<br>" rather than the ';' used for the request comment.
                unloadAll.add(
                                getCursorString(cursor, "id_request") + "|" +
                                getCursorString(cursor, "id_product") + "|" +
                                getCursorString(cursor, "id_urlico") + "|" +
                                series_id + "|" +
                                readDecimalValue(cursor, "count", decimalCount) + "|" +
                                readDecimalValue(cursor, "price", decimalCount) + "|" +
                                getCursorString(cursor, "id_pt") + "|" +
                                getCursorString(cursor, "price_edited") + "|" +
                                readDecimalValue(cursor, "discount", decimalCount) + "|" +
                                readDecimalValue(cursor, "price_client", decimalCount) + "|" +
                                readHtmlText(cursor, "comment", true) + "|" +
                                readDecimalValue(cursor, "price_discount", decimalCount) + "|" +
                                getCursorString(cursor, "of_base") + "|" +
                                getCursorString(cursor, "id_discount") + "|" +
                                getCursorString(cursor, "id_measure") + "|"
                );
            }
            cursor.close();
        }
        unloadAll.add("");
        // [SELLSPEED] reports the remaining stock (prod_rest) noted on each line of a queued
        // request.
        unloadAll.add("[SELLSPEED]");
        unloadAll.add("REPDATA_LIST_ID|REPDATA_NOM_ID|REPDATA_YUR_ID|REPDATA_SER|REPDATA_VALUE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("request")) {
            // This section alone has a catch: a failed query is logged and skipped, and the
            // payload continues with the next section.
            try {
                int requestCount = 0;
                // The series is taken through a join to the series table, so a line whose series
                // id is not there is written with an empty series.
                cursor = db.database.rawQuery("SELECT requests.id_request AS id_request, requests.status AS status, request_data.id_product AS id_product, request_data.id_urlico AS id_urlico, " +
                        "request_data.prod_rest AS prod_rest, series.id_series AS id_series " +
                        "FROM request_data " +
                        "LEFT JOIN series ON series.id_series = request_data.id_series " +
                        "LEFT JOIN requests ON requests.id_request = request_data.id_request " +
                        "WHERE requests.status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
                while (cursor.moveToNext()) {
                    if (notice) {
                        if (requestCount >= 10) continue;
                        else requestCount++;
                    }
                    // Same series rule as [DATA]: NULL or the all-zero GUID becomes empty.
                    String series_id = cursor.getString(cursor.getColumnIndex("id_series"));
                    if (series_id == null || "00000000-0000-0000-0000-000000000000".equals(series_id))
                        series_id = "";

                    // prod_rest is sent as stored, not rounded.
                    unloadAll.add(getCursorString(cursor, "id_request") + "|" + getCursorString(cursor, "id_product") + "|" + getCursorString(cursor, "id_urlico") + "|" + series_id + "|" + getCursorString(cursor, "prod_rest") + "|");
                }
                cursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.v("ExchangeHelper", "error [SELLSPEED]");
                Log.e("ExchangeHelper", new StringBuilder().append("ExchangeHelper error [SELLSPEED]: ").append(e.getMessage()).toString());
            }
        }
        unloadAll.add("");
        // [CUSTOM_PARAMS] carries parameter values of queued requests and decides which photo and
        // signature rows are held back.
        unloadAll.add("[CUSTOM_PARAMS]");
        unloadAll.add("ID_REPORT|ID_PARAM|VALUE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("request")) {
            // errors is cleared and refilled with the ids of photo and signature rows held back in
            // this run; markDocumentsSent reads it when stateFull is false. When requests are not
            // selected, errors keeps whatever an earlier run left in it.
            session.errors.clear();
            // custom_params supplies control_params, which marks a value as a SIGNATURE or PHOTO
            // file name.
            String queryText = "SELECT request_params.id_request_param AS id_request_param, request_params.id_param AS id_param, request_params.id_request AS id_request, " +
                    "request_params.value AS value, custom_params.control_params AS control_params " +
                    "FROM request_params " +
                        "LEFT JOIN custom_params ON custom_params.id_param=request_params.id_param " +
                    "WHERE request_params.id_request IN (SELECT requests.id_request FROM requests WHERE requests.status=?)";
            // With sendFiles, rows already flagged is_send=1 are also taken whatever their
            // request's status; the OR applies to the whole WHERE, not only to the IN clause.
            if (sendFiles)
                queryText += " OR request_params.is_send=1";
            cursor = db.database.rawQuery(queryText, new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            // The cursor is bound with the single status argument; the optional OR adds no
            // placeholder.
            while (cursor.moveToNext()) {
                String control = getCursorString(cursor, "control_params");
                // A photo or signature whose file is missing from fileFolder is dropped entirely:
                // it is neither sent nor recorded in errors.
                if (("SIGNATURE".equals(control) || "PHOTO".equals(control)) && !new File(fileFolder + getCursorString(cursor, "value")).exists()) {
                    continue;
                }
                // Without sendFiles, photo and signature rows whose file exists are not sent;
                // their ids go into errors wrapped in single quotes, and markDocumentsSent flags
                // those rows is_send=1, which a later run with sendFiles picks up through the OR
                // above.
                if (!sendFiles && ("SIGNATURE".equals(control) || "PHOTO".equals(control))) {
                    session.errors.add("'" + getCursorString(cursor, "id_request_param") + "'");
                } else {
                    // Every other value, and with sendFiles every existing file value, is sent as
                    // request, parameter and value.
                    unloadAll.add(joinColumns("|", cursor, "id_request", "id_param", "value"));
                }
            }
            cursor.close();
        }

        unloadAll.add("");
        // [GPS] carries unsent track points and the points that documents refer to.
        unloadAll.add("[GPS]");
        unloadAll.add("GPS_REP_ID|GPS_DATETIME|LONGITUDE|LATITUDE|ACCURACY|PROVIDER|LOCAL_DATETIME|");
        // The attached flag is set before the ATTACH; the finally below detaches the file and
        // clears the flag again, even if the query fails.
        app.setGpsDatabaseAttached(true);
        try {
            // The setting is stored as text; Boolean.valueOf gives true only for "true" in any
            // letter case, and the default "true" means full tracking.
            boolean full_tracking = Boolean.valueOf(DatabaseHelper.readParam(db, "prefFullTracking", "true", String.class));
            Log.v("ExchangeHelper", "fullTracking " + full_tracking);

            // AppUtils.saveDatabaseExternal() decides whether gps_data.db is taken from the
            // external databases/ folder or from beside the app's own database path;
            // [TASKS_STATUSES] repeats the same choice.
            String databaseFolder = AppUtils.saveDatabaseExternal() ? AppUtils.getFolderPath("databases/") : context.getDatabasePath("gps_data.db").getParent() + "/";
            // ATTACH makes the track tables visible on this connection as gps_db, so a single
            // query can join points to documents.
            db.database.execSQL("ATTACH DATABASE '" + databaseFolder + "gps_data.db' AS gps_db;");

            // reportId and request_status grow in step: each selected family adds one subquery
            // with a single '?' and one status argument, so the arguments line up with the
            // placeholders in order.
            List<String> reportId = new ArrayList<String>();
            ArrayList<String> request_status = new ArrayList<String>();

            // Each family contributes its queued documents' ids with their id_location, the key of
            // the GPS point recorded for that document.
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("request")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT requests.id_request AS id_request, requests.id_location AS id_location FROM requests WHERE requests.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("remains")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT remains.id_remain AS id_request, remains.id_location AS id_location FROM remains WHERE remains.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("photoreport")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT photoreports.id_report AS id_request, photoreports.id_location AS id_location FROM photoreports WHERE photoreports.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("writeoff")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT writeoff.id_record AS id_request, writeoff.id_location AS id_location FROM writeoff WHERE writeoff.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("refund")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT refunds.id_record AS id_request, refunds.id_location AS id_location FROM refunds WHERE refunds.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("passon_eqip")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT passon_equip.id_record AS id_request, passon_equip.id_location AS id_location FROM passon_equip WHERE passon_equip.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("inventory_eqip")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT inventory_equip.id_record AS id_request, inventory_equip.id_location AS id_location FROM inventory_equip WHERE inventory_equip.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("supply")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT supply.id_record AS id_request, supply.id_location AS id_location FROM supply WHERE supply.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("reg_form")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT reg_form.id_record AS id_request, reg_form.id_location AS id_location FROM reg_form WHERE reg_form.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("worksheet")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT worksheet.id_record AS id_request, worksheet.id_location AS id_location FROM worksheet WHERE worksheet.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("u_vehicle")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT vehicles_req.id_record AS id_request, vehicles_req.id_location AS id_location FROM vehicles_req WHERE vehicles_req.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("dt_sheet")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT dt_sheet.id_record AS id_request, dt_sheet.id_location AS id_location FROM dt_sheet WHERE dt_sheet.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("works")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT works_req.id_record AS id_request, works_req.id_location AS id_location FROM works_req WHERE works_req.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("remains_report")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT remains_report.id_remain AS id_request, remains_report.id_location AS id_location FROM remains_report WHERE remains_report.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("merchandising")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT merchandising.id_record AS id_request, merchandising.id_location AS id_location FROM merchandising WHERE merchandising.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("registry_encashment")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT registry_encashment.id_record AS id_request, registry_encashment.id_location AS id_location FROM registry_encashment WHERE registry_encashment.status=? ");
            }
            // The tasks subquery has no placeholder and so adds no argument; it is added whatever
            // the selectors say, taking task rows that are queued or tied to a document and not
            // yet sent.
            reportId.add("SELECT tasks_data.id_task AS id_request, tasks_data.id_location AS id_location FROM tasks_data WHERE (tasks_data.to_send=1 OR tasks_data.idDocument IS NOT NULL) AND tasks_data.is_send=0 ");
            if (reportId.size() == 0) {
                reportId.add("SELECT NULL AS id_request, NULL AS id_location");
            }
            // Selects every point not yet sent (is_send=0), plus any point that a selected
            // document refers to through id_location even if it was sent before. The LEFT JOIN
            // fills id_request when a point belongs to a document and leaves it NULL otherwise; a
            // point shared by two documents appears once per document.
            String coordinatesText = "SELECT gps_db.gps_data.id_gps, rg.id_request AS id_request, " +
                    "gps_db.gps_data.gps_datetime as gps_datetime, " +
                    "gps_db.gps_data.longitude as longitude, " +
                    "gps_db.gps_data.latitude as latitude, " +
                    "gps_db.gps_data.accuracy as accuracy, " +
                    "gps_db.gps_data.provider as provider, " +
                    "gps_db.gps_data.record_datetime as record_datetime " +
                    "FROM gps_db.gps_data " +
                    "LEFT JOIN (" + TextUtils.join(" UNION ", reportId.toArray()) + ") rg ON " +
                    "rg.id_location = gps_db.gps_data.id_gps " +
                    "WHERE (gps_db.gps_data.is_send=0 OR rg.id_request IS NOT NULL) ";
            // With full tracking off, only points tied to a document are sent, and free track
            // points stay behind.
            if (!full_tracking)
                coordinatesText += "AND rg.id_request IS NOT NULL";
            // The arguments are bound in the same order the subqueries were joined, one status per
            // '?'.
            cursor = db.database.rawQuery(coordinatesText, request_status.toArray(new String[request_status.size()]));
            while (cursor.moveToNext()) {
                // Seven values in column-line order; longitude and latitude are appended as Java
                // double text, e.g. 37.6173, and not rounded.
                unloadAll.add(
                        getCursorString(cursor, "id_request") + "|" +
                        getCursorString(cursor, "gps_datetime") + "|" +
                        cursor.getDouble(cursor.getColumnIndex("longitude")) + "|" +
                        cursor.getDouble(cursor.getColumnIndex("latitude")) + "|" +
                        getCursorString(cursor, "accuracy") + "|" +
                        getCursorString(cursor, "provider") + "|" +
                        getCursorString(cursor, "record_datetime") + "|"
                );
            }
            cursor.close();
        } finally {
            // DETACH runs in the finally so the GPS file is released on every path out of this
            // block.
            db.database.execSQL("DETACH DATABASE gps_db;");
            app.setGpsDatabaseAttached(false);
        }

        unloadAll.add("");
        // [PAYMENTS] carries unsent payments.
        unloadAll.add("[PAYMENTS]");
        unloadAll.add("id_payment|id_customer|id_address|payment|comment|payment_date|document_ids|");
        // Payments are picked by is_send <> 1, not by status; a NULL is_send does not match, since
        // NULL <> 1 is not true in SQL.
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("payment")) {
            cursor = db.database.query("payments", new String[]{"id_payment", "id_customer", "id_address", "payment", "comment", "payment_date", "idDocument"},
                    "is_send <> 1", null, null, null, null);
            while (cursor.moveToNext()) {
                String pay_date = getCursorString(cursor, "payment_date");
                // A date containing '-' is rewritten as dd.MM.yyyy; any other date is sent as
                // stored.
                if (pay_date.contains("-"))
                    pay_date = AppUtils.formatDate(AppUtils.parseDate(pay_date), "dd.MM.yyyy");

                // The amount is rounded to decimalCount and the comment made line-safe by
                // readHtmlText; document_ids comes from the idDocument column.
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_payment")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readDecimalValue(cursor, "payment", decimalCount)).append("|")
                                .append(readHtmlText(cursor, "comment", true)).append("|")
                                .append(pay_date).append("|")
                                .append(getCursorString(cursor, "idDocument")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        // [REMAINS] carries queued stock-count headers.
        unloadAll.add("[REMAINS]");
        unloadAll.add("ID_REMAIN|ID_CUSTOMER|ID_ADDRESS|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("remains")) {
            // Only remains in the queued status; rem_datetime is normalised by readTimeValue.
            cursor = db.database.query("remains", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(getCursorString(cursor, "id_remain") + "|" + getCursorString(cursor, "id_customer") + "|" + getCursorString(cursor, "id_address") + "|" + readTimeValue(cursor, "rem_datetime") + "|");
            }
            cursor.close();
        }
        unloadAll.add("");
        // [REMAINS DATA] carries the lines of those same headers.
        unloadAll.add("[REMAINS DATA]");
        unloadAll.add("ID_REMAIN|ID_PRODUCT|COUNT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("remains")) {
            // Lines are picked through a subquery on the header table, so they match [REMAINS]
            // exactly; counts are sent as stored, not rounded.
            cursor = db.database.rawQuery("SELECT * FROM remain_data WHERE remain_data.id_remain IN(SELECT remains.id_remain FROM remains WHERE remains.status=?)", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_remain", "id_product", "count"));
            }
            cursor.close();
        }
        unloadAll.add("");
        // [PHOTOREPORTS] carries queued photo report headers.
        unloadAll.add("[PHOTOREPORTS]");
        unloadAll.add("ID_REPORT|ID_CUSTOMER|ID_ADDRESS|DATETIME|ID_VISITPLAN|ID_TYPE|");
        // Rows are written only with sendFiles; without it the header and column line still appear
        // but hold no rows.
        if (sendFiles && (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("photoreport"))) {
            cursor = db.database.query("photoreports", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_report")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "pr_datetime")).append("|")
                                .append(getCursorString(cursor, "id_visitplan")).append("|")
                                .append(getCursorString(cursor, "id_type")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[PHOTOREPORTS DATA]");
        unloadAll.add("ID_REPORT|IMAGE|COMMENT|HASH|");
        // [PHOTOREPORTS DATA] carries the images of those reports, again only with sendFiles.
        if (sendFiles && (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("photoreport"))) {
            File photoFile;
            cursor = db.database.rawQuery("SELECT * FROM photoreport_data WHERE photoreport_data.id_report IN(SELECT photoreports.id_report FROM photoreports WHERE photoreports.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                // A row whose image file is missing from fileFolder is left out.
                photoFile = new File(fileFolder + getCursorString(cursor, "reportImage"));
                if (!photoFile.exists())
                    continue;
                // HASH holds AppUtils.getFileHash of the image file, computed here for every line
                // written.
                unloadAll.add(
                        getCursorString(cursor, "id_report") + "|" +
                                getCursorString(cursor, "reportImage") + "|" +
                                getCursorString(cursor, "reportComment") + "|" +
                                AppUtils.getFileHash(photoFile) + "|"
                );
            }
            cursor.close();
        }
        unloadAll.add("");
        // [WRITEOFF] carries queued write-off headers.
        unloadAll.add("[WRITEOFF]");
        unloadAll.add("ID_WRITEOFF|ID_CUSTOMER|ID_ADDRESS|DATETIME|PARAM_DATE|COMMENT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("writeoff")) {
            cursor = db.database.query("writeoff", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                // PARAM_DATE takes writeoff_datetime as stored, while DATETIME is normalised by
                // readTimeValue; the comment is made line-safe.
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|")
                                .append(getCursorString(cursor, "writeoff_datetime")).append("|")
                                .append(readHtmlText(cursor, "comment", true)).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        // [WRITEOFF DATA] carries the lines of the queued write-offs, counts as stored.
        unloadAll.add("[WRITEOFF DATA]");
        unloadAll.add("ID_WRITEOFF|ID_PRODUCT|COUNT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("writeoff")) {
            cursor = db.database.rawQuery("SELECT * FROM writeoff_data WHERE writeoff_data.id_record IN(SELECT writeoff.id_record FROM writeoff WHERE writeoff.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_product", "count"));
            }
            cursor.close();
        }
        unloadAll.add("");
        // [ENCASHMENT] carries queued cash collections; there is no separate lines section.
        unloadAll.add("[ENCASHMENT]");
        unloadAll.add("ID_ENCASHMENT|ID_CUSTOMER|ID_ADDRESS|DATETIME|SUM|COMMENT|ID_COLLECTOR|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("encashment")) {
            cursor = db.database.query("encashment", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                // SUM comes from the payment column, rounded to decimalCount, and ID_COLLECTOR
                // from id_collector.
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|")
                                .append(readDecimalValue(cursor, "payment", decimalCount)).append("|")
                                .append(readHtmlText(cursor, "comment", true)).append("|")
                                .append(getCursorString(cursor, "id_collector")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        // [PDZ_REQUESTS] carries queued requests with a limit, block flag, days, close date and
        // comment.
        unloadAll.add("[PDZ_REQUESTS]");
        unloadAll.add("ID_RECORD|ID_CUSTOMER|ID_ADDRESS|DATETIME|PDZ_REQUEST_LIMIT|PDZ_REQUEST_BLOCK|PDZ_REQUEST_DAYS|PDZ_CLOSE_DATE|PDZ_COMMENT_TA|");
        // The limit is rounded to a fixed scale of 2 whatever decimalCount says; the other fields
        // are sent as stored.
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("pdz_request")) {
            cursor = db.database.query("pdz_requests", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(
                                getCursorString(cursor, "id_record") + "|" +
                                getCursorString(cursor, "id_customer") + "|" +
                                getCursorString(cursor, "id_address") + "|" +
                                readTimeValue(cursor, "record_datetime") + "|" +
                                readDecimalValue(cursor, "pdz_request_limit", 2) + "|" +
                                getCursorString(cursor, "pdz_request_block") + "|" +
                                getCursorString(cursor, "pdz_request_days") + "|" +
                                getCursorString(cursor, "pdz_close_date") + "|" +
                                getCursorString(cursor, "pdz_comment_ta") + "|"
                );
            }
            cursor.close();
        }
        unloadAll.add("");
        // [REFUND] carries queued refund headers.
        unloadAll.add("[REFUND]");
        unloadAll.add("ID_REFUND|ID_CUSTOMER|ID_ADDRESS|TYPE|DATETIME|DOCUMENT_IDS|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("refund")) {
            cursor = db.database.query("refunds", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(getCursorString(cursor, "type")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|")
                                .append(getCursorString(cursor, "idDocument")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[REFUND DATA]");
        unloadAll.add("ID_REFUND|ID_PRODUCT|TYPE|COUNT|PHOTO|COMMENT|DATE|REFUND_TYPE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("refund")) {
            cursor = db.database.rawQuery("SELECT * FROM refunds_data WHERE refunds_data.id_record IN(SELECT refunds.id_record FROM refunds WHERE refunds.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                // A line date containing '-' is converted from "yyyy-MM-dd HH:mm" to dd.MM.yyyy;
                // others are sent as stored.
                String date = getCursorString(cursor, "record_datetime");
                if (date.contains("-")) {
                    date = AppUtils.convertDate(date, "yyyy-MM-dd HH:mm", "dd.MM.yyyy");
                }

                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_product")).append("|")
                                .append(getCursorString(cursor, "data_type")).append("|")
                                .append(getCursorString(cursor, "count")).append("|")
                                .append(getCursorString(cursor, "filename")).append("|")
                                .append(readHtmlText(cursor, "comment", true)).append("|")
                                .append(date).append("|")
                                .append(getCursorString(cursor, "r_type")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        // [PASSON EQUIP] carries queued equipment hand-over headers.
        unloadAll.add("[PASSON EQUIP]");
        unloadAll.add("ID_PASSON|ID_CUSTOMER|ID_ADDRESS|TYPE|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("passon_eqip")) {
            cursor = db.database.query("passon_equip", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(getCursorString(cursor, "type")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[PASSON EQUIP DATA]");
        // [PASSON EQUIP DATA] carries their lines: equipment id and price as stored.
        unloadAll.add("ID_PASSON|ID_EQUIPMENT|PRICE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("passon_eqip")) {
            cursor = db.database.rawQuery("SELECT * FROM passon_equip_data WHERE passon_equip_data.id_record IN(SELECT passon_equip.id_record FROM passon_equip WHERE passon_equip.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_equipment", "price"));
            }
            cursor.close();
        }
        unloadAll.add("");
        // [INVENTORY] carries queued equipment inventory headers with a line-safe comment.
        unloadAll.add("[INVENTORY]");
        unloadAll.add("ID_INVENTORY|ID_CUSTOMER|ID_ADDRESS|COMMENT|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("inventory_eqip")) {
            cursor = db.database.query("inventory_equip", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readHtmlText(cursor, "comment", true)).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        // [INVENTORY DATA] carries one value per record, equipment and parameter.
        unloadAll.add("[INVENTORY DATA]");
        unloadAll.add("ID_INVENTORY|ID_EQUIPMENT|ID_PARAM|VALUE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("inventory_eqip")) {
            cursor = db.database.rawQuery("SELECT * FROM inventory_equip_data WHERE inventory_equip_data.id_record IN(SELECT inventory_equip.id_record FROM inventory_equip WHERE inventory_equip.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_equipment", "id_param", "value"));
            }
            cursor.close();
        }
        unloadAll.add("");
        // [EDIT CUSTOMERS] carries queued customer edits.
        unloadAll.add("[EDIT CUSTOMERS]");
        unloadAll.add("ID_EDIT|ID_CUSTOMER|NAME|ACTION|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("cust_data")) {
            cursor = db.database.query("edited_customers", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                StringBuilder builder = new StringBuilder();
                builder.append(getCursorString(cursor, "id_record"));
                builder.append("|");
                builder.append(getCursorString(cursor, "id_customer"));
                builder.append("|");
                // record_action 1 marks a new customer; only then is the name sent, and every
                // other action sends an empty NAME field.
                boolean is_new_customer = cursor.getInt(cursor.getColumnIndex("record_action")) == 1;
                if (is_new_customer) {
                    builder.append(getCursorString(cursor, "name"));
                } else {
                    // Appending "" keeps the field position, so the '|' that follows still closes
                    // an empty field.
                    builder.append("");
                }
                builder.append("|");
                builder.append(getCursorString(cursor, "record_action"));
                builder.append("|");
                builder.append(readTimeValue(cursor, "record_datetime"));
                builder.append("|");
                unloadAll.add(builder.toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        // [EDIT CUSTOMERS DATA] carries the edited parameter values of the queued edits.
        unloadAll.add("[EDIT CUSTOMERS DATA]");
        unloadAll.add("ID_EDIT|ID_PARAM|VALUE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("cust_data")) {
            cursor = db.database.rawQuery("SELECT * FROM edited_customers_data WHERE edited_customers_data.id_record IN(SELECT edited_customers.id_record FROM edited_customers WHERE edited_customers.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_param", "value"));
            }
            cursor.close();
        }
        unloadAll.add("");
        // [MULTIPAYMENT] carries one line per queued multi-customer payment with its total.
        unloadAll.add("[MULTIPAYMENT]");
        unloadAll.add("ID_MULTIPAYMENT|SUM|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("multipayment")) {
            // SUM over the joined lines gives the document total and GROUP BY yields one row per
            // document; a document without lines gets a NULL total, which readDecimalValue writes
            // as zero, e.g. "0.00".
            cursor = db.database.rawQuery("SELECT multipayment.*, SUM(multipayment_data.payment) AS total_price FROM multipayment " +
                            "LEFT JOIN multipayment_data ON multipayment_data.id_record=multipayment.id_record WHERE multipayment.status=? " +
                            " group by multipayment.id_record",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|").append(readDecimalValue(cursor, "total_price", decimalCount)).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[MULTIPAYMENT DATA]");
        unloadAll.add("ID_MULTIPAYMENT|ID_CUSTOMER|PAYMENT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("multipayment")) {
            cursor = db.database.rawQuery("SELECT * FROM multipayment_data WHERE multipayment_data.id_record IN(SELECT multipayment.id_record FROM multipayment WHERE multipayment.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(readDecimalValue(cursor, "payment", decimalCount)).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        // [PRODUCT IMAGES] carries pictures taken for products.
        unloadAll.add("[PRODUCT IMAGES]");
        unloadAll.add("ID_PRODUCT|DATETIME|IMAGE|");
        // Gated by sendFiles alone, with no selector test: products_temp rows that have a record
        // id and is_send 0.
        if (sendFiles) {
            cursor = db.database.query("products_temp", new String[]{"id_record", "picture_name", "picture_datetime"},
                    "id_record IS NOT NULL AND is_send=?",
                    new String[]{"0"}, null, null, null);
            while (cursor.moveToNext()) {
                // A row whose picture file is missing from fileFolder is skipped.
                File photoFile = new File(fileFolder + getCursorString(cursor, "picture_name"));
                if (!photoFile.exists()) continue;
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(readTimeValue(cursor, "picture_datetime")).append("|")
                                .append(getCursorString(cursor, "picture_name")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        // [SERIAL SOLD] carries serial numbers sold on the queued requests.
        unloadAll.add("[SERIAL SOLD]");
        unloadAll.add("ID_REQUEST|ID_PRODUCT|ID_SERIAL|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("request")) {
            cursor = db.database.rawQuery("SELECT serial_sold_data.id_request AS id_request, serial_sold_data.id_product AS id_product, serial_sold_data.id_serial AS id_serial " +
                    "FROM serial_sold_data WHERE serial_sold_data.id_request IN (SELECT requests.id_request FROM requests WHERE requests.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_request", "id_product", "id_serial"));
            }
            cursor.close();
        }
        unloadAll.add("");
        // [SUPPLY] carries queued supply headers with their storage.
        unloadAll.add("[SUPPLY]");
        unloadAll.add("ID_SUPPLY|ID_CUSTOMER|ID_ADDRESS|DATETIME|ID_STORAGE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("supply")) {
            cursor = db.database.query("supply", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|")
                                .append(getCursorString(cursor, "id_storage")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        // [SUPPLY DATA] carries supply lines; the SUM column takes req_sum.
        unloadAll.add("[SUPPLY DATA]");
        unloadAll.add("ID_SUPPLY|ID_PRODUCT|COUNT|PRICE|SUM|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("supply")) {
            cursor = db.database.rawQuery("SELECT * FROM supply_data WHERE supply_data.id_record IN(SELECT supply.id_record FROM supply WHERE supply.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                // All five values are sent as stored, not rounded.
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_product", "count", "price", "req_sum"));
            }
            cursor.close();
        }
        unloadAll.add("");
        // [REGFORM] carries queued registration forms with their count.
        unloadAll.add("[REGFORM]");
        unloadAll.add("ID_REGFORM|ID_CUSTOMER|ID_ADDRESS|COUNT|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("reg_form")) {
            cursor = db.database.query("reg_form", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(
                        getCursorString(cursor, "id_record") + "|" +
                        getCursorString(cursor, "id_customer") + "|" +
                        getCursorString(cursor, "id_address") + "|" +
                        getCursorString(cursor, "count") + "|" +
                        readTimeValue(cursor, "record_datetime") + "|"
                );
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[REGFORM DATA]");
        unloadAll.add("ID_REGFORM|ID_PRODUCT|COUNT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("reg_form")) {
            cursor = db.database.rawQuery("SELECT * FROM reg_form_data WHERE reg_form_data.id_record IN(SELECT reg_form.id_record FROM reg_form WHERE reg_form.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_product", "count"));
            }
            cursor.close();
        }
        unloadAll.add("");
        // [SERIAL ACTIVATE] carries serial numbers activated on the queued forms, under the
        // reg_form selector.
        unloadAll.add("[SERIAL ACTIVATE]");
        unloadAll.add("ID_REGFORM|ID_PRODUCT|ID_SERIAL|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("reg_form")) {
            cursor = db.database.rawQuery("SELECT serial_active_data.id_record, serial_active_data.id_product, serial_active_data.id_serial " +
                    "FROM serial_active_data WHERE serial_active_data.id_record IN (" +
                    "SELECT reg_form.id_record FROM reg_form WHERE reg_form.status=?)", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_product", "id_serial"));
            }
            cursor.close();
        }
        unloadAll.add("");
        // [SUPPLY SERIALS] carries serial numbers received on the queued supplies.
        unloadAll.add("[SUPPLY SERIALS]");
        unloadAll.add("ID_SUPPLY|ID_PRODUCT|ID_SERIAL|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("supply")) {
            cursor = db.database.rawQuery("SELECT * FROM serial_supply_data WHERE serial_supply_data.id_record IN(SELECT supply.id_record FROM supply WHERE supply.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_product", "id_serial"));
            }
            cursor.close();
        }
        unloadAll.add("");
        // [TASKS] carries task data that is to be sent or tied to a document sent in this run.
        unloadAll.add("[TASKS]");
        unloadAll.add("ID_TASK|ID_DOCUMENT|DATE|COMMENT|ID_CUSTOMER|ID_ADDRESS|TO_DATE|SUBJECT|STATUS|TYPE|CUSTOMER_NAME|ADDRESS|FACT_DATETIME|ID_PARENT_TASK|USER_ID|ID_DELIVERY_ADDRESS|UPDATE_DATE|");
        // Gated by query_method, not send_results: tasks are written when the requested methods
        // include "full", "download_full" or "tasks".
        if (query_method.contains("full") || query_method.contains("download_full") || query_method.contains("tasks")) {
            // Same lock-step lists as in [GPS], but each subquery returns only id_request.
            List<String> reportId = new ArrayList<String>();
            List<String> request_status = new ArrayList<String>();

            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("request")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT requests.id_request AS id_request FROM requests WHERE requests.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("remains")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT remains.id_remain AS id_request FROM remains WHERE remains.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("photoreport")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT photoreports.id_report AS id_request FROM photoreports WHERE photoreports.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("writeoff")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT writeoff.id_record AS id_request FROM writeoff WHERE writeoff.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("refund")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT refunds.id_record AS id_request FROM refunds WHERE refunds.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("passon_eqip")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT passon_equip.id_record AS id_request FROM passon_equip WHERE passon_equip.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("inventory_eqip")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT inventory_equip.id_record AS id_request FROM inventory_equip WHERE inventory_equip.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("supply")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT supply.id_record AS id_request FROM supply WHERE supply.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("reg_form")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT reg_form.id_record AS id_request FROM reg_form WHERE reg_form.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("multipayment")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT multipayment.id_record AS id_request FROM multipayment WHERE multipayment.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("payment")) {
                // The payments subquery has no '?', so it adds no status argument and
                // request_status ends up one shorter than reportId.
                reportId.add("SELECT payments.id_payment AS id_request FROM payments WHERE payments.is_send <> 1");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("encashment")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT encashment.id_record AS id_request FROM encashment WHERE encashment.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("worksheet")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT worksheet.id_record AS id_request FROM worksheet WHERE worksheet.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("u_vehicle")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT vehicles_req.id_record AS id_request FROM vehicles_req WHERE vehicles_req.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("dt_sheet")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT dt_sheet.id_record AS id_request FROM dt_sheet WHERE dt_sheet.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("works")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT works_req.id_record AS id_request FROM works_req WHERE works_req.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("remains_report")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT remains_report.id_remain AS id_request FROM remains_report WHERE remains_report.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("merchandising")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT merchandising.id_record AS id_request FROM merchandising WHERE merchandising.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("registry_encashment")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT registry_encashment.id_record AS id_request FROM registry_encashment WHERE registry_encashment.status=? ");
            }
            if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("matching_expired_debt")) {
                request_status.add("(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)");
                reportId.add("SELECT matching_expired_debt.id_record AS id_request FROM matching_expired_debt WHERE matching_expired_debt.status=? ");
            }
            // A task row is sent when flagged to_send=1 or when its idDocument names a document
            // selected in this run; tasks.id_task NOTNULL drops rows whose task header is missing,
            // so the LEFT JOIN acts as an inner match.
            String selection = "SELECT tasks_data.id_task AS id_task, tasks_data.idDocument AS idDocument, tasks_data.date AS update_date, tasks_data.comment AS comment, tasks_data.status AS task_status, " +
                    "tasks.id_customer AS id_customer, tasks.id_address AS id_address, tasks.date AS date, tasks.end_date AS to_date, tasks.subject AS subject, " +
                    " tasks.task_type as task_type, tasks.fact_datetime as fact_datetime, tasks.name as name, tasks.address as address, tasks.id_employee as id_employee," +
                    " tasks.id_delivery_address as id_delivery_address, tasks.id_parent_task AS id_parent_task " +
                    "FROM tasks_data " +
                    "LEFT JOIN tasks ON tasks_data.id_task = tasks.id_task " +
                    "WHERE tasks.id_task NOTNULL AND (tasks_data.to_send=1 OR tasks_data.idDocument IN(";
            // The subqueries are chained with " UNION " into one IN list.
            selection += TextUtils.join(" UNION ", reportId.toArray());
            selection += "));";
            // The arguments are bound in the order the subqueries were added, one per '?'.
            cursor = db.database.rawQuery(selection, request_status.toArray(new String[request_status.size()]));
            while (cursor.moveToNext()) {
                // Seventeen values in column-line order. DATE comes from tasks.date and
                // UPDATE_DATE from tasks_data.date; the aliases in the query keep the two apart,
                // and USER_ID takes id_employee.
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_task")).append("|")
                                .append(getCursorString(cursor, "idDocument")).append("|")
                                .append(readTimeValue(cursor, "date")).append("|")
                                .append(readHtmlText(cursor, "comment", true)).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "to_date")).append("|")
                                .append(getCursorString(cursor, "subject")).append("|")
                                .append(getCursorString(cursor, "task_status")).append("|")
                                .append(getCursorString(cursor, "task_type")).append("|")
                                .append(getCursorString(cursor, "name")).append("|")
                                .append(getCursorString(cursor, "address")).append("|")
                                .append(readTimeValue(cursor, "fact_datetime")).append("|")
                                .append(getCursorString(cursor, "id_parent_task")).append("|")
                                .append(getCursorString(cursor, "id_employee")).append("|")
                                .append(getCursorString(cursor, "id_delivery_address")).append("|")
                                .append(readTimeValue(cursor, "update_date")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        // [WORKSHEET] carries queued work sheet headers with their type.
        unloadAll.add("[WORKSHEET]");
        unloadAll.add("ID_WORKSHEET|ID_CUSTOMER|ID_ADDRESS|DATETIME|ID_TYPE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("worksheet")) {
            cursor = db.database.query("worksheet", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|")
                                .append(getCursorString(cursor, "id_type")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        // [WORKSHEET_DATA] carries work sheet values, with the same photo and signature rules as
        // [CUSTOM_PARAMS].
        unloadAll.add("[WORKSHEET_DATA]");
        unloadAll.add("ID_WORKSHEET|ID_PARAM|VALUE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("worksheet")) {
            // pending is reset and refilled like errors, but holds worksheet_data ids
            // (id_record_data); markDocumentsSent reads it for the work sheet partial mode.
            session.pending.clear();
            String sql = "SELECT worksheet_data.id_record_data AS id_record_data, worksheet_data.id_record AS id_record, worksheet_data.id_param AS id_param, " +
                    "worksheet_data.value AS value, worksheet_params.control_params AS control_params FROM worksheet_data " +
                    "LEFT JOIN worksheet_params ON worksheet_params.id_param=worksheet_data.id_param " +
                    "WHERE worksheet_data.id_record IN (SELECT worksheet.id_record FROM worksheet WHERE worksheet.status=?)";
            // With sendFiles, rows already flagged is_send=1 are added whatever their sheet's
            // status.
            if (sendFiles)
                sql += " OR worksheet_data.is_send=1";
            cursor = db.database.rawQuery(sql, new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                String controlParams = getCursorString(cursor, "control_params");
                // A photo or signature whose file is missing is neither sent nor recorded.
                if (("SIGNATURE".equals(controlParams) || "PHOTO".equals(controlParams)) && !new File(fileFolder + getCursorString(cursor, "value")).exists()) {
                    continue;
                }
                // Without sendFiles an existing photo or signature is held back and its quoted id
                // recorded in pending.
                if (!sendFiles && ("SIGNATURE".equals(controlParams) || "PHOTO".equals(controlParams))) {
                    session.pending.add("'" + getCursorString(cursor, "id_record_data") + "'");
                } else {
                    unloadAll.add(joinColumns("|", cursor, "id_record", "id_param", "value"));
                }
            }
            cursor.close();
        }
        // Before [STATUSES_DATA] is read, each status row with status=1 whose time is at or before
        // now and which has no status=0 row with the same guid gets a status=0 copy queued with
        // to_send=1, so expired statuses close in this payload. The next run finds that status=0
        // row and adds no second copy. The current time from AppUtils.formatDateTime is placed in
        // the SQL text and compared against time as stored.
        db.database.execSQL("INSERT INTO statuses_data (id_status,date,status,to_send,is_send,id_customer,guid) SELECT id_status, time AS date, 0 AS status, 1 AS to_send, " +
                "0 AS is_send, id_customer, guid FROM statuses_data WHERE time<='" + AppUtils.formatDateTime(Calendar.getInstance()) + "' AND status=1 AND (SELECT t.guid FROM statuses_data t " +
                "WHERE t.guid=statuses_data.guid AND status=0) ISNULL");

        unloadAll.add("");
        // [STATUSES_DATA] carries every queued status row, whatever the selectors say.
        unloadAll.add("[STATUSES_DATA]");
        unloadAll.add("ID_STATUS|DATETIME|STATUS|ID_CUSTOMER|GUID|");
        // to_send=1 picks both received statuses and the closing copies inserted just above;
        // markDocumentsSent later sets them is_send=1, to_send=0.
        cursor = db.database.query("statuses_data", new String[]{"*"}, "to_send=1", null, null, null, null);
        while (cursor.moveToNext()) {
            unloadAll.add(new StringBuilder()
                            .append(getCursorString(cursor, "id_status")).append("|")
                            .append(readTimeValue(cursor, "date")).append("|")
                            .append(getCursorString(cursor, "status")).append("|")
                            .append(getCursorString(cursor, "id_customer")).append("|")
                            .append(getCursorString(cursor, "guid")).append("|").toString());
        }
        cursor.close();

        unloadAll.add("");
        // [VEHICLEREQ] carries queued vehicle request headers with a line-safe comment.
        unloadAll.add("[VEHICLEREQ]");
        unloadAll.add("ID_VEHICLEREQ|ID_CUSTOMER|ID_ADDRESS|DATETIME|COMMENT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("u_vehicle")) {
            cursor = db.database.query("vehicles_req", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|")
                                .append(readHtmlText(cursor, "comment", true)).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        // [VEHICLEREQ_DATA] carries their lines; TIME is sent as stored and DATETIME normalised.
        unloadAll.add("[VEHICLEREQ_DATA]");
        unloadAll.add("ID_VEHICLEREQ|ID_TYPE|ID_VIEW|COUNT|TIME|DATETIME|COMMENT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("u_vehicle")) {
            cursor = db.database.rawQuery("SELECT * FROM vehicles_req_data WHERE vehicles_req_data.id_record IN(SELECT vehicles_req.id_record FROM vehicles_req WHERE vehicles_req.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_type")).append("|")
                                .append(getCursorString(cursor, "id_view")).append("|")
                                .append(getCursorString(cursor, "count")).append("|")
                                .append(getCursorString(cursor, "time")).append("|")
                                .append(readTimeValue(cursor, "date")).append("|")
                                .append(readHtmlText(cursor, "comment", true)).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        // [DTSHEET] carries queued time sheet headers.
        unloadAll.add("[DTSHEET]");
        unloadAll.add("ID_DTSHEET|ID_CUSTOMER|ID_ADDRESS|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("dt_sheet")) {
            cursor = db.database.query("dt_sheet", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        // [DTSHEET_DATA] carries time sheet lines per employee.
        unloadAll.add("[DTSHEET_DATA]");
        unloadAll.add("ID_DTSHEET|ID_EMPLOYEE|TIME|BEGIN_DATE|END_DATE|ID_CALCULATION|ID_SHIFT|ID_CUSTOMER|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("dt_sheet")) {
            cursor = db.database.rawQuery("SELECT * FROM dt_sheet_data WHERE dt_sheet_data.id_record IN(SELECT dt_sheet.id_record FROM dt_sheet WHERE dt_sheet.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                // ID_CALCULATION is taken from the id_calc column; begin and end dates are
                // normalised by readTimeValue.
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_employee")).append("|")
                                .append(getCursorString(cursor, "time")).append("|")
                                .append(readTimeValue(cursor, "begin_date")).append("|")
                                .append(readTimeValue(cursor, "end_date")).append("|")
                                .append(getCursorString(cursor, "id_calc")).append("|")
                                .append(getCursorString(cursor, "id_shift")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        // [WORKS_REQ] carries queued work request headers.
        unloadAll.add("[WORKS_REQ]");
        unloadAll.add("ID_WORK_REQ|ID_CUSTOMER|ID_ADDRESS|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("works")) {
            cursor = db.database.query("works_req", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[WORKS_REQ_DATA]");
        unloadAll.add("ID_WORK_REQ|ID_WORK|COUNT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("works")) {
            cursor = db.database.rawQuery("SELECT * FROM works_req_data WHERE works_req_data.id_record IN(SELECT works_req.id_record FROM works_req WHERE works_req.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                // ID_WORK is taken from the id_view column; counts are sent as stored.
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_view", "count"));
            }
            cursor.close();
        }
        unloadAll.add("");
        // [DELETED_DOCUMENTS] reports documents deleted on the device.
        unloadAll.add("[DELETED_DOCUMENTS]");
        unloadAll.add("ID_DOCUMENT|TYPE|");
        // Always written, with no selector test; markDocumentsSent empties documents_deleted
        // afterwards.
        cursor = db.database.query("documents_deleted", new String[]{"*"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            unloadAll.add(joinColumns("|", cursor, "id_record", "document_type"));
        }
        cursor.close();

        unloadAll.add("");
        // [REMAINS_REPORT] carries queued stock reports, keyed by id_remain.
        unloadAll.add("[REMAINS_REPORT]");
        unloadAll.add("ID_RECORD|ID_CUSTOMER|ID_ADDRESS|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("remains_report")) {
            cursor = db.database.query("remains_report", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(
                        getCursorString(cursor, "id_remain") + "|" +
                        getCursorString(cursor, "id_customer") + "|" +
                        getCursorString(cursor, "id_address") + "|" +
                        readTimeValue(cursor, "rem_datetime") + "|"
                );
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[REMAINS_REPORT_DATA]");
        unloadAll.add("ID_RECORD|ID_PRODUCT|COUNT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("remains_report")) {
            // Report lines come from remain_data, the same lines table [REMAINS DATA] uses,
            // filtered by remains_report ids.
            cursor = db.database.rawQuery("SELECT * FROM remain_data WHERE remain_data.id_remain IN(SELECT remains_report.id_remain FROM remains_report WHERE remains_report.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_remain", "id_product", "count"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[REMAINS_PARAMS]");
        unloadAll.add("ID_RECORD|ID_PARAM|VALUE|");
        // There is no photo check here: all parameters of queued reports are sent, plus rows
        // already flagged is_send=1 when sendFiles is set.
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("remains_report")) {
            String sql = "SELECT remains_params_data.id_record_data AS id_record_data, remains_params_data.id_record AS id_record, remains_params_data.id_param AS id_param, " +
                    "remains_params_data.value AS value FROM remains_params_data WHERE remains_params_data.id_record IN (SELECT remains_report.id_remain FROM remains_report WHERE remains_report.status=?)";
            if (sendFiles)
                sql += " OR remains_params_data.is_send=1";
            cursor = db.database.rawQuery(sql, new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_param", "value"));
            }
            cursor.close();
        }
        unloadAll.add("");
        // [MERCHANDISING] carries queued merchandising headers with their contract.
        unloadAll.add("[MERCHANDISING]");
        unloadAll.add("ID_RECORD|ID_CUSTOMER|ID_ADDRESS|DATETIME|ID_CONTRACT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("merchandising")) {
            cursor = db.database.query("merchandising", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|")
                                .append(getCursorString(cursor, "id_contract")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[MERCHANDISING_DATA]");
        unloadAll.add("ID_RECORD|ID_PRODUCT|COUNT_PLAN|COUNT_FACT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("merchandising")) {
            cursor = db.database.rawQuery("SELECT * FROM merchandising_data WHERE merchandising_data.id_record IN(SELECT merchandising.id_record FROM merchandising WHERE merchandising.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                // COUNT_PLAN and COUNT_FACT come from count_first and count_second.
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_product", "count_first", "count_second"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[MERCHANDISING_PHOTO]");
        unloadAll.add("ID_RECORD|IMAGE|TYPE|");
        // With sendFiles, photos of queued merchandising records and any photo still at is_send=0
        // are listed; the file's presence is not checked here.
        if (sendFiles && (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("merchandising"))) {
            cursor = db.database.rawQuery("SELECT * FROM merchandising_photo WHERE merchandising_photo.id_record IN(SELECT merchandising.id_record FROM merchandising WHERE merchandising.status=?)" +
                    " OR merchandising_photo.is_send=0", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "image", "type"));
            }
            cursor.close();
        }
        unloadAll.add("");
        // [WRITEOFF_PARAMS] carries write-off parameter values, plus is_send=1 rows when sendFiles
        // is set.
        unloadAll.add("[WRITEOFF_PARAMS]");
        unloadAll.add("ID_RECORD|ID_PARAM|VALUE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("writeoff")) {
            String sql = "SELECT writeoff_params_data.id_record_data AS id_record_data, writeoff_params_data.id_record AS id_record, writeoff_params_data.id_param AS id_param, " +
                    "writeoff_params_data.value AS value FROM writeoff_params_data WHERE writeoff_params_data.id_record IN (SELECT writeoff.id_record FROM writeoff WHERE writeoff.status=?)";
            if (sendFiles)
                sql += " OR writeoff_params_data.is_send=1";
            cursor = db.database.rawQuery(sql, new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_param", "value"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[REGISTRY_ENCASHMENT]");
        // [REGISTRY_ENCASHMENT] carries queued collection registries.
        unloadAll.add("ID_RECORD|TYPE|TOTALS|DATETIME|BEGIN_DATE|END_DATE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("registry_encashment")) {
            cursor = db.database.query("registry_encashment", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                // TOTALS comes from the count column rounded to decimalCount; the three dates are
                // normalised by readTimeValue.
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "type")).append("|")
                                .append(readDecimalValue(cursor, "count", decimalCount)).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|")
                                .append(readTimeValue(cursor, "begin_date")).append("|")
                                .append(readTimeValue(cursor, "end_date")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[REGISTRY_ENCASHMENT_DATA]");
        unloadAll.add("ID_RECORD|ID_DOCUMENT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("registry_encashment")) {
            cursor = db.database.rawQuery("SELECT * FROM registry_encashment_data WHERE registry_encashment_data.id_record IN(SELECT registry_encashment.id_record FROM registry_encashment WHERE registry_encashment.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                // ID_DOCUMENT comes from the idDocument column of each registry line.
                unloadAll.add(joinColumns("|", cursor, "id_record", "idDocument"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[REGISTRY_ENCASHMENT_PHOTO]");
        unloadAll.add("ID_RECORD|IMAGE|");
        // With sendFiles, photos of queued registries and any photo still at is_send=0 are listed,
        // without checking the file.
        if (sendFiles && (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("registry_encashment"))) {
            cursor = db.database.rawQuery("SELECT * FROM registry_encashment_photo WHERE registry_encashment_photo.id_record IN(SELECT registry_encashment.id_record FROM registry_encashment WHERE registry_encashment.status=?)" +
                    " OR registry_encashment_photo.is_send=0", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "image"));
            }
            cursor.close();
        }
        unloadAll.add("");
        // [DELIVERY_ADDRESS_EDIT] carries delivery addresses with is_send=0, under the cust_data
        // selector.
        unloadAll.add("[DELIVERY_ADDRESS_EDIT]");
        unloadAll.add("ID_ADDRESS|NAME|ADDRESS|SECTOR|ID_CLIENT|POSITION|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("cust_data")) {
            cursor = db.database.query("delivery_address_data", new String[]{"*"}, "is_send=0", null, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_address", "name", "address", "sector", "id_customer", "position"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[TASKS_PARAMS]");
        unloadAll.add("ID_TASK|ID_PARAM|VALUE|");
        // [TASKS_PARAMS] carries task parameter values with is_send=0; markDocumentsSent sets
        // every row to is_send=1 when the download selector includes tasks.
        if (send_results.contains("full") || send_results.contains("download_full") || send_results.contains("tasks")) {
            cursor = db.database.query("tasks_params_data", new String[]{"*"}, "is_send=0", null, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_task", "id_param", "value"));
            }
            cursor.close();
        }

        unloadAll.add("");
        // [EQUIPMENT_DATA] carries queued equipment records.
        unloadAll.add("[EQUIPMENT_DATA]");
        unloadAll.add("ID_RECORD|ID_CUSTOMER|ID_ADDRESS|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("equipment_data")) {
            cursor = db.database.query("equipment_data", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[EQUIPMENT_PARAMS]");
        unloadAll.add("ID_RECORD|ID_EQUIPMENT|ID_PARAM|VALUE|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("equipment_data")) {
            cursor = db.database.rawQuery("SELECT equipment_data_data.id_record_data AS id_record_data, equipment_data_data.id_record AS id_record, " +
                    "equipment_data_data.id_equipment AS id_equipment, equipment_data_data.id_param AS id_param, " +
                    "equipment_data_data.value AS value " +
                    "FROM equipment_data_data " +
                    "WHERE equipment_data_data.id_record IN (SELECT equipment_data.id_record FROM equipment_data WHERE equipment_data.status=?)", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_equipment", "id_param", "value"));
            }
            cursor.close();
        }

        unloadAll.add("");
        // [GROUP_PRODUCTS] carries queued product group records with a deadline and a line-safe
        // description.
        unloadAll.add("[GROUP_PRODUCTS]");
        unloadAll.add("ID_RECORD|ID_CUSTOMER|ID_ADDRESS|DATETIME|DATETIME_DEADLINE|TASK_DESCR|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("product_groups_data")) {
            cursor = db.database.query("groups_data", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(getCursorString(cursor, "id_address")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|")
                                .append(readTimeValue(cursor, "end_date")).append("|")
                                .append(readHtmlText(cursor, "comment", true)).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[GROUP_PRODUCTS_DATA]");
        unloadAll.add("ID_RECORD|ID_GROUP|COUNT|PIECE|COMMENT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("product_groups_data")) {
            cursor = db.database.rawQuery("SELECT * FROM groups_data_data WHERE groups_data_data.id_record IN(SELECT groups_data.id_record FROM groups_data WHERE groups_data.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                // The group comment is sent raw through joinColumns, without the '|' replacement
                // that readHtmlText applies elsewhere.
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_group",
                        "count", "piece", "comment"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[GROUP_PRODUCTS_COMPETITORS]");
        unloadAll.add("ID_RECORD|ID_GROUP|ID_COMPETITOR|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("product_groups_data")) {
            cursor = db.database.rawQuery("SELECT * FROM group_competitors WHERE group_competitors.id_record IN(SELECT groups_data.id_record FROM groups_data WHERE groups_data.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                // ID_COMPETITOR is taken from the id_customer column of group_competitors.
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_group", "id_customer"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[GROUP_PRODUCTS_EXIST]");
        unloadAll.add("ID_RECORD|ID_GROUP|ID_PRODUCT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("product_groups_data")) {
            cursor = db.database.rawQuery("SELECT * FROM group_products WHERE group_products.id_record IN(SELECT groups_data.id_record FROM groups_data WHERE groups_data.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_group", "id_product"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[GROUP_PRODUCTS_SHIP]");
        unloadAll.add("ID_RECORD|ID_GROUP|ID_PRODUCT|COUNT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("product_groups_data")) {
            cursor = db.database.rawQuery("SELECT * FROM group_products_count WHERE group_products_count.id_record IN(SELECT groups_data.id_record FROM groups_data WHERE groups_data.status=?)",
                    new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_group", "id_product", "count"));
            }
            cursor.close();
        }

        unloadAll.add("");
        // [TASKS_STATUSES] carries every recorded task status change, whatever the selectors say.
        unloadAll.add("[TASKS_STATUSES]");
        unloadAll.add("ID_TASK|OLD_STATUS|NEW_STATUS|GPS_DATETIME|LONGITUDE|LATITUDE|ACCURACY|PROVIDER|LOCAL_DATETIME|CHANGE_DATETIME|");
        // Same attach guard as in [GPS]: the flag is set before ATTACH and cleared in the finally
        // after DETACH.
        app.setGpsDatabaseAttached(true);
        try {
            // The same folder choice as in [GPS], repeated because the earlier attachment was
            // released.
            String databaseFolder = AppUtils.saveDatabaseExternal() ? AppUtils.getFolderPath("databases/") : context.getDatabasePath("gps_data.db").getParent() + "/";
            db.database.execSQL("ATTACH DATABASE '" + databaseFolder + "gps_data.db' AS gps_db;");
            // Each status change is joined to its GPS point through id_location; a change without
            // a matching point is still sent, with blank text fields for the location.
            cursor = db.database.rawQuery("SELECT tasks_statuses.id_record AS id_record, tasks_statuses.id_location AS id_location, tasks_statuses.old_status AS old_status, " +
                    "tasks_statuses.new_status AS new_status, tasks_statuses.fact_datetime AS fact_datetime, " +
                    "gps_db.gps_data.gps_datetime AS gps_datetime, " +
                    "gps_db.gps_data.longitude AS longitude, " +
                    "gps_db.gps_data.latitude AS latitude, " +
                    "gps_db.gps_data.accuracy AS accuracy, " +
                    "gps_db.gps_data.provider AS provider, " +
                    "gps_db.gps_data.record_datetime AS record_datetime " +
                    "FROM tasks_statuses LEFT JOIN gps_db.gps_data ON " +
                    "gps_db.gps_data.id_gps = tasks_statuses.id_location", null);
            while (cursor.moveToNext()) {
                unloadAll.add(
                        getCursorString(cursor, "id_record") + "|" +
                        getCursorString(cursor, "old_status") + "|" +
                        getCursorString(cursor, "new_status") + "|" +
                        getCursorString(cursor, "gps_datetime") + "|" +
                        cursor.getDouble(cursor.getColumnIndex("longitude")) + "|" +
                        cursor.getDouble(cursor.getColumnIndex("latitude")) + "|" +
                        getCursorString(cursor, "accuracy") + "|" +
                        getCursorString(cursor, "provider") + "|" +
                        getCursorString(cursor, "record_datetime") + "|" +
                        getCursorString(cursor, "fact_datetime") + "|"
                );
            }
            cursor.close();
        } finally {
            // Always detached, so the connection is left as it was found.
            db.database.execSQL("DETACH DATABASE gps_db;");
            app.setGpsDatabaseAttached(false);
        }

        unloadAll.add("");
        // [RECEIPT_PAYMENT] carries queued receipt and payment documents.
        unloadAll.add("[RECEIPT_PAYMENT]");
        unloadAll.add("ID_RECORD|TYPE|DATETIME|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("receiptpayment")) {
            cursor = db.database.query("receiptpayment", new String[]{"*"}, "status=?", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"}, null, null, null);
            while (cursor.moveToNext()) {
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(getCursorString(cursor, "type")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|").toString());
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[RECEIPT_PAYMENT_DATA]");
        unloadAll.add("ID_RECORD|ID_PARAM|VALUE|");
        // Their values are taken through a subquery on the queued headers.
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("receiptpayment")) {
            cursor = db.database.rawQuery("SELECT receiptpayment_data.* FROM receiptpayment_data WHERE receiptpayment_data.id_record IN " +
                    "(SELECT receiptpayment.id_record FROM receiptpayment WHERE receiptpayment.status=?)", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                unloadAll.add(joinColumns("|", cursor, "id_record", "id_param", "value"));
            }
            cursor.close();
        }
        unloadAll.add("");
        unloadAll.add("[MATCHING_EXPIRED_DEBT]");
        unloadAll.add("ID_RECORD|DATETIME|ID_CLIENT|SUM|DATE|PAYMENT_DATE|PAYMENT|COMMENT|");
        if (send_results.contains("full") || send_results.contains("unload_full") || send_results.contains("matching_expired_debt")) {
            // Each line is joined to expired_debt on customer and date to pick up the debt sum and
            // date. A line without a matching debt row gets NULLs there, and readDecimalValue
            // writes 0 for the sum; several debt rows with the same customer and date repeat the
            // line once per debt row.
            cursor = db.database.rawQuery("SELECT matching_expired_debt_data.id_record AS id_record, matching_expired_debt_data.id_customer AS id_customer, " +
                    "matching_expired_debt.record_datetime AS record_datetime, expired_debt.req_sum AS req_sum, " +
                    "expired_debt.date AS date, matching_expired_debt_data.payment_date AS payment_date, " +
                    "matching_expired_debt_data.payment AS payment, matching_expired_debt_data.comment AS comment, " +
                    "matching_expired_debt.status AS status " +
                    "FROM matching_expired_debt_data " +
                    "LEFT JOIN expired_debt ON expired_debt.id_customer=matching_expired_debt_data.id_customer " +
                    "AND matching_expired_debt_data.date=expired_debt.date " +
                    "LEFT JOIN matching_expired_debt ON matching_expired_debt.id_record=matching_expired_debt_data.id_record " +
                    "WHERE matching_expired_debt.status=? ", new String[]{"(\u041d\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443)"});
            while (cursor.moveToNext()) {
                // Eight values: sums rounded to decimalCount, the three dates normalised, and the
                // comment made line-safe.
                unloadAll.add(new StringBuilder()
                                .append(getCursorString(cursor, "id_record")).append("|")
                                .append(readTimeValue(cursor, "record_datetime")).append("|")
                                .append(getCursorString(cursor, "id_customer")).append("|")
                                .append(readDecimalValue(cursor, "req_sum", decimalCount)).append("|")
                                .append(readTimeValue(cursor, "date")).append("|")
                                .append(readTimeValue(cursor, "payment_date")).append("|")
                                .append(readDecimalValue(cursor, "payment", decimalCount)).append("|")
                                .append(readHtmlText(cursor, "comment", true)).append("|").toString());
            }
            cursor.close();
        }
        // Apart from the statuses_data insert and the session lists, this method changes no stored
        // data; marking documents as sent is left to markDocumentsSent.
        return unloadAll;
    }

    /**
     * Returns every (id_param, value) pair of list listId as CustomParam objects in query order,
     * or an empty list when the list is unknown or the query fails. Like loadCustomParam it opens
     * its own connection under the DatabaseHelper class lock and closes it in the finally.
     */
    public static List loadCustomParams(Context context, String listId) {
        List<CustomParam> customParams = new ArrayList<CustomParam>();
        BaseDatabase database = new DatabaseHelper(context);
        // The class lock makes this wait while other code holding the same lock uses the database.
        synchronized (DatabaseHelper.class) {
            try {
                database.openDefault();
                Cursor cursor = database.database.query("custom_params_list",
                        new String[]{"id_param", "value"},
                        "_id=?", new String[]{listId},
                        null, null, null);
                while (cursor.moveToNext()) {
                    // Columns are read by position, in the order id_param then value given in the
                    // query.
                    customParams.add(new CustomParam(cursor.getString(0), cursor.getString(1)));
                }
                cursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                database.close();
            }
        }
        return customParams;
    }

    /**
     * Отметить в БД документы согласно выбранным настройкам.
     * @param context
     * @param db база данных
     * @param docTypes типы выгружаемых документов
     * @param downloadTypes типы загружаемых данных
     * @param stateFull разрешает удаление файлов и отметку строк и фото документов
     */
    public static void markDocumentsSent(Context context, DatabaseHelper db, List<String> docTypes,
                                         List<String> downloadTypes, boolean stateFull) {
        // Only retries is read on every call; errors and pending are read
        // only when stateFull is false.
        SessionState actions = ((AClientApp) context.getApplicationContext()).getSessionState();
        // prefDeleteFiles, off by default, decides whether sent photo files are deleted.
        SharedPreferences sp = AppPreferences.from(context);
        boolean deleteFiles = sp.getBoolean("prefDeleteFiles", false);

        // A partial run (stateFull false) never deletes photos, since some were held back and not
        // sent.
        if (!stateFull) {
            deleteFiles = false;
        }

        // registriesToSend holds one status argument per '?' and registriesQueryUnion the matching
        // subqueries, in the same order; the payments subquery has no '?', so the argument list
        // can be one shorter.
        List<String> registriesToSend = new ArrayList<>();
        List<String> registriesQueryUnion = new ArrayList<>();

        // These subqueries add "OR to_send=1" to the status test, so documents queued through
        // to_send also count as sent; multipayment and encashment test status only.
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("request")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT requests.id_request AS id_request FROM requests WHERE requests.status=? OR requests.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("remains")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT remains.id_remain AS id_request FROM remains WHERE remains.status=? OR remains.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("photoreport")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT photoreports.id_report AS id_request FROM photoreports WHERE photoreports.status=? OR photoreports.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("writeoff")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT writeoff.id_record AS id_request FROM writeoff WHERE writeoff.status=? OR writeoff.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("refund")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT refunds.id_record AS id_request FROM refunds WHERE refunds.status=? OR refunds.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("passon_eqip")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT passon_equip.id_record AS id_request FROM passon_equip WHERE passon_equip.status=? OR passon_equip.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("inventory_eqip")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT inventory_equip.id_record AS id_request FROM inventory_equip WHERE inventory_equip.status=? OR inventory_equip.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("supply")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT supply.id_record AS id_request FROM supply WHERE supply.status=? OR supply.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("reg_form")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT reg_form.id_record AS id_request FROM reg_form WHERE reg_form.status=? OR reg_form.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("multipayment")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT multipayment.id_record AS id_request FROM multipayment WHERE multipayment.status=?");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("payment")) {
            registriesQueryUnion.add("SELECT payments.id_payment AS id_request FROM payments WHERE payments.is_send <> 1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("encashment")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT encashment.id_record AS id_request FROM encashment WHERE encashment.status=?");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("worksheet")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT worksheet.id_record AS id_request FROM worksheet WHERE worksheet.status=? OR worksheet.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("u_vehicle")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT vehicles_req.id_record AS id_request FROM vehicles_req WHERE vehicles_req.status=? OR vehicles_req.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("dt_sheet")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT dt_sheet.id_record AS id_request FROM dt_sheet WHERE dt_sheet.status=? OR dt_sheet.to_send=1");
        }

        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("works")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT works_req.id_record AS id_request FROM works_req WHERE works_req.status=? OR works_req.to_send=1");
        }

        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("remains_report")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT remains_report.id_remain AS id_request FROM remains_report WHERE remains_report.status=? OR remains_report.to_send=1");
        }

        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("merchandising")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT merchandising.id_record AS id_request FROM merchandising WHERE merchandising.status=? OR merchandising.to_send=1");
        }

        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("registry_encashment")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT registry_encashment.id_record AS id_request FROM registry_encashment WHERE registry_encashment.status=? OR registry_encashment.to_send=1");
        }

        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("equipment_data")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT equipment_data.id_record AS id_request FROM equipment_data WHERE equipment_data.status=? OR equipment_data.to_send=1");
        }

        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("product_groups_data")) {
            registriesToSend.add("(На отправку)");
            registriesQueryUnion.add("SELECT groups_data.id_record AS id_request FROM groups_data WHERE groups_data.status=? OR groups_data.to_send=1");
        }

        // помечаем ИД переданных заказов
        if (registriesQueryUnion.size() > 0) {
            // The arguments array is built only when at least one subquery exists, in the same
            // order as the subqueries.
            String[] args = new String[registriesToSend.size()];
            args = registriesToSend.toArray(args);

            // Task data rows whose idDocument belongs to a document sent here become is_send=1,
            // to_send=0 and status 1, except tasks listed in ignore_send_documents as 'tasks'.
            ContentValues cv = new ContentValues();
            cv.put("is_send", 1);
            cv.put("to_send", 0);
            cv.put("status", 1); // выполнено

            db.database.update("tasks_data", cv, "idDocument IN(" + TextUtils.join(" UNION ", registriesQueryUnion.toArray()) + ") AND id_task NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type='tasks')", args);
        }

        // Удаляем переданные статусы
        db.database.delete("tasks_statuses", null, null);

        // cv moves queued documents to the status "(Отправлен)", while cvTmp sets to_send=2 on
        // documents that were pending through to_send=1. Both are reused for every family below,
        // each time with rows listed in ignore_send_documents for that family left untouched.
        ContentValues cv = new ContentValues();
        cv.put("status", "(Отправлен)");
        ContentValues cvTmp = new ContentValues();
        cvTmp.put("to_send", 2);

        // Files are resolved against AppUtils.getDataDir("param_files/").
        String filesDir = AppUtils.getDataDir("param_files/");

        // Requests: delete file companions, mark parameter rows, then mark the headers.
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("request")) {
            // request params files
            Cursor files = db.database.rawQuery("SELECT request_params.value, custom_params.control_params FROM request_params " +
                            "LEFT JOIN custom_params on custom_params.id_param = request_params.id_param " +
                            "LEFT JOIN requests on requests.id_request = request_params.id_request " +
                            "WHERE custom_params.control_params IN(?,?) AND (requests.status=? OR to_send=1)",
                    new String[]{"SIGNATURE", "PHOTO", "(На отправку)"});
            // Column indexes are read once outside the loop, since every row has the same layout.
            int valueIdx = files.getColumnIndex("value");
            int controlIdx = files.getColumnIndex("control_params");
            String photoFileName;
            File fileWorker;
            String control;
            while (files.moveToNext()) {
                photoFileName = files.getString(valueIdx);
                control = files.getString(controlIdx);
                // An empty file name skips the row; a NULL name reaches length() and throws.
                if (photoFileName.length() == 0) continue;
                // A signature's ".high" companion is deleted after every send, whatever
                // deleteFiles says, while the signature file itself is kept; photos are deleted
                // only when deleteFiles is on.
                if ("SIGNATURE".equals(control)) {
                    // high quality signature file
                    fileWorker = new File(filesDir + photoFileName + ".high");
                    if (fileWorker.exists()) fileWorker.delete();
                } else if (deleteFiles) {
                    // photo file
                    fileWorker = new File(filesDir + photoFileName);
                    if (fileWorker.exists()) fileWorker.delete();
                }
            }
            files.close();

            // Full run: all parameter rows of sent requests, plus rows already flagged is_send=1
            // by an earlier partial run, become is_send=2.
            if(stateFull) {
                // Отметка о передаче данных строк
                ContentValues cv2 = new ContentValues();
                cv2.put("is_send", 2);
                db.database.update("request_params", cv2,
                        "id_request IN(SELECT requests.id_request FROM requests WHERE (requests.status=? OR to_send=1)) OR is_send=1",
                        new String[]{"(На отправку)"});
            }
            else {
                // On a partial exchange, the rows in errors get is_send=1 and the other
                // rows of the sent requests get 2. The ids are written into the SQL text rather
                // than bound as arguments.
                String idstr = AppUtils.joinIds(actions.errors);
                // Отметка о передаче данных строк
                ContentValues cv2 = new ContentValues();
                cv2.put("is_send", 2);
                // Partial run: parameter rows of sent requests not listed in errors become
                // is_send=2. The ids in errors were wrapped in quotes by buildExchangeData and are
                // joined by AppUtils.joinIds into the SQL text.
                db.database.update("request_params", cv2,
                        "id_request IN(SELECT requests.id_request FROM requests WHERE (requests.status=? OR to_send=1)) AND id_request_param NOT IN(" + idstr + ")",
                        new String[]{"(На отправку)"});
                cv2.clear();
                cv2.put("is_send", 1);
                // The held-back photo and signature rows become is_send=1, which buildExchangeData
                // takes again when a later run has sendFiles.
                db.database.update("request_params", cv2,
                        "id_request_param IN(" + idstr + ")",
                        null);
            }

            // Отметка о передаче заказов
            db.database.update("requests", cv, "status=? AND id_request NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)", new String[]{ "(На отправку)", "request" });
            // Тех. состояния скидываем
            db.database.update("requests", cvTmp, "to_send=? AND id_request NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)", new String[]{ "1", "request" });
        }

        // Stock counts are marked sent, then those pending through to_send get to_send=2, both
        // skipping ignored ids.
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("remains")) {
            // Отметка о передаче остатков
            db.database.update("remains", cv, "status=? AND id_remain NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "remains" });
            // Same ignore rule with document type 'remains'.
            db.database.update("remains", cvTmp, "to_send=? AND id_remain NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "remains" });
        }

        // Photo reports are marked only on a full run; on a partial run they keep the queued
        // status for the next one.
        if (stateFull && (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("photoreport"))) {
            // Отметка о передаче фотоотчетов
            db.database.update("photoreports", cv,
                    "status=? AND id_report NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "photoreport" });
            // Photo reports pending through to_send=1 get to_send=2 under the same condition.
            db.database.update("photoreports", cvTmp, "to_send=? AND id_report NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "photoreport" });
        }

        // Write-offs: status then to_send, both skipping ignored ids.
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("writeoff")) {
            // Отметка о передаче списаний
            db.database.update("writeoff", cv,
                    "status=? AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "writeoff" });
            db.database.update("writeoff", cvTmp, "to_send=? AND id_record NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "writeoff" });
        }

        // Encashments get only the status change; they have no to_send pass.
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("encashment")) {
            // Отметка о передаче инкассации
            db.database.update("encashment", cv,
                    "status=? AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "encashment" });
        }

        // pdz requests
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("pdz_request")) {

            // PDZ requests also get only the status change.
            db.database.update("pdz_requests", cv,
                    "status=? AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "pdz_request" });
        }

        // Refunds: status then to_send.
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("refund")) {
            // Отметка о передаче расходных ордеров
            db.database.update("refunds", cv,
                    "status=? AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "refund" });
            db.database.update("refunds", cvTmp, "to_send=? AND id_record NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "refund" });
        }

        // Equipment hand-overs: status then to_send.
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("passon_eqip")) {
            // Отметка о передаче оформления выдачи
            db.database.update("passon_equip", cv,
                    "status=? AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "passon_eqip" });
            db.database.update("passon_equip", cvTmp, "to_send=? AND id_record NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "passon_eqip" });
        }

        // Equipment inventories: status then to_send.
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("inventory_eqip")) {
            // Отметка о передаче оформления возврата
            db.database.update("inventory_equip", cv,
                    "status=? AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "inventory_eqip" });
            db.database.update("inventory_equip", cvTmp, "to_send=? AND id_record NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "inventory_eqip" });
        }

        // Customer edits: status then to_send, with document type 'cust_data'.
        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("cust_data")) { // редактирование данных клиентов
            db.database.update("edited_customers", cv,
                    "status=? AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "cust_data" });
            db.database.update("edited_customers", cvTmp, "to_send=? AND id_record NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "cust_data" });
            // prefDeleteNewCustomers, off by default, also removes new-customer edits.
            if(sp.getBoolean("prefDeleteNewCustomers", false)) {
                // This runs after the status update and tests only record_action=1 and the ignore
                // list, so it removes new-customer edits in any status, earlier sent ones
                // included.
                db.database.delete("edited_customers", "record_action=1 AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)", new String[]{"cust_data"});
            }
        }

        // Multi-customer payments get only the status change.
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("multipayment")) {
            db.database.update("multipayment", cv,
                    "status=?" +
                            " AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "multipayment" });
        }

        // Supplies: status then to_send.
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("supply")) {

            db.database.update("supply",
                    cv,
                    "status=? AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "supply" });
            db.database.update("supply", cvTmp, "to_send=? AND id_record NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "supply" });
        }


        // Registration forms: status then to_send.
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("reg_form")) {

            db.database.update("reg_form", cv, "status=? AND id_record NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "reg_form" });
            db.database.update("reg_form", cvTmp,"to_send=? AND id_record NOT IN(" +
                    "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "reg_form" });
        }

        // Vehicle requests: status then to_send, with document type 'u_vehicle'.
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("u_vehicle")) {

            db.database.update("vehicles_req", cv, "status=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "u_vehicle" });
            db.database.update("vehicles_req", cvTmp,"to_send=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "u_vehicle" });
        }
        // Time sheets: status then to_send.
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("dt_sheet")) {

            db.database.update("dt_sheet", cv, "status=?" +
                            " AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "dt_sheet" });
            db.database.update("dt_sheet", cvTmp, "to_send=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "dt_sheet" });
        }
        // Work requests: status then to_send, with document type 'works'.
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("works")) {
            db.database.update("works_req", cv, "status=?" +
                            " AND id_record NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "works" });
            db.database.update("works_req", cvTmp, "to_send=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "works" });
        }
        // Work sheets follow the same three steps as requests: file companions, value rows,
        // headers.
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("worksheet")) {
            // worksheet data files
            Cursor files = db.database.rawQuery("SELECT worksheet_data.value, worksheet_params.control_params FROM worksheet_data " +
                            "LEFT JOIN worksheet_params ON worksheet_params.id_param = worksheet_data.id_param " +
                            "LEFT JOIN worksheet ON worksheet.id_record = worksheet_data.id_record " +
                            "WHERE worksheet_params.control_params IN(?,?) AND (worksheet.status=? OR worksheet.to_send=1)",
                    new String[]{"SIGNATURE", "PHOTO", "(На отправку)"});
            // Indexes are read once, as in the request block.
            int valueIdx = files.getColumnIndex("value");
            int controlIdx = files.getColumnIndex("control_params");
            String photoFileName;
            File fileWorker;
            String control;
            while (files.moveToNext()) {
                photoFileName = files.getString(valueIdx);
                control = files.getString(controlIdx);
                // An empty file name skips the row; a NULL name would throw on length().
                if (photoFileName.length() == 0) continue;
                // The signature's ".high" file always goes; the photo only when deleteFiles is on.
                if ("SIGNATURE".equals(control)) {
                    // high quality signature file
                    fileWorker = new File(filesDir + photoFileName + ".high");
                    if (fileWorker.exists()) fileWorker.delete();
                } else if (deleteFiles) {
                    // photo file
                    fileWorker = new File(filesDir + photoFileName);
                    if (fileWorker.exists()) fileWorker.delete();
                }
            }
            files.close();

            // Full run: all values of sent sheets, plus rows left at is_send=1 earlier, become
            // is_send=2.
            if(stateFull) {
                // Отметка о передаче данных строк
                ContentValues cv2 = new ContentValues();
                cv2.put("is_send", 2);
                db.database.update("worksheet_data", cv2,
                        "id_record IN(SELECT worksheet.id_record FROM worksheet WHERE (worksheet.status=? OR worksheet.to_send=1)) OR is_send=1",
                        new String[]{"(На отправку)"});
            }
            else {
                // On a partial exchange, the rows in pending get is_send=1 and the other
                // rows of the sent worksheets get 2. The ids are placed into the SQL text.
                String idstr = AppUtils.joinIds(actions.pending);
                // Отметка о передаче данных строк
                ContentValues cv2 = new ContentValues();
                cv2.put("is_send", 2);
                // Partial run: values not listed in pending become is_send=2, with the quoted ids
                // from buildExchangeData placed in the SQL text.
                db.database.update("worksheet_data", cv2,
                        "id_record IN(SELECT worksheet.id_record FROM worksheet WHERE (worksheet.status=? OR worksheet.to_send=1)) AND id_record_data NOT IN(" + idstr + ")",
                        new String[]{"(На отправку)"});
                cv2.clear();
                cv2.put("is_send", 1);
                // The held-back work sheet photos and signatures become is_send=1 for a later run
                // with files.
                db.database.update("worksheet_data", cv2,
                        "id_record_data IN(" + idstr + ")",
                        null);
            }
            // Отметка о передаче нарядов
            db.database.update("worksheet", cv, "status=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "worksheet" });
            // Work sheets pending through to_send=1 get to_send=2.
            db.database.update("worksheet", cvTmp, "to_send=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "worksheet" });
        }

        // Stock reports: status then to_send, keyed by id_remain.
        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("remains_report")) {
            // Отметка о передаче остатков
            db.database.update("remains_report", cv, "status=? AND id_remain NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "remains_report" });
            db.database.update("remains_report", cvTmp, "to_send=? AND id_remain NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "remains_report" });
        }

        //merchandising
        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("merchandising")) {

            // Full run only: photos of sent merchandising records and every photo still at
            // is_send=0 become is_send=1, the same rows that buildExchangeData's
            // [MERCHANDISING_PHOTO] lists.
            if(stateFull) {
                // merchandising photos
                ContentValues cv2 = new ContentValues();
                cv2.put("is_send", 1);
                db.database.update("merchandising_photo", cv2,
                        "id_record IN(SELECT merchandising.id_record FROM merchandising WHERE (merchandising.status=? OR merchandising.to_send=1)) OR is_send=0",
                        new String[]{"(На отправку)"});
            }

            // The headers are marked whatever stateFull is.
            db.database.update("merchandising", cv, "status=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "merchandising" });
            db.database.update("merchandising", cvTmp, "to_send=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "merchandising" });
        }

        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("registry_encashment")) {

            // Full run only: registry photos get is_send=1 on the same terms as merchandising
            // photos.
            if(stateFull) {
                // registry encashment photos
                ContentValues cv2 = new ContentValues();
                cv2.put("is_send", 1);
                db.database.update("registry_encashment_photo", cv2,
                        "id_record IN(SELECT registry_encashment.id_record FROM registry_encashment WHERE (registry_encashment.status=? OR registry_encashment.to_send=1)) OR is_send=0",
                        new String[]{"(На отправку)"});
            }
            // Registries: status then to_send.
            db.database.update("registry_encashment", cv, "status=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "registry_encashment" });
            db.database.update("registry_encashment", cvTmp, "to_send=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "registry_encashment" });
        }
        // Equipment records: status then to_send.
        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("equipment_data")) {
            db.database.update("equipment_data", cv, "status=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "equipment_data" });
            db.database.update("equipment_data", cvTmp, "to_send=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "equipment_data" });
        }

        // Product group records: status then to_send, with document type 'product_groups_data'.
        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("product_groups_data")) {
            db.database.update("groups_data", cv, "status=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "product_groups_data" });
            db.database.update("groups_data", cvTmp, "to_send=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "product_groups_data" });
        }

        // Receipt and payment documents: status then to_send.
        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("receiptpayment")) {
            db.database.update("receiptpayment", cv, "status=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "receiptpayment" });
            db.database.update("receiptpayment", cvTmp, "to_send=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "receiptpayment" });
        }

        // Expired-debt matchings: status then to_send.
        if(docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("matching_expired_debt")) {
            db.database.update("matching_expired_debt", cv, "status=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "(На отправку)", "matching_expired_debt" });
            db.database.update("matching_expired_debt", cvTmp, "to_send=? AND id_record NOT IN(" +
                            "SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "1", "matching_expired_debt" });
        }


        // Payments are flagged with is_send=1 instead of a status, matching how buildExchangeData
        // selects them.
        if (docTypes.contains("full") || docTypes.contains("unload_full") || docTypes.contains("payment")) {
            // cv still holds the sent status and must be cleared, or payments would also get a
            // status column set.
            cv.clear();
            cv.put("is_send", 1);
            db.database.update("payments", cv,
                    "is_send<>1 AND id_payment NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type=?)",
                    new String[]{ "payment" });
        }

        // Full run only: unsent product pictures are marked and the upload queue is trimmed.
        if (stateFull) {
            // Отметка о передаче новых товаров
            cv.clear();
            cv.put("is_send", 1);
            // Products that buildExchangeData listed in [PRODUCT IMAGES] are now flagged as sent.
            db.database.update("products_temp", cv, "id_record IS NOT NULL AND is_send=?", new String[]{"0"});

            // Entries with flag 0 are taken from pictures_to_upload; their picture_name holds the
            // full path that collectFilesToUpload stored.
            Cursor c = db.database.query("pictures_to_upload",
                    new String[]{"picture_name"},
                    "flag=?",
                    new String[]{"0"}, null, null, null
            );
            String pictureName;
            File picFile;
            while (c.moveToNext()) {
                pictureName = c.getString(c.getColumnIndex("picture_name"));
                picFile = new File(pictureName);
                // The file is deleted only with deleteFiles and only if it exists.
                if (deleteFiles && picFile.exists()) picFile.delete();
                // The queue entry is removed in every case, so it is not listed again.
                db.database.delete("pictures_to_upload", "picture_name=?", new String[]{pictureName});
            }
            c.close();
        }

        // Download side: only when the download selector includes tasks.
        if(downloadTypes.contains("full") || downloadTypes.contains("download_full") || downloadTypes.contains("tasks")) {
            // Фиксируем факт загрузки заданий
            cv.clear();
            cv.put("is_send", 1);
            cv.put("to_send", 0);
            // Task rows flagged to_send=1 that are not tied to a document (idDocument NULL) are
            // marked sent; those tied to a document were handled above.
            db.database.update("tasks_data", cv,
                    "to_send=1 AND is_send=0 AND idDocument ISNULL AND id_task NOT IN(SELECT _id FROM ignore_send_documents WHERE document_type='tasks')",
                    null);
            cv.clear();
            cv.put("is_send", 1);
            // Every task parameter row becomes is_send=1, with no filter.
            db.database.update("tasks_params_data", cv, null, null);
        }

        // Фиксируем все сохраненные статусы документов ТД
        cv.clear();
        // statuses_data rows queued for [STATUSES_DATA] are marked sent whatever the selectors
        // say, matching how that section reads them.
        cv.put("is_send", 1);
        cv.put("to_send", 0);
        db.database.update("statuses_data", cv, "to_send=1 AND is_send=0", null);

        // retries is the row count that exchangeData's updateTableRows calls summed up; it is
        // stored only when positive, so a run with no updates keeps the earlier stored count.
        int statusCount = actions.retries;
        if(statusCount > 0) {
            DatabaseHelper.writeParam(db, "updateStatusCount", statusCount, Integer.class);
        }
        // Deleted-document records are dropped after every call, since [DELETED_DOCUMENTS] sends
        // them unconditionally.
        db.database.delete("documents_deleted", null, null);
    }

	/**
	 * Copies tableFields of every source row into target, with no per-column handler.
	 */
	private static void copyTable(BaseDatabase source, BaseDatabase target, String tableName, String[] tableFields) {
		copyTableFiltered(source, target, tableName, tableFields, null);
	}
	
	/**
	 * Inserts every row of tableName from source into target, copying only the listed fields that
	 * the source table has, inside one target transaction. Rows are inserted, never matched or
	 * updated, so a target that still holds rows gets more; clearSyncTables empties the tables of
	 * the same sections beforehand.
	 */
	private static void copyTableFiltered(BaseDatabase source, BaseDatabase target, String tableName, String[] tableFields, CursorRowHandler rowHandler) {
		// A table absent from the source is skipped with a log line, so a source that carries only
		// some tables still works.
		if (source.tableExists(tableName)) {
			Log.v("ExchangeHelper", "Copy " + tableName + " started...");
			target.beginTransaction();
			try {
				// The source is read with "*", so columns are found by name and listed fields
				// missing in the source are skipped.
				Cursor cursor = source.database.query(tableName, new String[] {"*"}, null, null, null, null, null);
				ContentValues contentValues = new ContentValues();
				while (cursor.moveToNext()) {
					contentValues.clear();
					// The order of tableFields does not matter; each name is looked up in the
					// cursor.
					for (String fieldName : tableFields) {
						int columnIndex = cursor.getColumnIndex(fieldName);
						if (columnIndex != -1) {
							// The handler may store the value itself; otherwise copy it by column type
							if ((rowHandler == null) || (!rowHandler.handleColumn(fieldName, cursor, columnIndex, contentValues))) {
								// The source column's type picks the put: REAL goes through
								// getFloat, INTEGER through getInt, and anything else, NULL
								// included, through getString. getFloat drops double precision,
								// and getInt keeps only the low 32 bits, e.g. 4294967297 becomes
								// 1.
								switch (cursor.getType(columnIndex)) {
								case Cursor.FIELD_TYPE_FLOAT:
									contentValues.put(fieldName, cursor.getFloat(columnIndex));
									break;
								case Cursor.FIELD_TYPE_INTEGER:
									contentValues.put(fieldName, cursor.getInt(columnIndex));
									break;
								default:
									contentValues.put(fieldName, cursor.getString(columnIndex));
									break;
								}
							}
						}
					}
					// insert returns -1 instead of throwing when a row violates a constraint, so
					// such a row is dropped without stopping the copy.
					target.database.insert(tableName, null, contentValues);
				}
				cursor.close();
				target.commitTransaction();
			} finally {
				// The finally always ends the transaction and logs, also after an exception.
				target.endTransaction();
				Log.v("ExchangeHelper", "Copy " + tableName + " finished.");
			}
		} else {
			Log.v("ExchangeHelper", StringHelper.concat(tableName, " does not exist").toString());
		}
	}
	
	/**
	 * Empties the local reference tables for each named section before exchangeData refills them;
	 * "full" and "download_full" pick every section. Beyond the sections, it always clears
	 * ignore_send_documents and the requests, with their lines, that carry the source marker
	 * exchangeData writes when copying requests_list.
	 */
	public static void clearSyncTables(DatabaseHelper database, List<String> objectNames) {
		// The demo flag widens two sections: with it, messages and all tasks are wiped too.
		boolean demoVersion = DatabaseHelper.readParam(database,
				"isdemo", false, Boolean.class);
		
		// Customer data and everything hanging off customers: addresses, debts, parameters,
		// contracts and similar tables.
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("customers")) {
			database.database.delete("customers", null, null);
			database.database.delete("address", null, null);
			database.database.delete("urlico", null, null);
			database.database.delete("debt", null, null);
			database.database.delete("debt_unpaid", null, null);
			database.database.delete("customers_params", null, null);
			database.database.delete("customers_params_data", null, null);
			database.database.delete("cash_collectors", null, null);
			database.database.delete("client_contracts", null, null);
			database.database.delete("client_categories", null, null);
			database.database.delete("delivery_address", null, null);
			database.database.delete("delivery_address_data", null, null);
			database.database.delete("other_documents", null, null);
			database.database.delete("competitors", null, null);
			database.database.delete("firms", null, null);
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("products")) {
			// Product data, including discounts, matrices, serial numbers and attributes.
			database.database.delete("categories", null, null);
			database.database.delete("products", null, null);
			database.database.delete("discounts", null, null);
			database.database.delete("sellspeed", null, null);
			database.database.delete("matrix", null, null);
			database.database.delete("matrix_data", null, null);
			database.database.delete("serial_numbers", null, null);
			database.database.delete("serial_new_data", null, null);
			database.database.delete("discounts_product", null, null);
			database.database.delete("discounts_product_data", null, null);
			database.database.delete("similar_product", null, null);
			database.database.delete("base_product", null, null);
			database.database.delete("contracts", null, null);
			database.database.delete("contracts_product", null, null);
			database.database.delete("attributes", null, null);
			database.database.delete("product_attributes", null, null);
			database.database.delete("nomen_units", null, null);
			database.database.delete("product_groups", null, null);
			database.database.delete("product_types", null, null);
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("prices")) {
			// Price types and all per-product and per-customer price tables.
			database.database.delete("price_type", null , null);
			database.database.delete("product_pt", null, null);
			database.database.delete("product_pt_customer", null, null);
			database.database.delete("price_on_customer", null, null);
			database.database.delete("product_pt_category", null, null);
			database.database.delete("customer_discounts", null, null);
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("d_remains")) {
			// Series and storage tables for the remains section.
			database.database.delete("series", null, null);
			database.database.delete("storage", null, null);
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("visitplan")) {
			database.database.delete("visitplan", null, null);
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("messages")) {
			// Messages are deleted only in demo mode; otherwise received ones are added to the
			// kept ones by exchangeData.
			if (demoVersion) {
				database.database.delete("messages", null, null);
			}
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("settings")) {
			database.database.delete("custom_params", null, null);
			database.database.delete("refund_type", null, null);
			database.database.delete("unit_type", null, null);
			database.database.delete("worksheet_params", null, null);
			database.database.delete("worksheet_types", null, null);
			database.database.delete("document_tabs", null, null);
			database.database.delete("remains_params", null, null);
			database.database.delete("writeoff_params", null, null);
			database.database.delete("custom_params_list", null, null);
			database.database.delete("photoreport_types", null, null);
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("equipment")) {
			database.database.delete("equipment", null, null);
			database.database.delete("customers_equipment", null, null);
			database.database.delete("equipment_params", null, null);
			database.database.delete("equipment_data_params", null, null);
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("tasks")) {
			// Task parameter definitions are always replaced; task rows themselves only partly.
			database.database.delete("tasks_params", null, null);
			
			// In demo mode every task, its data and its parameter values are removed.
			if (demoVersion) {
				database.database.delete("tasks", null, null);
				database.database.delete("tasks_data", null, null);
				database.database.delete("tasks_params_data", null, null);
			} else {
				// Outside demo mode only tasks with flag=1 go. Parameter values and data are
				// deleted first because their deletes find task ids through the tasks table;
				// deleting tasks first would leave those subqueries nothing to match.
				database.database.delete("tasks_params_data", "id_task IN (SELECT tasks.id_task FROM tasks WHERE tasks.flag=1)", null);
				database.database.delete("tasks_data", "id_task IN (SELECT tasks.id_task FROM tasks WHERE tasks.flag=1)", null);
				database.database.delete("tasks", "flag=1", null);
			}
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("statuses")) {
			database.database.delete("statuses", null, null);
			database.database.delete("statuses_place", null, null);
			database.database.delete("work_types", null, null);
			database.database.delete("work_clients", null, null);
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("vehicle")) {
			database.database.delete("vehicle_types", null, null);
			database.database.delete("vehicle_views", null, null);
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("employees")) {
			database.database.delete("employees", null, null);
			database.database.delete("client_employees", null, null);
			database.database.delete("calculation_types", null, null);
			database.database.delete("shift_types", null, null);
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("reports")) {
			database.database.delete("sales_plan", null, null);
			database.database.delete("sales_history", null, null);
			database.database.delete("expired_debt", null, null);
			
			// Realization history older than prefRealizationTime + 1 days is trimmed. Example: the
			// default 30 gives a cutoff 31 days before today.
			int d = DatabaseHelper.readParam(database,
					"prefRealizationTime", 30, Integer.class);
			
			// The cutoff is today minus (d + 1) days, formatted by AppUtils.formatDate and
			// compared against the stored date as text.
			Calendar c = Calendar.getInstance(); c.add(Calendar.DAY_OF_MONTH, -(d + 1));
			String date = AppUtils.formatDate(c);
			
			// Lines go first because they are found through realization ids that the next
			// statement deletes.
			database.database.delete("realization_data", "id_record IN (SELECT realization._id FROM realization WHERE realization.date<?)",
					new String[] {date});
			database.database.delete("realization", "date<?", new String[] {date});
		}
		
		// The ignore list is always cleared; exchangeData copies a new one from the source.
		database.database.delete("ignore_send_documents", null, null);
		
		// Lines of imported requests go first for the same reason as the tasks: the subquery needs
		// the requests still present.
		database.database.delete("request_data", "id_request IN (SELECT requests.id_request FROM requests WHERE requests.source=?)",
				new String[] {"1C"});
		database.database.delete("requests", "source=?", new String[] {"1C"});
		
		// The demo flag is cleared, so only the first exchange after demo data takes the demo
		// branches.
		if (demoVersion) {
			DatabaseHelper.writeParam(database, "isdemo", 0, Integer.class);
		}
	}

	/**
	 * Copies data from sourceDbHelper into targetDbHelper section by section, and returns false as
	 * soon as markerState, which must be a FlagReader, reports active; it returns true after the
	 * last step. dataSections picks the reference groups, while requests_list, requests_data,
	 * ignore_send_documents and the feedback tables at the end always run. Each table is its own
	 * transaction, so a cancel leaves the tables done before it committed. reduceData keeps only 2
	 * customers and 10 products.
	 */
	public static boolean exchangeData(
			Context context,
			DatabaseHelper sourceDbHelper,
			DatabaseHelper targetDbHelper,
			List<String> dataSections,
			boolean reduceData,
			MarkerInterface markerState
	) {

		// retries starts at 0 here and collects the updateTableRows counts; markDocumentsSent
		// stores it.
		SessionState sessionState = ((AClientApp) context.getApplicationContext()).getSessionState();
		sessionState.retries = 0;
		// fullUpdate stands for "full" or "download_full", the selectors that pick every group.
		boolean fullUpdate = dataSections.contains("full") || dataSections.contains("download_full");

		// ------------------------------------------------------------------
		// settings
		if (fullUpdate || dataSections.contains("settings")) {
			// Settings are applied only when the source has a settings table; the cancel checks
			// and table copies below run either way.
			boolean settingsNeeded = sourceDbHelper.tableExists("settings");

			Log.v("ExchangeHelper", "SETTINGS_TABLE " + settingsNeeded);
			if (settingsNeeded) {
				Log.v("ExchangeHelper", "Processing settings started...");
				final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
				// A snapshot of the current preferences, used below to learn each key's stored
				// type.
				final Map<String, ?> defaultValues = preferences.getAll();
				final SharedPreferences.Editor editor = preferences.edit();

				final Cursor cursorSettings = sourceDbHelper.database.query(
						"settings",
						new String[]{"skey", "svalue"},
						null, null, null, null, null);

				boolean gpsChanged = false;
				// gpsChanged collects whether any tracking setting really changed, so at most one
				// broadcast follows.
				while (cursorSettings.moveToNext()) {
					final String sKey = cursorSettings.getString(0);
					// Keys listed in DocumentLabels.preferenceKeys are written as parameters into
					// the target database; a few of them also update the running GPSTracker or the
					// session timeout at once.
					if (DocumentLabels.preferenceKeys.contains(sKey)) {
						// Each parameter is written in its own small transaction on the target.
						targetDbHelper.beginTransaction();
						try {
							String sValue = cursorSettings.getString(1);
							DatabaseHelper.writeParam(targetDbHelper, sKey, sValue, String.class);
							targetDbHelper.commitTransaction();
						} finally {
							targetDbHelper.endTransaction();
						}
						// These three keys hold whole numbers; the value is parsed as long.
						if ("prefGpsMinTimeMillis".equals(sKey) || "prefGpsMinDistanceMeters".equals(sKey) || "prefExchangeSessionTime".equals(sKey)) {
							long value = -1;
							// A value that is not a number leaves -1, which changes nothing beyond
							// the stored parameter.
							try {
								value = Long.parseLong(cursorSettings.getString(1));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							// GPS values are applied only when they differ from what the tracker
							// holds, and only then is gpsChanged raised; the session timeout is
							// set every time.
							if (value > -1) {
								if ("prefGpsMinTimeMillis".equals(sKey) && GPSTracker.getMinTimeMillis() != value) {
									GPSTracker.setMinTimeMillis(value);
									gpsChanged = true;
								}
								if ("prefGpsMinDistanceMeters".equals(sKey) && GPSTracker.getMinDistanceMeters() != value) {
									GPSTracker.setMinDistanceMeters(value);
									gpsChanged = true;
								}
								// The session timeout is set even when unchanged, and does not
								// raise gpsChanged.
								if ("prefExchangeSessionTime".equals(sKey)) {
									AClientApp.setSessionTimeout(value);
								}
							}
						} else if ("prefGpsWorkTimes".equals(sKey)) {
							// Work times are compared as text; a change is applied and raises
							// gpsChanged.
							String value = cursorSettings.getString(1);
							if (!value.equals(GPSTracker.getWorkTimes())) {
								GPSTracker.setWorkTimes(value);
								gpsChanged = true;
							}
						} else if ("prefGpsRecordType".equals(sKey)) {
							// A new record type is applied but does not raise gpsChanged, so on
							// its own it causes no broadcast.
							String value = cursorSettings.getString(1);
							if (!value.equals(GPSTracker.getRecordType())) {
								GPSTracker.setRecordType(value);
							}
						}
					} else {
						// Expected value type of a known preference, e.g. "int", "float", "bool".
						String type = (String) AppPreferences.DEFAULTS.get(sKey);
						// Keys unknown to AppPreferences.DEFAULTS are ignored.
						if (type != null) {

							String sValue = cursorSettings.getString(1);

							Crashlytics.log("SETTING CONVERT: " + sKey + " " + type + " " + sValue);

							// The value is first test-parsed against the declared type; on failure
							// the key is logged and skipped with continue, so one bad setting does
							// not stop the rest. Boolean.valueOf never throws, so a "bool" setting
							// always passes.
							try {
								if (type.contains("int")) {
									Integer.valueOf(sValue);
								} else if (type.equals("float")) {
									Float.valueOf(sValue);
								} else if (type.contains("bool")) {
									Boolean.valueOf(sValue);
								}
							} catch (Exception e) {
								Crashlytics.logException(e);
								Log.v("ExchangeHelper", "невозможно преобразовать значение к заданному типу: " + sKey + " " + type + " " + sValue);
								AppUtils.logError("ExchangeHelper error convert SETTING_VALUE:(" + sKey + " " + type + " " + sValue + ")");
								continue;
							}
							Crashlytics.log("SETTING PUT: " + sKey + " " + type + " " + sValue);

							try {
								// The editor method follows the class of the value currently
								// stored in the preferences, not the declared type. A key not
								// stored there yet makes defaultValues.get return null and
								// getClass throw; the catch logs it and the key is not written.
								String className = defaultValues.get(sKey).getClass().getName();
								if (className.contains("Integer")) {
									editor.putInt(sKey, Integer.valueOf(sValue));
								} else if (className.contains("Float")) {
									editor.putFloat(sKey, Float.valueOf(sValue));
								} else if (className.contains("Boolean")) {
									editor.putBoolean(sKey, Boolean.valueOf(sValue));
								} else {
									editor.putString(sKey, sValue);
								}
								Log.v("ExchangeHelper", "Setting " + sKey + " Value " + sValue);
							} catch (Exception e) {
								Crashlytics.logException(e);
								e.printStackTrace();
								Log.v("ExchangeHelper", "ошибка при установки значения параматрам " + e.getMessage());
								AppUtils.logError("ExchangeHelper error put SETTING:(" + sKey + " " + type + " " + sValue + ")");
							}
						}
					}
				}
				// commit writes all edits at once and blocks until they are stored, before the
				// defaults are saved.
				editor.commit();

				// Runs after the commit, so the settings just stored are in place when the
				// defaults are saved.
				AppPreferences.from(context).saveDefaults();
				cursorSettings.close();

				// If any GPS setting changed, one local broadcast with action
				// "com.gartedex.aclient" and extra event 7 is sent.
				if (gpsChanged) {
					Intent intent = new Intent("com.gartedex.aclient");
					intent.putExtra("event", 7);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}
			}

			// The cancel flag is polled between tables; returning false skips every later step,
			// including the feedback updates at the end.
			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// documents
			if (sourceDbHelper.tableExists("documents")) {
				// Documents: each source document's name fields and visibility are merged into the
				// target by idDocument.
				Log.v("ExchangeHelper", "Update documents visibility started...");
				targetDbHelper.beginTransaction();
				try {
					// name and name2 are copied only when the source table has a name column;
					// visibility always.
					boolean hasName = sourceDbHelper.hasColumn("documents", "name");
					Cursor cursor = sourceDbHelper.database.query(
							"documents",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						if (hasName) {
							values.put("name", cursor.getString(cursor.getColumnIndex("name")));
							values.put("name2", cursor.getString(cursor.getColumnIndex("name2")));
						}
						values.put("visibility", cursor.getInt(cursor.getColumnIndex("visibility")));

						String idDocument = cursor.getString(cursor.getColumnIndex("idDocument"));
						// The aggregate always returns one row holding the highest uid and the uid
						// of the matching document, or NULL when there is none.
						Cursor cursorDocument = targetDbHelper.database.rawQuery(
								"SELECT MAX(uid) AS _id, (SELECT t.uid FROM documents t WHERE t.idDocument=?) AS uid FROM documents",
								new String[] {idDocument});
						// A known idDocument is updated; a new one is inserted with uid one past
						// the current highest, e.g. uids 1 to 4 give 5.
						if (cursorDocument.moveToFirst()) {
							if (!cursorDocument.isNull(cursorDocument.getColumnIndex("uid"))) {
								targetDbHelper.database.update("documents", values, "idDocument=?", new String[]{idDocument});
							} else {
								// The new uid is computed per row inside the transaction, so two
								// new documents in one run get consecutive uids.
								values.put("uid", cursorDocument.getInt(cursorDocument.getColumnIndex("_id")) + 1);
								values.put("idDocument", idDocument);
								targetDbHelper.database.insert("documents", null, values);
							}
						}
						cursorDocument.close();
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Update documents visibility finished.");
				}
			} else {
				Log.v("ExchangeHelper", "documents does not exist");
			}

			// Checked again after the documents merge.
			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// columns
			if (sourceDbHelper.tableExists("column_settings")) {
				Log.v("ExchangeHelper", "Update columns started...");
				targetDbHelper.beginTransaction();
				try {
					// Column settings: only non-empty labels and positive widths and orders
					// overwrite the target's columns; visibility is copied whenever it is not
					// NULL.
					boolean hasSortFlag = sourceDbHelper.hasColumn("column_settings", "sort_flag");
					Cursor cursor = sourceDbHelper.database.query(
							"column_settings",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						String colField = cursor.getString(cursor.getColumnIndex("col_field"));
						// A NULL or empty label leaves the target's label as it was.
						if (!cursor.isNull(cursor.getColumnIndex("col_label"))) {
							String colLabel = cursor.getString(cursor.getColumnIndex("col_label"));
							if (colLabel.length() > 0) {
								values.put("col_label", colLabel);
							}
						}
						// A width or order of 0 or less counts as not set and is not written.
						if (!cursor.isNull(cursor.getColumnIndex("col_width"))) {
							int colWidth = cursor.getInt(cursor.getColumnIndex("col_width"));
							if (colWidth > 0) {
								values.put("col_width", colWidth);
							}
						}
						if (!cursor.isNull(cursor.getColumnIndex("col_order"))) {
							int colOrder = cursor.getInt(cursor.getColumnIndex("col_order"));
							if (colOrder > 0) {
								values.put("col_order", colOrder);
							}
						}
						if (!cursor.isNull(cursor.getColumnIndex("col_visibility"))) {
							values.put("col_visibility", cursor.getInt(cursor.getColumnIndex("col_visibility")));
						}
						// sort_flag is copied only when the source has the column and a non-empty
						// value.
						if (hasSortFlag && !cursor.isNull(cursor.getColumnIndex("sort_flag")) && !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("sort_flag")))) {
							values.put("sort_flag", cursor.getInt(cursor.getColumnIndex("sort_flag")));
						}
						// Update only: a col_field the target lacks is not added.
						targetDbHelper.database.update(
								"columns",
								values,
								"col_field=?",
								new String[]{colField});
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Update columns finished.");
				}
			} else {
				Log.v("ExchangeHelper", "column_settings does not exist");
			}

			// The settings-related tables below are plain copies, each followed by a cancel check.
			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// custom_params
			copyTable(sourceDbHelper, targetDbHelper, "custom_params", new String[]{"id_param", "label", "type", "default_value", "control_params", "required_param", "visibility"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// refund_type
			copyTable(sourceDbHelper, targetDbHelper, "refund_type", new String[]{"id_record", "name"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// unit_type
			copyTable(sourceDbHelper, targetDbHelper, "unit_type", new String[]{"id_record", "name"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// worksheet_params
			copyTable(sourceDbHelper, targetDbHelper, "worksheet_params", new String[]{"id_param", "label", "type", "default_value", "control_params", "id_type"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// worksheet_types
			copyTable(sourceDbHelper, targetDbHelper, "worksheet_types", new String[]{"id_type", "name"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// document_tabs
			copyTable(sourceDbHelper, targetDbHelper, "document_tabs", new String[]{"_id", "name"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// remains_params
			copyTable(sourceDbHelper, targetDbHelper, "remains_params", new String[]{"id_param", "label", "type", "default_value", "control_params"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// writeoff_params
			copyTable(sourceDbHelper, targetDbHelper, "writeoff_params", new String[]{"id_param", "label", "type", "default_value", "control_params"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// custom_params_list
			copyTable(sourceDbHelper, targetDbHelper, "custom_params_list", new String[]{"_id", "id_param", "value"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// photoreport_types
			copyTable(sourceDbHelper, targetDbHelper, "photoreport_types", new String[]{"_id", "name"});
		}

		// ------------------------------------------------------------------
		// customers
		if (fullUpdate || dataSections.contains("customers")) {

			// Customers group: the customer rows are built field by field, then the related tables
			// are copied.
			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			Log.v("ExchangeHelper", "Copy customers start...");
			targetDbHelper.beginTransaction();
			try {
				// Optional source columns are detected once with hasColumn, so a source lacking
				// some still copies; absent ones are not put and the target keeps its defaults.
				boolean hasIdPriceType = sourceDbHelper.hasColumn("customers", "id_pt");
				boolean hasStatus = sourceDbHelper.hasColumn("customers", "status");
				boolean hasBlocked = sourceDbHelper.hasColumn("customers", "blocked");
				boolean hasDebtDays = sourceDbHelper.hasColumn("customers", "debt_days");
				boolean hasIdStorage = sourceDbHelper.hasColumn("customers", "id_storage");
				boolean hasReqParams = sourceDbHelper.hasColumn("customers", "req_params");
				boolean hasProfit = sourceDbHelper.hasColumn("customers", "profit");
				boolean hasMinAmount = sourceDbHelper.hasColumn("customers", "minAmount");
				boolean hasSource = sourceDbHelper.hasColumn("customers", "source");
				boolean hasRebate = sourceDbHelper.hasColumn("customers", "rebate");
				boolean hasIdCategory = sourceDbHelper.hasColumn("customers", "id_category");
				Cursor cursor = sourceDbHelper.database.query(
						"customers",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				int i = 0;
				while (cursor.moveToNext()) {
					// With reduceData only the first 2 customers are copied; the loop still runs
					// over the whole cursor.
					if (reduceData) {
						if (i >= 2) {
							continue;
						}
						i++;
					}
					values.clear();
					values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
					String value = cursor.getString(cursor.getColumnIndex("name"));
					values.put("name", value);
					// name_lower stores the name lowercased with the device's default locale; a
					// NULL name throws here.
					values.put("name_lower", value.toLowerCase(Locale.getDefault()));
					values.put("code1c", cursor.getString(cursor.getColumnIndex("code1c")));
					values.put("balance", cursor.getFloat(cursor.getColumnIndex("balance")));
					if (hasIdPriceType) {
						values.put("id_pt", cursor.getString(cursor.getColumnIndex("id_pt")));
					}
					if (hasStatus) {
						values.put("status", cursor.getString(cursor.getColumnIndex("status")));
						// The colour is stored as the text of parseColor's result, unlike products
						// and matrix_data, which store the result itself.
						values.put("color", String.valueOf(AppUtils.parseColor(cursor.getString(cursor.getColumnIndex("color")))));
					}
					if (hasBlocked) {
						values.put("blocked", cursor.getInt(cursor.getColumnIndex("blocked")));
					}
					if (hasDebtDays) {
						values.put("debt_days", cursor.getFloat(cursor.getColumnIndex("debt_days")));
					}
					if (hasIdStorage) {
						values.put("id_storage", cursor.getString(cursor.getColumnIndex("id_storage")));
					}
					if (hasReqParams) {
						values.put("req_params", cursor.getString(cursor.getColumnIndex("req_params")));
					}
					if (hasProfit) {
						values.put("profit", cursor.getFloat(cursor.getColumnIndex("profit")));
					}
					if (hasMinAmount) {
						values.put("minAmount", cursor.getFloat(cursor.getColumnIndex("minAmount")));
					}
					if (hasSource) {
						values.put("source", cursor.getString(cursor.getColumnIndex("source")));
					}
					if (hasRebate) {
						values.put("rebate", cursor.getFloat(cursor.getColumnIndex("rebate")));
					}
					if (hasIdCategory) {
						values.put("id_category", cursor.getString(cursor.getColumnIndex("id_category")));
					}
					// Plain insert; clearSyncTables emptied customers beforehand when this section
					// was chosen.
					targetDbHelper.database.insert("customers", null, values);
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
			}
			Log.v("ExchangeHelper", "Copy customers finish.");

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// address
			copyTable(sourceDbHelper, targetDbHelper, "address", new String[]{"id_address", "id_customer", "address", "id_pt", "gps_longitude", "gps_latitude", "status", "color", "blocked"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// urlico
			copyTable(sourceDbHelper, targetDbHelper, "urlico", new String[]{"id_urlico", "id_address", "name"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// debt
			if (sourceDbHelper.tableExists("debt")) {
				Log.v("ExchangeHelper", "Copy debt started...");
				targetDbHelper.beginTransaction();
				try {
					// Debts: record dates are normalised and two optional columns copied when
					// present.
					boolean hasDate = sourceDbHelper.hasColumn("debt", "date");
					boolean hasIdContract = sourceDbHelper.hasColumn("debt", "id_contract");
					Cursor cursor = sourceDbHelper.database.query(
							"debt",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
						values.put("name", cursor.getString(cursor.getColumnIndex("name")));
						// A record_datetime without '-' is parsed by AppUtils.parseDate with a
						// null pattern and rewritten by formatCalendar; one that already contains
						// '-' is kept. The same rule is applied to the other source dates below.
						String recordDate = cursor.getString(cursor.getColumnIndex("record_datetime"));
						if (!recordDate.contains("-")) {
							recordDate = AppUtils.formatCalendar(AppUtils.parseDate(recordDate, null));
						}
						values.put("record_datetime", recordDate);
						values.put("dsum", cursor.getDouble(cursor.getColumnIndex("dsum")));
						if (hasDate) {
							values.put("date", cursor.getString(cursor.getColumnIndex("date")));
						}
						if (hasIdContract) {
							values.put("id_contract", cursor.getString(cursor.getColumnIndex("id_contract")));
						}
						targetDbHelper.database.insert("debt", null, values);
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy debt finished.");
				}
			} else {
				Log.v("ExchangeHelper", "debt does not exist");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// debt_unpaid
			if (sourceDbHelper.tableExists("debt_unpaid")) {
				Log.v("ExchangeHelper", "Copy debt_unpaid started...");
				targetDbHelper.beginTransaction();
				try {
					// Unpaid debts: same date rule, with the document id copied when the source
					// has _id.
					boolean hasIdDoc = sourceDbHelper.hasColumn("debt_unpaid", "_id");
					Cursor cursor = sourceDbHelper.database.query(
							"debt_unpaid",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
						values.put("name", cursor.getString(cursor.getColumnIndex("name")));
						String recordDate = cursor.getString(cursor.getColumnIndex("record_datetime"));
						if (!recordDate.contains("-")) {
							recordDate = AppUtils.formatCalendar(AppUtils.parseDate(recordDate, null));
						}
						values.put("record_datetime", recordDate);
						values.put("dsum", cursor.getDouble(cursor.getColumnIndex("dsum")));
						if (hasIdDoc) {
							values.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
						}
						targetDbHelper.database.insert("debt_unpaid", null, values);
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy debt_unpaid finished.");
				}
			} else {
				Log.v("ExchangeHelper", "debt_unpaid does not exist");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// customers_params
			copyTable(sourceDbHelper, targetDbHelper, "customers_params", new String[]{"id_param", "label", "type", "default_value", "control_params", "edited", "debt_field", "new_doc_field", "flag"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// customers_params_data
			copyTable(sourceDbHelper, targetDbHelper, "customers_params_data", new String[]{"id_customer", "id_param", "value"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// cash_collectors
			if (sourceDbHelper.tableExists("cash_collectors")) {
				// Cash collectors get a lowercased name like customers.
				Log.v("ExchangeHelper", "Copy cash_collectors started...");
				targetDbHelper.beginTransaction();
				try {
					Cursor cursor = sourceDbHelper.database.query(
							"cash_collectors",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						values.put("id_collector", cursor.getString(cursor.getColumnIndex("id_collector")));
						values.put("name", cursor.getString(cursor.getColumnIndex("name")));
						values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
						// The name is read a second time for name_lower; a NULL name throws on
						// toLowerCase.
						values.put("name_lower", cursor.getString(cursor.getColumnIndex("name")).toLowerCase(Locale.getDefault()));
						targetDbHelper.database.insert("cash_collectors", null, values);
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy cash_collectors finished.");
				}
			} else {
				Log.v("ExchangeHelper", "cash_collectors does not exist");
			}

			// ------------------------------------------------------------------
			// client_contracts
			copyTable(sourceDbHelper, targetDbHelper, "client_contracts", new String[]{"id_contract", "id_customer", "id_address", "name", "id_pt", "req_sum", "sum_notify", "sum_max", "blocked"});

			// ------------------------------------------------------------------
			// client_categories
			copyTable(sourceDbHelper, targetDbHelper, "client_categories", new String[]{"id_category", "id_parent", "name", "minAmount"});

			// ------------------------------------------------------------------
			// delivery_address
			copyTable(sourceDbHelper, targetDbHelper, "delivery_address", new String[]{"id_customer", "id_address", "position", "name", "address", "sector"});

			// ------------------------------------------------------------------
			// other_documents
			copyTable(sourceDbHelper, targetDbHelper, "other_documents", new String[]{"id_customer", "name", "record_datetime", "dsum", "_id"});

			// ------------------------------------------------------------------
			// competitors
			copyTable(sourceDbHelper, targetDbHelper, "competitors", new String[]{"_id", "name"});

			// ------------------------------------------------------------------
			// firms
			copyTable(sourceDbHelper, targetDbHelper, "firms", new String[]{"_id", "name", "address_l", "address_f", "bank_name", "bank_bik", "calc_r", "corr_r", "innkpp1", "code1c", "boss_name", "entrepreneur_name", "bookkeeper_name", "economic_entity"});
		}

		// ------------------------------------------------------------------
		// products
		if (fullUpdate || dataSections.contains("products")) {

			// Products group: categories first, then products, sales speed, discounts and the
			// other product tables.
			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// categories
			copyTable(sourceDbHelper, targetDbHelper, "categories", new String[]{"id_category", "id_parent", "name", "minAmount"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// products
			Log.v("ExchangeHelper", "Copy products start...");
			targetDbHelper.beginTransaction();
			try {
				// Fourteen optional product columns are checked once before the loop.
				boolean hasPictureName = sourceDbHelper.hasColumn("products", "picture_name");
				boolean hasColor = sourceDbHelper.hasColumn("products", "color");
				boolean hasProductType = sourceDbHelper.hasColumn("products", "product_type");
				boolean hasMinCount = sourceDbHelper.hasColumn("products", "min_count");
				boolean hasMinCount2 = sourceDbHelper.hasColumn("products", "min_count2");
				boolean hasIdPtCost = sourceDbHelper.hasColumn("products", "id_pt_Cost");
				boolean hasProfit = sourceDbHelper.hasColumn("products", "profit");
				boolean hasBarcode = sourceDbHelper.hasColumn("products", "barcode");
				boolean hasMeasure = sourceDbHelper.hasColumn("products", "measure");
				boolean hasLockDiscount = sourceDbHelper.hasColumn("products", "lock_discount");
				boolean hasDescription = sourceDbHelper.hasColumn("products", "description");
				boolean hasMinPrice = sourceDbHelper.hasColumn("products", "min_price");
				boolean hasTaxLevel = sourceDbHelper.hasColumn("products", "tax_level");
				boolean hasIdPtMin = sourceDbHelper.hasColumn("products", "id_pt_min");
				Cursor cursor = sourceDbHelper.database.query(
						"products",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				int i = 0;
				while (cursor.moveToNext()) {
					// With reduceData only the first 10 products are copied.
					if (reduceData) {
						if (i >= 10) {
							continue;
						}
						i++;
					}
					values.clear();
					values.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
					String value = cursor.getString(cursor.getColumnIndex("name"));
					values.put("name", value);
					values.put("name_lower", value.toLowerCase(Locale.getDefault()));
					values.put("id_category", cursor.getString(cursor.getColumnIndex("id_category")));
					values.put("price", cursor.getFloat(cursor.getColumnIndex("price")));
					values.put("weight", cursor.getFloat(cursor.getColumnIndex("weight")));
					values.put("in_pack", cursor.getFloat(cursor.getColumnIndex("in_pack")));
					if (hasPictureName) {
						values.put("picture_name", cursor.getString(cursor.getColumnIndex("picture_name")));
						// picture_datetime is read only when the source has picture_name, and the
						// same date rule applies.
						String pictureDateTime = cursor.getString(cursor.getColumnIndex("picture_datetime"));
						if (!pictureDateTime.contains("-")) {
							pictureDateTime = AppUtils.formatCalendar(AppUtils.parseDate(pictureDateTime, null));
						}
						values.put("picture_datetime", pictureDateTime);
					}
					if (hasColor) {
						// The product colour is stored as parseColor returns it.
						values.put("color", AppUtils.parseColor(cursor.getString(cursor.getColumnIndex("color"))));
					}
					if (hasProductType) {
						values.put("product_type", cursor.getInt(cursor.getColumnIndex("product_type")));
					}
					if (hasMinCount) {
						values.put("min_count", cursor.getFloat(cursor.getColumnIndex("min_count")));
					}
					if (hasIdPtCost) {
						values.put("id_pt_Cost", cursor.getString(cursor.getColumnIndex("id_pt_Cost")));
					}
					if (hasProfit) {
						values.put("profit", cursor.getFloat(cursor.getColumnIndex("profit")));
					}
					if (hasBarcode) {
						values.put("barcode", cursor.getString(cursor.getColumnIndex("barcode")));
					}
					if (hasMeasure) {
						values.put("measure", cursor.getString(cursor.getColumnIndex("measure")));
					}
					if (hasLockDiscount) {
						values.put("lock_discount", cursor.getInt(cursor.getColumnIndex("lock_discount")));
					}
					if (hasDescription) {
						values.put("description", cursor.getString(cursor.getColumnIndex("description")));
					}
					if (hasMinPrice) {
						values.put("min_price", cursor.getFloat(cursor.getColumnIndex("min_price")));
					}
					if (hasMinCount2) {
						values.put("min_count2", cursor.getFloat(cursor.getColumnIndex("min_count2")));
					}
					if (hasTaxLevel) {
						values.put("tax_level", cursor.getDouble(cursor.getColumnIndex("tax_level")));
					}
					if (hasIdPtMin) {
						values.put("id_pt_min", cursor.getString(cursor.getColumnIndex("id_pt_min")));
					}
					// Each product row is inserted without a key check; the table was emptied by
					// clearSyncTables for this section.
					targetDbHelper.database.insert("products", null, values);
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
			}
			Log.v("ExchangeHelper", "Copy products finish.");

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// sellspeed
			Log.v("ExchangeHelper", "Copy sellspeed start...");
			targetDbHelper.beginTransaction();
			try {
				// Sales speed: ship_price and shipping_date are copied when present.
				boolean hasShipPrice = sourceDbHelper.hasColumn("sellspeed", "ship_price");
				boolean hasShippingDate = sourceDbHelper.hasColumn("sellspeed", "shipping_date");
				Cursor cursor = sourceDbHelper.database.query(
						"sellspeed",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					values.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
					values.put("rest_on_date", cursor.getDouble(cursor.getColumnIndex("rest_on_date")));
					String value = cursor.getString(cursor.getColumnIndex("in_date"));
					// in_date without '-' is rewritten with AppUtils.reformatDate from a null
					// pattern to "yyyy-MM-dd HH:mm".
					if (!value.contains("-")) {
						value = AppUtils.reformatDate(value, null, "yyyy-MM-dd HH:mm");
					}
					values.put("in_date", value);
					values.put("ship", cursor.getDouble(cursor.getColumnIndex("ship")));
					values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
					values.put("id_address", cursor.getString(cursor.getColumnIndex("id_address")));
					if (hasShipPrice) {
						values.put("ship_price", cursor.getFloat(cursor.getColumnIndex("ship_price")));
					}
					if (hasShippingDate) {
						String shippingDate = cursor.getString(cursor.getColumnIndex("shipping_date"));
						// shipping_date is converted only when non-empty and without '-'; an empty
						// value is stored as it is.
						if (!TextUtils.isEmpty(shippingDate) && !shippingDate.contains("-")) {
							shippingDate = AppUtils.reformatDate(shippingDate, null, "yyyy-MM-dd HH:mm");
						}
						values.put("shipping_date", shippingDate);
					}
					targetDbHelper.database.insert("sellspeed", null, values);
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
			}
			Log.v("ExchangeHelper", "Copy sellspeed finished.");

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// discounts
			if (sourceDbHelper.tableExists("discounts")) {
				Log.v("ExchangeHelper", "Copy discounts started...");
				targetDbHelper.beginTransaction();
				try {
					// Discounts are read by column position, in the order listed in the
					// projection.
					Cursor cursor = sourceDbHelper.database.query(
							"discounts",
							new String[]{"id_discount", "discount_info", "discount_date"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						values.put("id_discount", cursor.getString(0));
						values.put("discount_info", cursor.getString(1));
						String date = cursor.getString(2);
						// The discount date follows the same '-' rule.
						if (!date.contains("-")) {
							date = AppUtils.formatCalendar(AppUtils.parseDate(date, null));
						}
						values.put("discount_date", date);
						targetDbHelper.database.insert("discounts", null, values);
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy discounts finished.");
				}
			} else {
				Log.v("ExchangeHelper", "discounts does not exist");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// matrix
			copyTable(sourceDbHelper, targetDbHelper, "matrix", new String[]{"id_record", "name", "id_customer", "id_address", "main"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// matrix_data
			if (sourceDbHelper.tableExists("matrix_data")) {
				Log.v("ExchangeHelper", "Copy matrix_data started...");
				targetDbHelper.beginTransaction();
				try {
					// Matrix lines always get a parsed colour, and a price when the source has it.
					boolean hasPrice = sourceDbHelper.hasColumn("matrix_data", "price");
					Cursor cursor = sourceDbHelper.database.query(
							"matrix_data",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						values.put("id_record", cursor.getString(cursor.getColumnIndex("id_record")));
						values.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
						// The matrix line colour is stored as parseColor returns it.
						values.put("color", AppUtils.parseColor(cursor.getString(cursor.getColumnIndex("color"))));
						if (hasPrice) {
							values.put("price", cursor.getFloat(cursor.getColumnIndex("price")));
						}
						targetDbHelper.database.insert("matrix_data", null, values);
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy matrix_data finished.");
				}
			} else {
				Log.v("ExchangeHelper", "matrix_data does not exist");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// serial_numbers
			copyTable(sourceDbHelper, targetDbHelper, "serial_numbers", new String[]{"id_serial", "id_storage", "id_product", "sold_date", "activate_date", "mobile_number", "id_customer", "code1c"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// discounts_product
			if (sourceDbHelper.tableExists("discounts_product")) {
				Log.v("ExchangeHelper", "Copy discounts_product started...");
				targetDbHelper.beginTransaction();
				try {
					Cursor cursor = sourceDbHelper.database.query(
							"discounts_product",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						values.put("id_discount", cursor.getString(cursor.getColumnIndex("id_discount")));
						// Both the begin and end dates of a product discount follow the '-' rule.
						String date = cursor.getString(cursor.getColumnIndex("begin_date"));
						if (!date.contains("-")) {
							date = AppUtils.formatCalendar(AppUtils.parseDate(date, null));
						}
						values.put("begin_date", date);
						date = cursor.getString(cursor.getColumnIndex("end_date"));
						if (!date.contains("-")) {
							date = AppUtils.formatCalendar(AppUtils.parseDate(date, null));
						}
						values.put("end_date", date);
						values.put("name", cursor.getString(cursor.getColumnIndex("name")));
						values.put("description", cursor.getString(cursor.getColumnIndex("description")));
						targetDbHelper.database.insert("discounts_product", null, values);
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy discounts_product finished.");
				}
			} else {
				Log.v("ExchangeHelper", "discounts_product does not exist");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// discounts_product_data
			copyTable(sourceDbHelper, targetDbHelper, "discounts_product_data", new String[]{"id_customer", "id_product", "id_discount"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// similar_product
			copyTable(sourceDbHelper, targetDbHelper, "similar_product", new String[]{"id_product", "id_similar"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// base_product
			copyTable(sourceDbHelper, targetDbHelper, "base_product", new String[]{"id_customer", "id_address", "id_product"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// contracts
			copyTable(sourceDbHelper, targetDbHelper, "contracts", new String[]{"id_contract", "name"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// contracts_product
			copyTable(sourceDbHelper, targetDbHelper, "contracts_product", new String[]{"id_contract", "id_product"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// attributes
			copyTable(sourceDbHelper, targetDbHelper, "attributes", new String[]{"id_attribute", "name"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// product_attributes
			copyTable(sourceDbHelper, targetDbHelper, "product_attributes", new String[]{"id_product", "id_attribute", "value"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// nomen_units
			copyTable(sourceDbHelper, targetDbHelper, "nomen_units", new String[]{"id_record", "name", "id_product", "count", "weight"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// product_groups
			copyTable(sourceDbHelper, targetDbHelper, "product_groups", new String[]{"_id", "name"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// product_types
			copyTable(sourceDbHelper, targetDbHelper, "product_types", new String[]{"_id", "name"});
		}

		// ------------------------------------------------------------------
		// prices
		if (fullUpdate || dataSections.contains("prices")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// price_on_customer
			Log.v("ExchangeHelper", "Copy price_on_customer started...");
			targetDbHelper.beginTransaction();
			try {
				// Customer prices: discount is copied when the source has it.
				boolean hasDiscount = sourceDbHelper.hasColumn("price_on_customer", "discount");
				Cursor cursor = sourceDbHelper.database.query(
						"price_on_customer",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					values.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
					values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
					values.put("custom_price", cursor.getFloat(cursor.getColumnIndex("custom_price")));
					if (hasDiscount) {
						values.put("discount", cursor.getFloat(cursor.getColumnIndex("discount")));
					}
					targetDbHelper.database.insert("price_on_customer", null, values);
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
			}
			Log.v("ExchangeHelper", "Copy price_on_customer finished.");

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// price_type
			Log.v("ExchangeHelper", "Copy price_type started...");
			targetDbHelper.beginTransaction();
			try {
				// Price types are read by position from the five listed columns.
				Cursor cursor = sourceDbHelper.database.query(
						"price_type",
						new String[]{"id_pt", "pt_name", "id_base", "coeff", "round_side"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					// The five values in projection order: id, name, base type, coefficient and
					// rounding side.
					values.put("id_pt", cursor.getString(0));
					values.put("pt_name", cursor.getString(1));
					values.put("id_base", cursor.getString(2));
					values.put("coeff", cursor.getDouble(3));
					values.put("round_side", cursor.getInt(4));
					targetDbHelper.database.insert("price_type", null, values);
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
				Log.v("ExchangeHelper", "Copy price_type finished.");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// product_pt
			Log.v("ExchangeHelper", "Copy product_pt started...");
			targetDbHelper.beginTransaction();
			try {
				// Product prices per price type, with storage when present.
				boolean hasIdStorage = sourceDbHelper.hasColumn("product_pt", "id_storage");
				Cursor cursor = sourceDbHelper.database.query(
						"product_pt",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					values.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
					values.put("id_pt", cursor.getString(cursor.getColumnIndex("id_pt")));
					values.put("price", cursor.getDouble(cursor.getColumnIndex("price")));
					if (hasIdStorage) {
						values.put("id_storage", cursor.getString(cursor.getColumnIndex("id_storage")));
					}
					targetDbHelper.database.insert("product_pt", null, values);
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
				Log.v("ExchangeHelper", "Copy product_pt finished.");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// product_pt_customer
			Log.v("ExchangeHelper", "Copy product_pt_customer started...");
			targetDbHelper.beginTransaction();
			try {
				// Price type assignment per customer and product, with address when present.
				boolean hasIdAddress = sourceDbHelper.hasColumn("product_pt_customer", "id_address");
				Cursor cursor = sourceDbHelper.database.query(
						"product_pt_customer",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
					values.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
					values.put("id_pt", cursor.getString(cursor.getColumnIndex("id_pt")));
					if (hasIdAddress) {
						values.put("id_address", cursor.getString(cursor.getColumnIndex("id_address")));
					}
					targetDbHelper.database.insert("product_pt_customer", null, values);
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
				Log.v("ExchangeHelper", "Copy product_pt_customer finished.");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// product_pt_category
			if (sourceDbHelper.tableExists("product_pt_category")) {
				Log.v("ExchangeHelper", "Copy product_pt_category started...");
				targetDbHelper.beginTransaction();
				try {
					Cursor cursor = sourceDbHelper.database.query(
							"product_pt_category",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						values.put("id_category", cursor.getString(cursor.getColumnIndex("id_category")));
						values.put("id_pt", cursor.getString(cursor.getColumnIndex("id_pt")));
						values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
						values.put("id_address", cursor.getString(cursor.getColumnIndex("id_address")));
						targetDbHelper.database.insert("product_pt_category", null, values);
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy product_pt_category finished.");
				}
			} else {
				Log.v("ExchangeHelper", "product_pt_category does not exist");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// customer_discounts
			copyTable(sourceDbHelper, targetDbHelper, "customer_discounts", new String[]{"id_customer", "id_address", "id_product", "price", "discount"});
		}

		// ------------------------------------------------------------------
		// remains
		if (fullUpdate || dataSections.contains("d_remains")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// series
			copyTable(sourceDbHelper, targetDbHelper, "series", new String[]{"id_series", "id_product", "name", "quality", "count", "price", "id_storage"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// storage
			copyTable(sourceDbHelper, targetDbHelper, "storage", new String[]{"id_storage", "name", "master", "visibility"});
		}

		// ------------------------------------------------------------------
		// visitplan
		if (fullUpdate || dataSections.contains("visitplan")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			Log.v("ExchangeHelper", "Copy visitplan started...");
			targetDbHelper.beginTransaction();
			try {
				// Visit plans: four listed columns, with the visit date normalised.
				Cursor cursor = sourceDbHelper.database.query(
						"visitplan",
						new String[]{"id_visitplan", "id_customer", "id_address", "visit_date"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					values.put("id_visitplan", cursor.getString(cursor.getColumnIndex("id_visitplan")));
					values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
					values.put("id_address", cursor.getString(cursor.getColumnIndex("id_address")));
					String visitDate = cursor.getString(cursor.getColumnIndex("visit_date"));
					// Visit dates follow the same '-' rule as debts.
					if (!visitDate.contains("-")) {
						visitDate = AppUtils.formatCalendar(AppUtils.parseDate(visitDate, null));
					}
					values.put("visit_date", visitDate);
					targetDbHelper.database.insert("visitplan", null, values);
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
			}
			Log.v("ExchangeHelper", "Copy visitplan finish.");
		}

		// ------------------------------------------------------------------
		// tasks
		if (fullUpdate || dataSections.contains("tasks")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// tasks
			if (sourceDbHelper.tableExists("tasks")) {
				// prefDoNotUpdateTask, off by default, protects existing tasks: when on, an
				// existing task is overwritten only while its updated column is 1.
				boolean doNotUpdate = (boolean) DatabaseHelper.readParam(targetDbHelper, "prefDoNotUpdateTask", false, Boolean.class);
				Log.v("ExchangeHelper", "Copy tasks started...");
				targetDbHelper.beginTransaction();
				try {
					// Eight optional task columns are detected once.
					boolean hasStatus = sourceDbHelper.hasColumn("tasks", "status");
					boolean hasTaskType = sourceDbHelper.hasColumn("tasks", "task_type");
					boolean hasFilename = sourceDbHelper.hasColumn("tasks", "filename");
					boolean hasEndDate = sourceDbHelper.hasColumn("tasks", "end_date");
					boolean hasIdEmployee = sourceDbHelper.hasColumn("tasks", "id_employee");
					boolean hasTaskFlag = sourceDbHelper.hasColumn("tasks", "task_flag");
					boolean hasDocumentTypes = sourceDbHelper.hasColumn("tasks", "document_types");
					boolean hasIdDeliveryAddress = sourceDbHelper.hasColumn("tasks", "id_delivery_address");
					Cursor cursor = sourceDbHelper.database.query(
							"tasks",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						// idTask is the key for both the tasks row and its tasks_data row.
						String idTask = cursor.getString(cursor.getColumnIndex("id_task"));
						values.clear();
						values.put("id_task", idTask);
						values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
						values.put("id_address", cursor.getString(cursor.getColumnIndex("id_address")));
						if (hasTaskType) {
							values.put("task_type", cursor.getString(cursor.getColumnIndex("task_type")));
						}
						if (hasFilename) {
							values.put("filename", cursor.getString(cursor.getColumnIndex("filename")));
						}
						// The task date follows the '-' rule; end_date additionally only when
						// non-empty.
						String date = cursor.getString(cursor.getColumnIndex("date"));
						if (!date.contains("-")) {
							date = AppUtils.formatCalendar(AppUtils.parseDate(date, null));
						}
						values.put("date", date);
						values.put("subject", cursor.getString(cursor.getColumnIndex("subject")));
						values.put("document_type", cursor.getString(cursor.getColumnIndex("document_type")));
						if (hasEndDate) {
							String endDate = cursor.getString(cursor.getColumnIndex("end_date"));
							if (!TextUtils.isEmpty(endDate) && !endDate.contains("-")) {
								endDate = AppUtils.formatCalendar(AppUtils.parseDate(endDate, null));
							}
							values.put("end_date", endDate);
						}
						if (hasIdEmployee) {
							values.put("id_employee", cursor.getString(cursor.getColumnIndex("id_employee")));
						}
						if (hasTaskFlag) {
							values.put("task_flag", cursor.getInt(cursor.getColumnIndex("task_flag")));
						}
						if (hasDocumentTypes) {
							values.put("document_types", cursor.getString(cursor.getColumnIndex("document_types")));
						}
						if (hasIdDeliveryAddress) {
							values.put("id_delivery_address", cursor.getString(cursor.getColumnIndex("id_delivery_address")));
						}
						// Every task written here gets updated=1.
						values.put("updated", 1);

						// A new task is inserted; an existing one is updated, conditionally when
						// prefDoNotUpdateTask is on.
						if (!targetDbHelper.hasRow("tasks", "id_task", idTask)) {
							targetDbHelper.database.insert("tasks", null, values);
						} else if (doNotUpdate) {
							targetDbHelper.database.update("tasks", values, "id_task=? AND updated=1", new String[]{idTask});
						} else {
							targetDbHelper.database.update("tasks", values, "id_task=?", new String[]{idTask});
						}

						// When the source has a status column, the task's comment and status also
						// go into tasks_data.
						if (hasStatus) {
							values.clear();
							values.put("id_task", idTask);
							// "<br>" is turned back into a newline, the reverse of readHtmlText; a
							// NULL comment throws here.
							values.put("comment", cursor.getString(cursor.getColumnIndex("comment")).replaceAll("<br>", "\n"));
							String status = cursor.getString(cursor.getColumnIndex("status"));
							// An empty status is not written, so the target keeps its own.
							if (!TextUtils.isEmpty(status)) {
								values.put("status", status);
							}

							// tasks_data is updated or inserted depending on whether a row for the
							// task exists.
							if (targetDbHelper.hasRow("tasks_data", "id_task", idTask)) {
								targetDbHelper.database.update("tasks_data", values, "id_task=?", new String[]{idTask});
							} else {
								targetDbHelper.database.insert("tasks_data", null, values);
							}
						}
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy tasks finished.");
				}
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// tasks_params
			copyTable(sourceDbHelper, targetDbHelper, "tasks_params", new String[]{"id_param", "label", "type", "default_value", "control_params", "func", "edited"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// tasks_params_data
			if (sourceDbHelper.tableExists("tasks_params_data")) {
				// Task parameter values are upserted by task and parameter.
				Log.v("ExchangeHelper", "Copy tasks_params_data started...");
				targetDbHelper.beginTransaction();
				try {
					Cursor cursor = sourceDbHelper.database.query(
							"tasks_params_data",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						String idTask = cursor.getString(cursor.getColumnIndex("id_task"));
						String idParam = cursor.getString(cursor.getColumnIndex("id_param"));
						values.clear();
						values.put("value", cursor.getString(cursor.getColumnIndex("value")));
						// Received values get is_send=1, so [TASKS_PARAMS] in buildExchangeData,
						// which takes is_send=0, does not send them back.
						values.put("is_send", 1);
						// hasRows with both ids decides between insert and update.
						if (!targetDbHelper.hasRows("tasks_params_data", "id_task=? AND id_param=?", new String[]{idTask, idParam})) {
							values.put("id_task", idTask);
							values.put("id_param", idParam);
							targetDbHelper.database.insert("tasks_params_data", null, values);
						} else {
							targetDbHelper.database.update("tasks_params_data", values, "id_task=? AND id_param=?", new String[]{idTask, idParam});
						}
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy tasks_params_data finished.");
				}
			}
		}

		// ------------------------------------------------------------------
		// messages
		if (fullUpdate || dataSections.contains("messages")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// Messages: only ids not present in the target are inserted; existing messages are
			// never changed.
			Log.v("ExchangeHelper", "Copy messages started...");
			targetDbHelper.beginTransaction();
			try {
				boolean hasFilename = sourceDbHelper.hasColumn("messages", "filename");
				Cursor cursor = sourceDbHelper.database.query(
						"messages",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					// One lookup query per source message checks whether its id already exists.
					Cursor cursor1 = targetDbHelper.database.query(
							"messages",
							new String[]{"id_message"},
							"id_message=?",
							new String[]{cursor.getString(cursor.getColumnIndex("id_message"))},
							null, null, null);
					// A found id skips the insert; the lookup cursor is closed either way.
					if (!cursor1.moveToFirst()) {
						values.put("id_message", cursor.getString(cursor.getColumnIndex("id_message")));
						values.put("message_datetime", cursor.getString(cursor.getColumnIndex("message_datetime")));
						values.put("message_text", cursor.getString(cursor.getColumnIndex("message_text")));
						if (hasFilename) {
							values.put("filename", cursor.getString(cursor.getColumnIndex("filename")));
						}
						targetDbHelper.database.insert("messages", null, values);
					}
					cursor1.close();
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
				Log.v("ExchangeHelper", "Copy messages finished.");
			}
		}

		// ------------------------------------------------------------------
		// equipment
		if (fullUpdate || dataSections.contains("equipment")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// equipment
			copyTable(sourceDbHelper, targetDbHelper, "equipment", new String[]{"id_equipment", "name", "id_equip_type"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// customers_equipment
			copyTable(sourceDbHelper, targetDbHelper, "customers_equipment", new String[]{"id_customer", "id_address", "id_equipment"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// equipment_params
			copyTable(sourceDbHelper, targetDbHelper, "equipment_params", new String[]{"id_equip_type", "id_param", "label", "type", "default_value", "control_params", "visibility"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// equipment_data_params
			copyTable(sourceDbHelper, targetDbHelper, "equipment_data_params", new String[]{"id_param", "label", "type", "default_value", "control_params", "visibility", "flag"});
		}

		// ------------------------------------------------------------------
		// statuses
		if (fullUpdate || dataSections.contains("statuses")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// statuses
			copyTable(sourceDbHelper, targetDbHelper, "statuses", new String[]{"id_status", "name", "color", "lock_ids", "time"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// statuses_place
			copyTable(sourceDbHelper, targetDbHelper, "statuses_place", new String[]{"label"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// statuses_data
			if (sourceDbHelper.tableExists("statuses_data")) {
				Log.v("ExchangeHelper", "Copy statuses_data started...");
				targetDbHelper.beginTransaction();
				try {
					// Received statuses are queued (to_send=1, is_send=0) so that
					// buildExchangeData reports them back.
					boolean hasTime = sourceDbHelper.hasColumn("statuses_data", "time");
					Cursor cursor = sourceDbHelper.database.query(
							"statuses_data",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						values.put("to_send", 1);
						values.put("is_send", 0);
						// The status date follows the '-' rule, so it contains '-' by the time the
						// expiry is computed.
						String data = cursor.getString(cursor.getColumnIndex("date"));
						if (!data.contains("-")) {
							data = AppUtils.formatCalendar(AppUtils.parseDate(data, null));
						}
						values.put("date", data);
						values.put("status", cursor.getInt(cursor.getColumnIndex("status")));
						values.put("id_status", cursor.getString(cursor.getColumnIndex("id_status")));
						values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
						// A missing guid gets a random UUID, so the expiry check in
						// buildExchangeData can pair rows by guid.
						String guid = cursor.getString(cursor.getColumnIndex("guid"));
						if (TextUtils.isEmpty(guid)) {
							guid = UUID.randomUUID().toString();
						}
						values.put("guid", guid);
						if (hasTime) {
							int time = cursor.getInt(cursor.getColumnIndex("time"));
							// A positive time is minutes added to date, and the result is stored
							// in time as the expiry. Example: date at 10:00 with time 30 gives
							// 10:30.
							if (time > 0) {
								// The normalised date is parsed with "yyyy-MM-dd HH:mm", the form
								// the '-' rule aims at.
								Calendar calendar = AppUtils.parseDate(data, "yyyy-MM-dd HH:mm");
								calendar.add(Calendar.MINUTE, time);
								values.put("time", AppUtils.formatCalendar(calendar));
							}
						}
						targetDbHelper.database.insert("statuses_data", null, values);
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy statuses_data finished.");
				}
			} else {
				Log.v("ExchangeHelper", "statuses_data does not exist");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// work_types
			copyTable(sourceDbHelper, targetDbHelper, "work_types", new String[]{"id_view", "label", "measure"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// work_clients
			copyTable(sourceDbHelper, targetDbHelper, "work_clients", new String[]{"id_customer", "id_view", "count"});
		}

		// ------------------------------------------------------------------
		// vehicle
		if (fullUpdate || dataSections.contains("vehicle")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// vehicle_types
			copyTable(sourceDbHelper, targetDbHelper, "vehicle_types", new String[]{"id_type", "name"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// vehicle_views
			copyTable(sourceDbHelper, targetDbHelper, "vehicle_views", new String[]{"id_type", "id_view", "name"});
		}

		// ------------------------------------------------------------------
		// employees
		if (fullUpdate || dataSections.contains("employees")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// employees
			copyTable(sourceDbHelper, targetDbHelper, "employees", new String[]{"_id", "label", "flag"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// client_employees
			copyTable(sourceDbHelper, targetDbHelper, "client_employees", new String[]{"id_customer", "id_employee"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// calculation_types
			copyTable(sourceDbHelper, targetDbHelper, "calculation_types", new String[]{"_id", "label", "default_value"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// shift_types
			copyTable(sourceDbHelper, targetDbHelper, "shift_types", new String[]{"_id", "label", "default_value"});
		}

		// ------------------------------------------------------------------
		// reports
		if (fullUpdate || dataSections.contains("reports")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// sales_plan
			copyTable(sourceDbHelper, targetDbHelper, "sales_plan", new String[]{"title", "id_category", "plan", "plan_day", "fact_day", "fact", "failure", "forecast"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// sales_history
			copyTableFiltered(sourceDbHelper, targetDbHelper, "sales_history", new String[]{"id_customer", "id_address", "id_product", "req_sum", "weight", "date", "count"}, new DateColumnHandler());

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// realization
			if (sourceDbHelper.tableExists("realization")) {
				// Realization headers are upserted by _id.
				Log.v("ExchangeHelper", "Copy realization started...");
				targetDbHelper.beginTransaction();
				try {
					Cursor cursor = sourceDbHelper.database.query(
							"realization",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						// The date is rewritten with reformatDate when it lacks '-'.
						String date = cursor.getString(cursor.getColumnIndex("date"));
						if (!date.contains("-")) {
							date = AppUtils.reformatDate(date, null, "yyyy-MM-dd HH:mm");
						}
						values.put("date", date);
						values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
						values.put("id_address", cursor.getString(cursor.getColumnIndex("id_address")));
						values.put("name", cursor.getString(cursor.getColumnIndex("name")));
						values.put("address", cursor.getString(cursor.getColumnIndex("address")));
						values.put("req_sum", cursor.getDouble(cursor.getColumnIndex("req_sum")));
						values.put("comment", cursor.getString(cursor.getColumnIndex("comment")));
						// A lookup per row decides between insert and update.
						Cursor cursor1 = targetDbHelper.database.query(
								"realization",
								new String[]{"_id"},
								"_id=?",
								new String[]{cursor.getString(cursor.getColumnIndex("_id"))},
								null, null, null);
						// _id is put only on insert; an update keeps the key and replaces the
						// other columns.
						if (!cursor1.moveToFirst()) {
							values.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
							targetDbHelper.database.insert("realization", null, values);
						} else {
							targetDbHelper.database.update("realization",
									values,
									"_id=?",
									new String[]{cursor.getString(cursor.getColumnIndex("_id"))});
						}
						cursor1.close();
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy realization finished.");
				}
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// realization_data
			if (sourceDbHelper.tableExists("realization_data")) {
				// Realization lines are upserted on the combined key of record, line id and
				// product.
				Log.v("ExchangeHelper", "Copy realization_data started...");
				targetDbHelper.beginTransaction();
				try {
					Cursor cursor = sourceDbHelper.database.query("realization_data", new String[]{"*"}, null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						// The three key values are read once and used for both the lookup and the
						// write.
						String idRecord = cursor.getString(cursor.getColumnIndex("id_record"));
						String _id = cursor.getString(cursor.getColumnIndex("_id"));
						String idProduct = cursor.getString(cursor.getColumnIndex("id_product"));
						values.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
						values.put("name", cursor.getString(cursor.getColumnIndex("name")));
						values.put("place_measure", cursor.getString(cursor.getColumnIndex("place_measure")));
						values.put("place_count", cursor.getDouble(cursor.getColumnIndex("place_count")));
						values.put("measure", cursor.getString(cursor.getColumnIndex("measure")));
						values.put("count", cursor.getDouble(cursor.getColumnIndex("count")));
						values.put("price", cursor.getDouble(cursor.getColumnIndex("price")));
						values.put("discount", cursor.getDouble(cursor.getColumnIndex("discount")));
						values.put("req_sum", cursor.getDouble(cursor.getColumnIndex("req_sum")));
						// A line is identified by all three values together.
						Cursor cursor1 = targetDbHelper.database.query(
								"realization_data",
								new String[]{"_id"},
								"id_record=? AND _id=? AND id_product=?", new String[]{idRecord, _id, idProduct},
								null, null, null);
						if (!cursor1.moveToFirst()) {
							values.put("id_record", idRecord);
							values.put("_id", _id);
							targetDbHelper.database.insert("realization_data", null, values);
						} else {
							targetDbHelper.database.update("realization_data",
									values,
									"id_record=? AND _id=? AND id_product=?",
									new String[]{idRecord, _id, idProduct});
						}
						cursor1.close();
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy realization_data finished.");
				}
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// expired_debt
			copyTableFiltered(sourceDbHelper, targetDbHelper, "expired_debt", new String[]{"id_customer", "req_sum", "date", "debt_days"}, new DateColumnHandler2());
		}

		// The steps from here run whatever dataSections says, each behind a cancel check.
		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// requests_list
		if (sourceDbHelper.tableExists("requests_list")) {
			// Requests from the source list are written into requests with to_send=2, zero payment
			// and product type, and the source marker that clearSyncTables uses to remove them on
			// the next exchange; an existing id is updated instead.
			Log.v("ExchangeHelper", "Copy requests_list started...");
			targetDbHelper.beginTransaction();
			try {
				Cursor cursor = sourceDbHelper.database.query(
						"requests_list",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					// The source date goes into req_datetime after the '-' rule.
					String date = cursor.getString(cursor.getColumnIndex("date"));
					if (!date.contains("-")) {
						date = AppUtils.reformatDate(date, null, "yyyy-MM-dd HH:mm");
					}
					values.put("req_datetime", date);
					values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
					values.put("id_address", cursor.getString(cursor.getColumnIndex("id_address")));
					values.put("name", cursor.getString(cursor.getColumnIndex("name")));
					values.put("address", cursor.getString(cursor.getColumnIndex("address")));
					values.put("req_sum", cursor.getDouble(cursor.getColumnIndex("req_sum")));
					// weight and count map to req_weight and req_count.
					values.put("req_weight", cursor.getDouble(cursor.getColumnIndex("weight")));
					values.put("req_count", cursor.getDouble(cursor.getColumnIndex("count")));
					values.put("req_positions", cursor.getInt(cursor.getColumnIndex("req_positions")));
					values.put("status", cursor.getString(cursor.getColumnIndex("status")));
					values.put("to_send", 2);
					values.put("payment", 0);
					values.put("product_type", 0);
					values.put("id_pt", cursor.getString(cursor.getColumnIndex("id_pt")));
					// An empty storage id is stored as "0".
					values.put("id_storage", (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("id_storage"))))
							? "0" : cursor.getString(cursor.getColumnIndex("id_storage")));
					values.put("source", "1C");
					// One lookup per request decides between insert and update.
					Cursor cursor1 = targetDbHelper.database.query(
							"requests",
							new String[]{"id_request"},
							"id_request=?",
							new String[]{cursor.getString(cursor.getColumnIndex("id_request"))},
							null, null, null);
					if (!cursor1.moveToFirst()) {
						values.put("id_request", cursor.getString(cursor.getColumnIndex("id_request")));
						targetDbHelper.database.insert("requests", null, values);
					} else {
						targetDbHelper.database.update("requests",
								values,
								"id_request=?",
								new String[]{cursor.getString(cursor.getColumnIndex("id_request"))});
					}
					cursor1.close();
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
				Log.v("ExchangeHelper", "Copy requests_list finished.");
			}
		}

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// requests_data
		if (sourceDbHelper.tableExists("requests_data")) {
			// Request lines are upserted by request and product.
			Log.v("ExchangeHelper", "Copy requests_data started...");
			targetDbHelper.beginTransaction();
			try {
				Cursor cursor = sourceDbHelper.database.query(
						"requests_data", new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					// Every written line gets a fresh random id_request_data, on updates too, so
					// an updated line's id changes on each exchange.
					values.put("id_request_data", UUID.randomUUID().toString());
					values.put("id_request", cursor.getString(cursor.getColumnIndex("id_request")));
					// Fixed defaults fill the remaining columns; the legal entity is the all-zero
					// GUID.
					values.put("id_urlico", "00000000-0000-0000-0000-000000000000");
					values.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
					values.put("count", cursor.getDouble(cursor.getColumnIndex("count")));
					values.put("price", cursor.getDouble(cursor.getColumnIndex("price")));
					// price_discount starts equal to price.
					values.put("price_discount", cursor.getDouble(cursor.getColumnIndex("price")));
					values.put("prod_rest", 0);
					values.put("id_pt", cursor.getString(cursor.getColumnIndex("id_pt")));
					values.put("comment", cursor.getString(cursor.getColumnIndex("comment")));
					values.put("price_edited", 0);
					values.put("discount", 0);
					values.put("price_client", 0);
					values.put("of_base", 1);
					values.put("id_discount", "");
					values.put("id_measure", "");
					// The lookup uses the request and product ids; several source lines for the
					// same pair update one target line in turn.
					Cursor cursor1 = targetDbHelper.database.query(
							"request_data",
							new String[]{"id_request"},
							"id_request=? AND id_product=?", new String[]{
									cursor.getString(cursor.getColumnIndex("id_request")),
									cursor.getString(cursor.getColumnIndex("id_product"))
							},
							null, null, null
					);
					if (!cursor1.moveToFirst()) {
						targetDbHelper.database.insert("request_data", null, values);
					} else {
						targetDbHelper.database.update("request_data",
								values,
								"id_request=? AND id_product=?",
								new String[]{
										cursor.getString(cursor.getColumnIndex("id_request")),
										cursor.getString(cursor.getColumnIndex("id_product"))
								});
					}
					cursor1.close();
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
				Log.v("ExchangeHelper", "Copy requests_data finished.");
			}
		}

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// ignore_send_documents
		copyTable(sourceDbHelper, targetDbHelper, "ignore_send_documents", new String[]{"_id", "document_type"});

		// From here to matching_expired_debt each feedback table is applied through
		// updateTableRows, with the updated-row counts added to sessionState.retries.
		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// requests
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "requests", "id_request");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// remains
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "remains", "id_remain");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// photoreports
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "photoreports", "id_report");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// writeoff
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "writeoff", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// encashment
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "encashment", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// refunds
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "refunds", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// passon_equip
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "passon_equip", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// inventory_equip
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "inventory_equip", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// edited_customers
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "edited_customers", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// supply
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "supply", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// reg_form
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "reg_form", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// payments
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "payments", "id_payment");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// registry_encashment
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "registry_encashment", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// equipment_data
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "equipment_data", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// groups_data
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "groups_data", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// matching_expired_debt
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "matching_expired_debt", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// tasks_status
		if (sourceDbHelper.tableExists("tasks_status")) {
			// Task status feedback: accept decides per task whether it is deleted, only
			// recoloured, or accepted or rejected.
			Log.v("ExchangeHelper", "Update tasks_status start...");
			targetDbHelper.beginTransaction();
			try {
				Cursor cursor = sourceDbHelper.database.query(
						"tasks_status",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					String idTask = cursor.getString(cursor.getColumnIndex("id_task"));
					// accept is read as text to tell an empty value apart and as int for its
					// number.
					String accept = cursor.getString(cursor.getColumnIndex("accept"));
					int isAccept = cursor.getInt(cursor.getColumnIndex("accept"));
					int colorColumnIndex = cursor.getColumnIndex("color");
					// accept -1 deletes the task, its data and its parameter values.
					if (isAccept == -1) {
						targetDbHelper.database.delete("tasks", "id_task=?", new String[]{idTask});
						targetDbHelper.database.delete("tasks_data", "id_task=?", new String[]{idTask});
						targetDbHelper.database.delete("tasks_params_data", "id_task=?", new String[]{idTask});
					} else if (TextUtils.isEmpty(accept)) {
						// An empty accept only updates the colour, and only when the source has a
						// color column.
						if (colorColumnIndex > -1) {
							values.put("color", AppUtils.parseColor(cursor.getString(colorColumnIndex)));
							targetDbHelper.database.update("tasks", values, "id_task=?", new String[]{idTask});
						}
					} else {
						// Any other accept is stored with the comment and, when present, the
						// colour.
						values.put("accept", isAccept);
						values.put("comment", cursor.getString(cursor.getColumnIndex("comment")));
						if (colorColumnIndex > -1) {
							values.put("color", AppUtils.parseColor(cursor.getString(colorColumnIndex)));
						}
						targetDbHelper.database.update("tasks", values, "id_task=?", new String[]{idTask});
						// accept below 1, e.g. 0, also sets the task data to is_send=-1,
						// to_send=0.
						if (isAccept < 1) {
							values.clear();
							values.put("is_send", -1);
							values.put("to_send", 0);
							targetDbHelper.database.update("tasks_data", values, "id_task=?", new String[]{idTask});
						}
					}
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
				Log.v("ExchangeHelper", "Update tasks_status finish");
			}
		}


		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// requests_pos_cancel
		if (sourceDbHelper.tableExists("requests_pos_cancel")) {
			// Cancellation messages are attached to request lines by request and product; pairs
			// with no matching line change nothing.
			Log.v("ExchangeHelper", "Update requests_pos_cancel start...");
			targetDbHelper.beginTransaction();
			try {
				Cursor cursor = sourceDbHelper.database.query(
						"requests_pos_cancel",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					String idRequest = cursor.getString(cursor.getColumnIndex("id_request"));
					String idProduct = cursor.getString(cursor.getColumnIndex("id_product"));
					values.put("message", cursor.getString(cursor.getColumnIndex("message")));
					// update only: no line is created for an unknown pair.
					targetDbHelper.database.update("request_data", values, "id_request=? AND id_product=?", new String[]{idRequest, idProduct});
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
				Log.v("ExchangeHelper", "Update requests_pos_cancel finish");
			}
		}

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// vehicle_pos_status
		if (sourceDbHelper.tableExists("vehicle_pos_status")) {
			// Vehicle line statuses: the message goes onto the matching vehicle request line.
			Log.v("ExchangeHelper", "Update vehicle_pos_status start...");
			targetDbHelper.beginTransaction();
			try {
				Cursor cursor = sourceDbHelper.database.query(
						"vehicle_pos_status",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					// The source's id_request is matched against vehicles_req_data.id_record.
					String idRecord = cursor.getString(cursor.getColumnIndex("id_request"));
					String idType = cursor.getString(cursor.getColumnIndex("id_type"));
					String idView = cursor.getString(cursor.getColumnIndex("id_view"));
					values.put("message", cursor.getString(cursor.getColumnIndex("message")));
					targetDbHelper.database.update("vehicles_req_data", values, "id_record=? AND id_type=? AND id_view=?", new String[]{idRecord, idType, idView});
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
				Log.v("ExchangeHelper", "Update vehicle_pos_status finish");
			}
		}
		// true means every step ran without a cancel.
		return true;
	}

    /**
     * Adds a label and a single-line contact field showing the effective value (defaultValue only
     * when value is null). A read-only field with non-empty controlParams also gets an action
     * button beside it; an editable field never does.
     */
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
        // Only null falls back to the default; an empty string is shown as it is.
        String value = param.value;
        if (value == null) {
            value = param.defaultValue;
        }
        result.setText(value);
        // As elsewhere, read-only fields are both unfocusable and disabled.
        result.setFocusable(!readonly);
        result.setEnabled(!readonly);
        result.setId(tag);
        // The action button exists only for read-only fields, where the text cannot be edited.
        if (!TextUtils.isEmpty(param.controlParams) && readonly) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.gravity = Gravity.CENTER_VERTICAL;
            result.setLayoutParams(params);
            LinearLayout hor = new LinearLayout(ctx);
            hor.setOrientation(LinearLayout.HORIZONTAL);
            hor.addView(result);
            ImageButton button = new ImageButton(ctx);
            // The button's tag holds controlParams.
            button.setTag(param.controlParams);
            // TELEPHONE, EMAIL and WEBSITE get matching icons; any other controlParams gives a
            // button with no icon.
            if ("TELEPHONE".equals(param.controlParams)) {
                button.setImageResource(R.drawable.ic_call);
            } else if ("EMAIL".equals(param.controlParams)) {
                button.setImageResource(R.drawable.ic_email);
            } else if ("WEBSITE".equals(param.controlParams)) {
                button.setImageResource(R.drawable.ic_web_site);
            }
            button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0));
            hor.addView(button);
            container.addView(hor);
            // ContactLinkClickListener receives the field whose text it acts on.
            button.setOnClickListener(new ContactLinkClickListener(result));
        } else {
            container.addView(result);
        }
        return result;
    }

    public static TextView createSelectView(final ViewGroup container, Context ctx, int tag,
                                            boolean readonly, ParamItem param, List options) {
        // Delegates to createAddressField with a null client, so the plain branch is always taken:
        // a dropdown when editable and choices exist, with item.type's ';' pieces appended to
        // options.
        TextView result = createAddressField(container, ctx, tag, readonly, param, options, (GoogleApiClient) null);
        return result;
    }

    /**
     * Shows a ';'-separated option list taken from controlParams; the effective value is the
     * zero-based selected index. A value that is not a number shows a toast and selects index 0.
     */
    public static View createRadioGroup(final ViewGroup container, Context ctx, int tag,
                                        boolean readonly, ParamItem param) {
        TextView label = createLabel(ctx, param);
        container.addView(label);
        View result = null;
        // position stays 0 when parsing fails.
        int position = 0;
        try {
            String value = param.value;
            if (value == null) {
                value = param.defaultValue;
            }
            position = Integer.valueOf(value);
        } catch (Exception e) {
            // The toast says the default value for the named label is set wrongly.
            String message = StringHelper.builder("Неверно задано значение по умолчанию для [")
                    .append(param.label).append("]").toString();
            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
        }

        // A read-only group is shown as a plain TextView with the selected label.
        if (readonly) {
            String title = "";
            if (!TextUtils.isEmpty(param.controlParams)) {
                String[] arr = param.controlParams.split(";");
                // An index beyond the options, e.g. 3 with three labels, throws
                // ArrayIndexOutOfBoundsException here.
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
            // An editable group gets id tag; its buttons get tag+1, tag+2 and so on.
            RadioGroup radioGroup = new RadioGroup(ctx);
            radioGroup.setId(tag);
            radioGroup.setEnabled(!readonly);
            // base keeps 345 unless an option's position matches; check() below runs only when a
            // button with that id exists in the group.
            int base = 345;
            if (!TextUtils.isEmpty(param.controlParams)) {
                int i = 0;
                // Example: tag 100 with "A;B;C" gives button ids 101 to 103, and value "1" checks
                // 102.
                int currentId = tag + 1;
                String[] arr = param.controlParams.split(";");
                for (String option : arr) {

                    RadioButton rb = new RadioButton(ctx);
                    rb.setText(option);
                    rb.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
                    rb.setId(currentId);
                    rb.setEnabled(!readonly);

                    radioGroup.addView(rb);

                    // i counts options from 0, the same index readViewValue returns through
                    // indexOfChild.
                    if (i == position) {
                        base = currentId;
                    }

                    i++;
                    currentId++;
                }
            }
            // findViewById guards check(), so an unmatched position leaves nothing checked.
            if (radioGroup.findViewById(base) != null) {
                radioGroup.check(base);
            }
            container.addView(radioGroup);
            result = radioGroup;
        }
        return result;
    }

    /**
     * Adds a label and a numeric field showing the effective value.
     */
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
        // Number with decimal flag and no signed flag, so the entry gives digits and a decimal
        // point but no minus sign; the input type is set on both variants.
        result.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        String value = param.value;
        if (value == null) {
            value = param.defaultValue;
        }
        // The value is shown as stored, with no number formatting.
        result.setText(value);
        result.setFocusable(!readonly);
        result.setEnabled(!readonly);
        result.setId(tag);
        container.addView(result);
        return result;
    }

    /**
     * Adds a label and a date field: a Button opening DatePickerClickListener when editable, a
     * TextView when read-only. The text is value, then defaultValue, then today shifted by
     * controlParams days as dd.MM.yyyy.
     */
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
        // Empty strings count as missing here, unlike the null-only test in the other builders.
        String dateValue = null;
        if (!TextUtils.isEmpty(param.value)) {
            dateValue = param.value;
        } else if (!TextUtils.isEmpty(param.defaultValue)) {
            dateValue = param.defaultValue;
        } else {
            // текущая дата, сдвинутая на заданное в options число дней
            Calendar now = Calendar.getInstance();
            // Example: empty value and default with controlParams "3" shows the date three days
            // from today.
            int daysOffset = 0;
            if (!TextUtils.isEmpty(param.controlParams)) {
                try {
                    // A controlParams that is not a number logs the error and shifts by 0.
                    daysOffset = Integer.parseInt(param.controlParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                now.add(Calendar.DAY_OF_MONTH, daysOffset);
            }
            dateValue = AppUtils.formatDate(now, "dd.MM.yyyy");
        }
        result.setText(dateValue);
        // White text on both variants.
        result.setTextColor(Color.WHITE);
        result.setEnabled(!readonly);
        container.addView(result);
        if (!readonly) {
            // Only an editable date gets the picker listener.
            result.setOnClickListener(new DatePickerClickListener(result));
        }
        return result;
    }

    /**
     * Adds a label and a time field like createDateView; without a value or default it shows the
     * current time as HH:mm.
     */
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
        // As in createDateView, empty strings count as missing.
        if (!TextUtils.isEmpty(param.value)) {
            timeValue = param.value;
        } else if (!TextUtils.isEmpty(param.defaultValue)) {
            timeValue = param.defaultValue;
        } else {
            Calendar now = Calendar.getInstance();
            // The current time is formatted through AppUtils.formatDate with the HH:mm pattern.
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

    /**
     * Adds a label and a weekday field whose value lists 1-based day numbers.
     */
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
        // Example: "2,5" ticks checkedItems[1] and [4] and shows the second and fifth names joined
        // by AppUtils.joinValues.
        List<String> weekdayLabels = new ArrayList<String>();
        // отмеченные пункты для диалога выбора
        boolean[] checkedItems = new boolean[DocumentLabels.weekdayNames.length];
        // A bad or out-of-range number stops parsing and keeps the days before it; an empty value
        // splits into one empty piece whose parse fails, so nothing is ticked.
        try {
            for (String dayId: selectedDaysIds) {
                int index = Integer.valueOf(dayId) - 1;
                checkedItems[index] = true;
                weekdayLabels.add(DocumentLabels.weekdayNames[index]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The display text holds the names; the raw numbers stay in the tag.
        String displayText = AppUtils.joinValues(weekdayLabels);
        TextView textView = new TextView(ctx);
        textView.setBackgroundResource(R.drawable.editable_cell);
        textView.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
        textView.setText(displayText);
        // The tag keeps the raw value, which readViewValue returns for WEEK_DAY.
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
            // WeekdaysClickListener gets the ticked array and the view it updates.
            button.setOnClickListener(new WeekdaysClickListener(checkedItems, textView));
        } else {
            container.addView(textView);
        }
        return textView;
    }

    /**
     * Adds a label and a single-line button showing the effective value in large text.
     */
    public static TextView createButtonView(final ViewGroup container, Context ctx, int tag,
                                            boolean readonly, ParamItem param) {
        TextView label = createLabel(ctx, param);
        container.addView(label);
        String value = param.value;
        if (value == null) {
            value = param.defaultValue;
        }
        Button button = new Button(ctx);
        // The button uses the edit-text background, so it looks like an input field.
        button.setBackgroundResource(R.drawable.edittext_selector);
        button.setTextAppearance(ctx, android.R.style.TextAppearance_Large);
        button.setSingleLine(true);
        button.setText(value);
        button.setFocusable(!readonly);
        button.setEnabled(!readonly);
        button.setId(tag);

        if (!readonly) {
            // Only an editable button opens ColumnWidthClickListener; a read-only one is disabled
            // and has no listener.
            button.setOnClickListener(new ColumnWidthClickListener(ctx, param, button));
        }

        container.addView(button);
        return button;
    }

    /**
     * Replaces list with the _id values of exchange_methods.
     */
    public static void loadExchangeMethods(DatabaseHelper dbHelper, List list) {
        if (!dbHelper.tableExists("exchange_methods")) {
            return;
        }
        Cursor allCursor = dbHelper.database.query("exchange_methods", new String[]{"_id"}, null, null, null, null, null);
        // A missing or empty table leaves the caller's list unchanged, so its current content acts
        // as the default.
        if (allCursor.getCount() > 0) {
            list.clear();
            while (allCursor.moveToNext()) {
                list.add(allCursor.getString(0));
            }
        }
        allCursor.close();
    }

    /**
     * Gathers file paths for the selected families whose files exist and are not yet in
     * pictures_to_upload, inserts the new ones there, adds every queued entry with flag 1, and
     * returns the whole list.
     */
    public static List collectFilesToUpload(DatabaseHelper dbHelper, List selectedDocs) {
        List files = new ArrayList();
        // Parameter files, photo report images and similar are looked up in param_files/; request
        // PDFs in exports/.
        String paramPictureDir = AppUtils.getDirectory("param_files/");
        String exportDir = AppUtils.getDirectory("exports/");
        // Requests: signature and photo parameter files of queued requests, then each queued
        // request's exported PDF.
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
                File srcFile = new File(StringHelper.concat(paramPictureDir, value));
                // A file is listed only if it exists and its full path is not already queued in
                // pictures_to_upload.
                if (srcFile.exists() && !dbHelper.hasRow("pictures_to_upload", "picture_name", srcFile.getPath())) {
                    files.add(srcFile.getPath());
                }
            }
            cursor.close();
            // Every queued request is read; those with an empty idDocument are skipped.
            Cursor docsCursor = dbHelper.database.query("requests", new String[]{"*"},"status=?",
                    new String[]{"(На отправку)"},
                    null, null, null);
            while (docsCursor.moveToNext()) {
                String docName = docsCursor.getString(docsCursor.getColumnIndex("idDocument"));
                if (TextUtils.isEmpty(docName)) {
                    continue;
                }
                // The PDF is looked up as exports/<idDocument>.pdf.
                File srcFile = new File(StringHelper.concat(exportDir, docName, ".pdf"));
                if (srcFile.exists() && !dbHelper.hasRow("pictures_to_upload", "picture_name", srcFile.getPath())) {
                    files.add(srcFile.getPath());
                }
            }
            docsCursor.close();
        }
        // Photo report images of queued reports.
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
                File srcFile = new File(StringHelper.concat(paramPictureDir, value));
                // Also skipped when the same path is already in this run's list.
                if (srcFile.exists() && !files.contains(srcFile.getPath())
                        && !dbHelper.hasRow("pictures_to_upload", "picture_name", srcFile.getPath())) {
                    files.add(srcFile.getPath());
                }
            }
            cursor.close();
        }
        // Work sheet signature and photo files of queued sheets.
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
                File srcFile = new File(StringHelper.concat(paramPictureDir, value));
                if (srcFile.exists() && !dbHelper.hasRow("pictures_to_upload", "picture_name", srcFile.getPath())) {
                    files.add(srcFile.getPath());
                }
            }
            cursor.close();
        }

        // Merchandising photos of queued records, plus any photo still at is_send=0.
        if (selectedDocs.contains("full") || selectedDocs.contains("unload_full")
                || selectedDocs.contains("merchandising")) {
            // The same OR is_send=0 widening as in buildExchangeData's [MERCHANDISING_PHOTO].
            Cursor cursor = dbHelper.database.rawQuery("SELECT merchandising_photo.image " +
                            "FROM merchandising_photo WHERE merchandising_photo.id_record IN" +
                            "(SELECT merchandising.id_record FROM merchandising WHERE merchandising.status=?) " +
                            "OR merchandising_photo.is_send=0 ",
                    new String[]{"(На отправку)"});
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("image"));
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                File srcFile = new File(StringHelper.concat(paramPictureDir, value));
                if (srcFile.exists() && !files.contains(srcFile.getPath())
                        && !dbHelper.hasRow("pictures_to_upload", "picture_name", srcFile.getPath())) {
                    files.add(srcFile.getPath());
                }
            }
            cursor.close();
        }
        // Registry photos of queued registries, plus any still at is_send=0.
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
                File srcFile = new File(StringHelper.concat(paramPictureDir, value));
                if (srcFile.exists() && !files.contains(srcFile.getPath())
                        && !dbHelper.hasRow("pictures_to_upload", "picture_name", srcFile.getPath())) {
                    files.add(srcFile.getPath());
                }
            }
            cursor.close();
        }
        // Refund line files of queued refunds.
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
                File srcFile = new File(StringHelper.concat(paramPictureDir, value));
                if (srcFile.exists() && !files.contains(srcFile.getPath())
                        && !dbHelper.hasRow("pictures_to_upload", "picture_name", srcFile.getPath())) {
                    files.add(srcFile.getPath());
                }
            }
            cursor.close();
        }

        // Signature, photo and plain file values of queued customer edits.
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
                File srcFile = new File(StringHelper.concat(paramPictureDir, value));
                if (srcFile.exists() && !dbHelper.hasRow("pictures_to_upload", "picture_name", srcFile.getPath())) {
                    files.add(srcFile.getPath());
                }
            }
            cursor.close();
        }

        // Unsent task parameter files, picked by the download selectors ("download_full" or
        // "tasks") rather than the upload ones.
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
                // The stored value is passed straight to AppUtils.getDirectory rather than joined
                // onto param_files/.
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
        // Product pictures are looked up in products_pics/.
        String productSrc = AppUtils.getDirectory("products_pics/");
        while (cursor.moveToNext()) {
            String value = cursor.getString(cursor.getColumnIndex("picture_name"));
            // имя файла - часть до ':'
            if (value.contains(":")) {
                // The file name is the part before the first ':', e.g. "pic.jpg:123" gives
                // "pic.jpg"; a value of only ":" splits into nothing and throws, which is caught
                // and leaves the value as it was.
                try {
                    value = value.split(":")[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The trimmed name is joined onto products_pics/ before the existence check.
            File src = new File(StringHelper.concat(productSrc, value));
            if (src.exists() && !dbHelper.hasRow("pictures_to_upload", "picture_name", src.getPath())) {
                files.add(src.getPath());
            }
        }
        cursor.close();

        // New paths are inserted in one transaction with only picture_name set; markDocumentsSent
        // later removes the flag 0 entries.
        if (files.size() > 0) {
            // запоминаем найденные файлы в очереди на выгрузку
            dbHelper.beginTransaction();
            // Every path found above is inserted, each as its own row.
            for (Object file : files) {
                ContentValues cv = new ContentValues();
                cv.put("picture_name", (String)file);
                dbHelper.database.insert("pictures_to_upload", null, cv);
            }
            dbHelper.commitTransaction();
        }

        // Entries with flag 1 are added back from the queue even if the scans above did not find
        // them.
        Cursor cursor2 = dbHelper.database.query("pictures_to_upload", new String[]{"picture_name"},
                "flag=?", new String[]{"1"}, null, null, null);
        while (cursor2.moveToNext()) {
            String picPath = cursor2.getString(cursor2.getColumnIndex("picture_name"));
            // A ':' suffix is cut as for product pictures.
            if (picPath.contains(":")) {
                try {
                    picPath = picPath.split(":")[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            File srcFile = new File(picPath);
            // Skipped when the file is gone or already listed.
            if (srcFile.exists() && !files.contains(srcFile.getPath())) {
                files.add(srcFile.getPath());
            }
        }
        cursor2.close();
        // The list holds path strings: the new finds followed by the flag 1 entries.
        return files;
    }

    /**
     * Text of a column with NULL turned into "", through readHtmlText without conversion; nearly
     * every row builder in buildExchangeData uses it.
     */
    private static String getCursorString(Cursor cursor, String colName) {
        String result = readHtmlText(cursor, colName, false);
        return result;
    }
}
