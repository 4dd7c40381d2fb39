/*
 * Declares an empty public class that has no fields or methods.
 */
package com.rallalia.ZJBaseUtils.Activity;

public class ZJActivity {

}
