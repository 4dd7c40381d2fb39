/*
 * Declares an empty public class with no members or behavior.
 */
package com.brirodor.utils;

public class ProguardCreater {
}
