// Stand-in for Google Play services Places (play-services-places, whose GeoDataApi was shut down):
// the API a GoogleApiClient adds (GEO_DATA_API) and the entry point of its queries (GeoDataApi).
package com.google.android.gms.location.places;

public final class Places {
	public static final GeoDataApi GeoDataApi = new GeoDataApi();
	public static final GeoDataApi GEO_DATA_API = GeoDataApi;

	private Places() {
	}
}
