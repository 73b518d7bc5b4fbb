/*
 * Its single field, user_location_out, comes from R.drawable, and UserDrawableIds holds the same
 * id.
 */
package com.brireno.moduleuser;

// Map drawables of the location picker, each taken from R.
public final class MapRes
{
	public static final int user_location_out = R.drawable.user_location_out;
}
