/*
 * Filters place autocomplete suggestions for PlacesAutocompleteAdapter. performFiltering runs on
 * Android's filter worker thread and asks the owner for predictions. publishResults runs on the UI
 * thread, stores the predictions in owner.predictions and notifies the adapter.
 */
package com.gartedex.aclient;

import android.widget.Filter;

import com.google.android.gms.location.places.AutocompletePrediction;

import java.util.ArrayList;

class AutocompleteFilter2 extends Filter {

    final PlacesAutocompleteAdapter owner;

    AutocompleteFilter2(PlacesAutocompleteAdapter owner) {
        this.owner = owner;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        // Predictions are shown as their full text with no styling spans (null style); any other
        // value uses Filter's default conversion.
        if (resultValue instanceof AutocompletePrediction) {
            AutocompletePrediction prediction = (AutocompletePrediction) resultValue;
            return prediction.getFullText(null);
        } else {
            return super.convertResultToString(resultValue);
        }
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        ArrayList<AutocompletePrediction> filterData = new ArrayList<AutocompletePrediction>();
        // A null constraint yields an empty result. A null list from getAutocomplete is counted
        // as 0.
        if (constraint != null) {
            filterData = owner.getAutocomplete(constraint);
        }
        filterResults.values = filterData;
        filterResults.count = filterData != null ? filterData.size() : 0;
        return filterResults;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence contraint, FilterResults results) {
        // With no results, the owner's previous predictions list is kept, but the adapter is told
        // its data is invalid.
        if (results != null && results.count > 0) {
            owner.predictions = (ArrayList<AutocompletePrediction>) results.values;
            owner.notifyDataSetChanged();
        } else {
            owner.notifyDataSetInvalidated();
        }
    }
}
