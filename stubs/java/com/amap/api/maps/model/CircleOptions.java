// Stand-in for the AMap SDK's CircleOptions: the project creates circles empty and sets every
// value on the Circle afterwards, so no option is read from here.
package com.amap.api.maps.model;

public class CircleOptions {
}
