/*
 * Adapter for an autocomplete field that lists Google Places predictions in two-line rows.
 * getAutocomplete runs a blocking query for the typed text and returns a detached list or null.
 * getFilter returns an AutocompleteFilter2 bound to this adapter. The rows come from the
 * predictions field, which getCount, getItem and getView read instead of ArrayAdapter's own
 * storage. Each row shows the prediction's primary text above its secondary text.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PlacesAutocompleteAdapter
        extends ArrayAdapter implements Filterable {

    private static final CharacterStyle BOLD_STYLE=new StyleSpan(Typeface.BOLD);

    GoogleApiClient apiClient;

    LatLngBounds bounds;

    AutocompleteFilter autocompleteFilter;

    /**
     * getCount, getItem and getView all index into this list, so it must be set before the list is
     * drawn.
     */
    ArrayList<AutocompletePrediction> predictions;

    // Blocking Places query; returns null when the client is not connected or the call fails.
    ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        if (apiClient.isConnected()) {
            Log.i("AutocompleteAdapter", "Starting autocomplete query for: " + constraint);
            // await blocks the calling thread until the result arrives or 60 seconds pass.
            AutocompletePredictionBuffer buffer = Places.GeoDataApi.getAutocompletePredictions(apiClient,
                    constraint.toString(), bounds, autocompleteFilter).await(60L, TimeUnit.SECONDS);
            Status status = buffer.getStatus();
            if (!status.isSuccess()) {
                Log.e("AutocompleteAdapter", "Error getting autocomplete prediction API call: " + status.toString());
                // A failed buffer is released before returning null, so it does not keep holding
                // its data.
                buffer.release();
                return null;
            }
            Log.i("AutocompleteAdapter", "Query completed. Received " + buffer.getCount() + " predictions.");
            // freezeAndClose copies each prediction into a standalone list and closes the buffer,
            // so the results outlive it.
            return DataBufferUtils.freezeAndClose(buffer);
        }
        Log.e("AutocompleteAdapter", "Google API client is not connected for autocomplete query.");
        return null;
    }

    @Override
    public Object getItem(int position) {
        return(predictions.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the two-line row; the text it puts into text1 is then
        // replaced below.
        View row=super.getView(position, convertView, parent);

        AutocompletePrediction item=predictions.get(position);

        TextView textView1=
                (TextView)row.findViewById(android.R.id.text1);
        TextView textView2=
                (TextView)row.findViewById(android.R.id.text2);

        // getPrimaryText and getSecondaryText apply BOLD_STYLE to the parts that match the query.
        textView1.setText(item.getPrimaryText(BOLD_STYLE));
        textView2.setText(item.getSecondaryText(BOLD_STYLE));

        return(row);
    }


    public PlacesAutocompleteAdapter(Context context, GoogleApiClient apiClient,
                                     LatLngBounds bounds, AutocompleteFilter filter) {
        // text1 is the view ArrayAdapter fills itself; text2 gets its text only in getView.
        super(context,
                android.R.layout.simple_expandable_list_item_2,
                android.R.id.text1);
        this.apiClient = apiClient;
        this.bounds = bounds;
        this.autocompleteFilter = filter;
    }

    @Override
    public int getCount() {
        return(predictions.size());
    }

    @Override
    public Filter getFilter() {
        // A new filter object is made on each call, and each one is tied to this adapter.
        Filter filter = new AutocompleteFilter2(this);
        return filter;
    }

}
