// Stand-in for Google Maps' PolylineOptions: the project sets no option, so a polyline starts from
// the SDK's defaults and is shaped through its setters.
package com.google.android.gms.maps.model;

public final class PolylineOptions {
}
