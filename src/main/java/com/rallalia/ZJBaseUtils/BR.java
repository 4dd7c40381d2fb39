/*
 * Declares an empty public class with no members, so it carries no constants.
 */
package com.rallalia.zjbaseutils;

public class BR {
}
