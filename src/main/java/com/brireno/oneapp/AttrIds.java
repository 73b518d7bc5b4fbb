/*
 * Holds one public static array of two fixed int ids.
 */
package com.brireno.oneapp;

public final class AttrIds {
    public static final int[] ids = {2130969394, 2130969395};
}
