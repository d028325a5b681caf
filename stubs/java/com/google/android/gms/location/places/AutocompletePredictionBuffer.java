// Stand-in for Google Play services Places (play-services-places, whose GeoDataApi was shut down):
// the suggestions of one query with the query's status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class AutocompletePredictionBuffer extends DataBuffer<AutocompletePrediction> {
	private final Status status;

	public AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
		super(predictions);
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}
}
