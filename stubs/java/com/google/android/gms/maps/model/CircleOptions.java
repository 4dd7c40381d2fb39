// Stand-in for Google Maps' CircleOptions: the project sets no option, so a circle starts from the
// SDK's defaults and is shaped through its setters.
package com.google.android.gms.maps.model;

public final class CircleOptions {
}
