/*
 * Array adapter for a spinner whose items are shown as HTML, in both the closed view and the
 * drop-down list. Each item must be a HighlightedText, and its toString text is parsed with
 * Html.fromHtml. The row layout must contain a TextView with id android.R.id.text1.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class HtmlSpinnerAdapter extends ArrayAdapter {
    HtmlSpinnerAdapter(ExchangeActivity act, Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final HighlightedText item = (HighlightedText)super.getItem(position);
        // The base adapter inflates or reuses the row and sets plain text first; that text is then
        // replaced with the parsed HTML.
        final View view = super.getDropDownView(position, convertView, parent);
        TextView text1 = (TextView) view.findViewById(android.R.id.text1);
        if (item != null) {
            text1.setText(Html.fromHtml(item.toString()));
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HighlightedText item = (HighlightedText) super.getItem(position);
        final View view = super.getView(position, convertView, parent);
        TextView text1 = (TextView) view.findViewById(android.R.id.text1);
        if (item != null) {
            text1.setText(Html.fromHtml(item.toString()));
        }
        return view;
    }
}
