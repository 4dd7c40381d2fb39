// Stand-in for Google Maps' GoogleMapOptions: the options a MapView is made with; the project sets
// none, so the map starts from the SDK's defaults.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
}
