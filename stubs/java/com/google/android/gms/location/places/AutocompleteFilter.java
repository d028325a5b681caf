// Stand-in for Google Play services Places (play-services-places, whose GeoDataApi was shut down):
// restricts suggestions to a place type (2 = addresses).
package com.google.android.gms.location.places;

public class AutocompleteFilter {
	private final int typeFilter;

	AutocompleteFilter(int typeFilter) {
		this.typeFilter = typeFilter;
	}

	public static class Builder {
		private int typeFilter;

		public Builder setTypeFilter(int typeFilter) {
			this.typeFilter = typeFilter;
			return this;
		}

		public AutocompleteFilter build() {
			return new AutocompleteFilter(typeFilter);
		}
	}
}
