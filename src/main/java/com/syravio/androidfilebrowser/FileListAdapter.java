/*
 * Draws file browser rows with ArrayAdapter's default text view, then puts the matching FileItem's
 * icon to the left of the text.
 */
package com.syravio.androidfilebrowser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class FileListAdapter extends ArrayAdapter {

    final FileBrowserActivity activity;

    FileListAdapter(FileBrowserActivity activity2, Context context, int i, int resource, List list) {
        super(context, i, resource, list);

        activity = activity2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);

        // The icon is looked up in activity.fileList by adapter position, so that list must hold
        // the same items in the same order as the adapter. An icon of -1 becomes 0, which leaves
        // no drawable.
        textView.setCompoundDrawablesWithIntrinsicBounds(activity.fileList.get(position).icon != -1 ? activity.fileList.get(position).icon : 0, 0, 0, 0);
        textView.setEllipsize(null);
        // Converts 3dp to pixels with rounding. At density 2.0 this gives 6.5, truncated to 6.
        textView.setCompoundDrawablePadding((int)(3.0f * activity.getResources().getDisplayMetrics().density + 0.5f));
        textView.setBackgroundColor(-3355444);

        return view;
    }
}
