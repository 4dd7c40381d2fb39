/*
 * Declares an empty public class that has no fields or methods.
 */
package com.rallalia.ZJBaseUtils.Class;

public class ZJClass {
}
