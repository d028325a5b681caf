/*
 * Shows one labelled row of customer info read from a database cursor, and handles the row's file
 * download and open actions. loadFromCursor fills the fields; bindHolder attaches a
 * CustomerInfoHolder and calls release, which renders the value according to the type string. The
 * shown value is dataValue when present, else value, else defaultValue. Clicks on the action
 * button or a BUTTON row go to one shared ContactClickListener, which gets this item.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

import java.io.File;
import java.util.ArrayList;

public class CustomerInfoItem implements ListItem {

    /**
     * Used to build dialogs, intents and resources, so it must be an Activity-capable context for
     * confirmDownload and openFile.
     */
    Context context;
    /**
     * Set on each bindHolder; release reads it, so release must not run before the first bind.
     */
    CustomerInfoHolder holder;
    String label = "";
    String type = "";
    String value;
    String defaultValue = "";
    String controlParams = "";
    /**
     * Only assigned when the cursor has a non-null data_value column, and that also sets both
     * flags below.
     */
    String dataValue = null;
    boolean hasDataValue = false;
    int flag;
    boolean useDataValue = false;

    View.OnClickListener clickListener = new ContactClickListener(this);

    public CustomerInfoItem(Context context){
        this.context = context;
    }

    /**
     * The MIME type is looked up from the file name's extension; an unknown extension gives null,
     * leaving the type for the chooser to resolve.
     */
    void openFile(File f) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(f.toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Log.v("CustomerInfoItem", "extension "+ext);
        Log.v("CustomerInfoItem", "mimetype "+mimeType);

        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        // Above API 23 the file is shared through a FileProvider whose authority is the package
        // name, with read permission granted to the receiver; older versions pass a plain file
        // Uri.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            newIntent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName(), f), mimeType);
            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        else {
            newIntent.setDataAndType(Uri.fromFile(f), mimeType);
        }
        this.context.startActivity(Intent.createChooser(newIntent, "Открыть"));
    }


    /**
     * Asks before downloading; only the positive button starts downloadFile, and the negative
     * button just closes the dialog.
     */
    void confirmDownload(final String method){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Загрузить файл сейчас?");
        builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadFile(method);
            }

        });

        builder.setNegativeButton("Отмена", null);

        builder.show();


    }

    /**
     * Starts an asynchronous download for the given method; FileCheckCallback gets this item and
     * the same method for when the task finishes.
     */
    final void downloadFile(final String method) {
        FileDownloadTask t = new FileDownloadTask(context, method, new FileCheckCallback(this, method));
        t.execute();
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.customer_info_item;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }


    @Override
    public void fillValues(ContentValues cv) {



    }

    /**
     * Columns label, type, default_value and control_params must exist and map null to empty;
     * data_value and flag are optional, as a missing column yields index -1 and is skipped.
     */
    public void loadFromCursor(Cursor cursor) {
        String val;

        val = cursor.getString(cursor.getColumnIndex("id_param"));

        val = cursor.isNull(cursor.getColumnIndex("label")) ? "" : cursor.getString(cursor.getColumnIndex("label"));
        label = val;

        val = cursor.isNull(cursor.getColumnIndex("type")) ? "" : cursor.getString(cursor.getColumnIndex("type"));
        type = val;

        val = cursor.isNull(cursor.getColumnIndex("default_value")) ? "" : cursor.getString(cursor.getColumnIndex("default_value"));
        defaultValue = val;

        val = cursor.isNull(cursor.getColumnIndex("control_params")) ? "" : cursor.getString(cursor.getColumnIndex("control_params"));
        controlParams = val;

        // Kept as null when the column is null, so release can fall back to defaultValue.
        value = cursor.getString(cursor.getColumnIndex("value"));

        int colIdx = cursor.getColumnIndex("data_value");
        if (colIdx > -1 && !cursor.isNull(colIdx)){
            dataValue = cursor.getString(colIdx);
            useDataValue = true;
            hasDataValue = true;
        }

        colIdx = cursor.getColumnIndex("flag");
        if (colIdx > -1) {
            flag = cursor.isNull(colIdx)?0: cursor.getInt(colIdx);
        }

    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        // The holder is assumed to be a CustomerInfoHolder, as created by createHolder.
        this.holder = (CustomerInfoHolder)holder;
        this.holder.labelView.setVisibility(View.VISIBLE);
        this.holder.labelView.setText(label);

        this.holder.valueView.setEnabled(false);
        this.holder.valueView.setBackgroundResource(R.drawable.editable_cell);
        this.holder.valueView.setTextColor(context.getResources().getColor(R.color.ab_orange));

        // Label and base styling are set here; release sets the type-specific content and can run
        // again later to redraw the value.
        release();
    }

    @Override
    public void release() {
        // Reset first because holders are reused: only LINKTEXT shows the button again, and BUTTON
        // hides the label.
        holder.actionButton.setVisibility(View.GONE);
        holder.valueView.setVisibility(View.VISIBLE);

        if ("TEXT".equals(type)){
            holder.valueView.setText(Html.fromHtml(
                    useDataValue?dataValue:(value!=null?value:defaultValue)));
        } else if ("NUMBER".equals(type) || "TIME".equals(type) || "DATE".equals(type)
                || "LIST".equals(type)){
            holder.valueView.setText(useDataValue?dataValue:(value!=null?value:defaultValue));
        } else if ("FIXEDTEXT".equals(type)){
            holder.valueView.setVisibility(View.GONE);
        }  else if ("LINKTEXT".equals(type)){
            holder.valueView.setText(useDataValue?dataValue:(value!=null?value:defaultValue));
            // The tag carries the control kind for the shared click listener; TELEPHONE, EMAIL and
            // WEBSITE each pick their own icon.
            if (controlParams != null) {
                holder.actionButton.setTag(controlParams);
                holder.actionButton.setVisibility(View.VISIBLE);
                if ("TELEPHONE".equals(controlParams))
                    holder.actionButton.setImageResource(R.drawable.ic_call);
                else if ("EMAIL".equals(controlParams))
                    holder.actionButton.setImageResource(R.drawable.ic_email);
                else if ("WEBSITE".equals(controlParams))
                    holder.actionButton.setImageResource(R.drawable.ic_web_site);
            }
            holder.actionButton.setOnClickListener(clickListener);
        } else if ("RADIOGROUP".equals(type)){
            // The value is an index into controlParams split by ";", e.g. controlParams "A;B;C"
            // with value "2" shows "C"; a value that does not parse as a number falls back to
            // index 0.
            int idx = 0;
            try {
                idx = Integer.valueOf(useDataValue ? dataValue : (value != null ? value : defaultValue));
            } catch(Exception ex){}
            String readableValue = "";
            if (controlParams != null)
                readableValue = controlParams.split(";")[idx];
            holder.valueView.setText(readableValue);
        } else if ("WEEK_DAY".equals(type)){
            // The value is a comma list of day numbers starting at 1, e.g. "1,3" maps to
            // weekdayNames[0] and weekdayNames[2]; a bad entry stops the loop but keeps the days
            // already added.
            String text = value != null ? value : defaultValue;
            text = useDataValue ? dataValue : text;
            ArrayList<String> list = new ArrayList<>();
            String[] days = text.split(",");
            try {
                for (int i = 0; i < days.length; i++) {
                    list.add(DocumentLabels.weekdayNames[Integer.valueOf(days[i]) - 1]);
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
            text = AppUtils.listToString(list);
            holder.valueView.setText(text);
        }
        else if ("CHECKBOX".equals(type)){
            String text = value != null ? value : defaultValue;
            text = useDataValue ? dataValue : text;
            // Only the exact string "1" counts as checked; any other text shows the unchecked
            // answer.
            holder.valueView.setText(text.equals("1") ? "Да" : "Нет");
        } else if ("BUTTON".equals(type)){
            holder.labelView.setVisibility(View.GONE);
            // A FILE button is always clickable, but a PHOTO button only when dataValue is
            // non-empty; otherwise the row shows nothing but its hidden parts.
            if ("FILE".equals(controlParams) || ("PHOTO".equals(controlParams) && !TextUtils.isEmpty(dataValue))){
                holder.valueView.setText(label);
                holder.valueView.setTag(controlParams);
                holder.valueView.setOnClickListener(clickListener);
                holder.valueView.setEnabled(true);
                holder.valueView.setBackgroundResource(R.drawable.custom_button);
                final int color = context.getResources().getColor(R.color.ab_white);
                holder.valueView.setTextColor(color);
            }
            else
                holder.valueView.setVisibility(View.GONE);

        }

        // Bold italic marks a value that came from data_value; plain bold marks value or
        // defaultValue.
        if (useDataValue) {
            holder.valueView.setTypeface(null, Typeface.BOLD_ITALIC);
        }
        else {
            holder.valueView.setTypeface(null, Typeface.BOLD);
        }
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new CustomerInfoHolder(adapter);
    }

    @Override
    public int getViewType() {
        return 25;
    }
}
