/*
 * Copies eighteen R.id values into static int fields with identical names, so callers can reach
 * the clock-in views through one holder.
 */
package com.brireno.moduleuser;

// View ids of the clock-in screens (synergy), each taken from R.
public final class ResourceId
{
	public static final int back = R.id.back;
	public static final int cancel = R.id.cancel;
	public static final int confirm = R.id.confirm;
	public static final int down_up = R.id.down_up;
	public static final int map_rl = R.id.map_rl;
	public static final int poi_recycle = R.id.poi_recycle;
	public static final int sign_button = R.id.sign_button;
	public static final int sign_button_time = R.id.sign_button_time;
	public static final int sign_button_title = R.id.sign_button_title;
	public static final int sign_record = R.id.sign_record;
	public static final int sign_text = R.id.sign_text;
	public static final int user_edit = R.id.user_edit;
	public static final int user_map = R.id.user_map;
	public static final int user_name = R.id.user_name;
	public static final int user_sign_map = R.id.user_sign_map;
	public static final int user_sign_startlocation = R.id.user_sign_startlocation;
	public static final int user_sign_statistics = R.id.user_sign_statistics;
	public static final int user_sign_time = R.id.user_sign_time;
}
