// Stand-in for Google Play services Places (play-services-places, whose GeoDataApi was shut down).
// The Places service is not reachable from here, so every query answers no predictions: an empty,
// successful buffer.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public class GeoDataApi {
	GeoDataApi() {
	}

	public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
			LatLngBounds bounds, AutocompleteFilter filter) {
		return new PendingResult<AutocompletePredictionBuffer>(
				new AutocompletePredictionBuffer(new Status(0), new ArrayList<AutocompletePrediction>()));
	}
}
