// Stand-in for Google Play services Places (play-services-places, whose GeoDataApi was shut down):
// one address suggestion; the style is applied to the part that matches the query.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {
	CharSequence getPrimaryText(CharacterStyle matchStyle);

	CharSequence getSecondaryText(CharacterStyle matchStyle);

	CharSequence getFullText(CharacterStyle matchStyle);
}
