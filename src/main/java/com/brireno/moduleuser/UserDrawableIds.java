/*
 * Copies four drawable ids from R.drawable; one of them, user_location_out, is also held by
 * MapRes, so both fields carry the same id.
 */
package com.brireno.moduleuser;

// Drawables of the clock-in screen, each taken from R.
public final class UserDrawableIds
{
	public static final int user_btn_sign_in = R.drawable.user_btn_sign_in;
	public static final int user_btn_sign_out = R.drawable.user_btn_sign_out;
	public static final int user_location_out = R.drawable.user_location_out;
	public static final int user_map_marker = R.drawable.user_map_marker;
}
