/*
 * Holds the drawable ids for the user module's avatars, arrows, sort indicators, sign-in icons and
 * location and point markers, all copied from its R under a mix of camelCase and resource-style
 * names.
 */
package app.resources;

import com.brireno.moduleuser.R;

// Drawable resources of the user module, each taken from R.
public final class DrawableRes
{
	public static final int arrow_collapsed = R.drawable.arrow_collapsed;
	public static final int arrow_expanded = R.drawable.arrow_expanded;
	/**
	 * defaultAvatar and default_avatar both read R.drawable.default_avatar, so either name gives
	 * the same id.
	 */
	public static final int defaultAvatar = R.drawable.default_avatar;
	public static final int default_avatar = R.drawable.default_avatar;
	public static final int orgAvatar = R.drawable.org_avatar;
	public static final int sort_down = R.drawable.sort_down;
	public static final int sort_up = R.drawable.sort_up;
	public static final int arrowDownAlternate = R.drawable.arrow_down_alternate;
	public static final int arrowDownDefault = R.drawable.arrow_down_default;
	public static final int arrowUpAlternate = R.drawable.arrow_up_alternate;
	public static final int arrowUpDefault = R.drawable.arrow_up_default;
	/**
	 * ic_arrow_collapsed and ic_arrow_expanded are drawables separate from arrow_collapsed and
	 * arrow_expanded above, not aliases of them.
	 */
	public static final int ic_arrow_collapsed = R.drawable.ic_arrow_collapsed;
	public static final int ic_arrow_expanded = R.drawable.ic_arrow_expanded;
	/**
	 * Sign-in icons come in inside and outside variants for both start and status, plus a first
	 * arrow and an other start icon.
	 */
	public static final int ic_sign_arrow_first = R.drawable.ic_sign_arrow_first;
	public static final int ic_sign_start_inside = R.drawable.ic_sign_start_inside;
	public static final int ic_sign_start_other = R.drawable.ic_sign_start_other;
	public static final int ic_sign_start_outside = R.drawable.ic_sign_start_outside;
	public static final int ic_sign_status_inside = R.drawable.ic_sign_status_inside;
	public static final int ic_sign_status_outside = R.drawable.ic_sign_status_outside;
	public static final int locationMarker = R.drawable.location_marker;
	/**
	 * Point drawables come in inside, normal and outside variants.
	 */
	public static final int pointInside = R.drawable.point_inside;
	public static final int pointNormal = R.drawable.point_normal;
	public static final int pointOutside = R.drawable.point_outside;
}
