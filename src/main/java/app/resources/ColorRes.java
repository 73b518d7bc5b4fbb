/*
 * Groups the user module's backgrounds, check marks, audit backgrounds and sign-in line colours in
 * one holder. The R class in each initializer, not this class's name, decides the resource type.
 */
package app.resources;

import com.brireno.moduleuser.R;

// Colour resources of the user module (the check marks are drawables), each taken from R.
public final class ColorRes
{
	/**
	 * bgGray and bgGrey read two distinct colour resources, not one resource under two spellings.
	 */
	public static final int bgGray = R.color.bg_gray;
	public static final int bgGrey = R.color.bg_grey;
	public static final int bgNormal = R.color.bg_normal;
	public static final int bgOrange = R.color.bg_orange;
	public static final int bgRed = R.color.bg_red;
	public static final int checked = R.drawable.checked;
	public static final int icon_checked = R.drawable.icon_checked;
	public static final int icon_unchecked = R.drawable.icon_unchecked;
	public static final int unchecked = R.drawable.unchecked;
	/**
	 * The audit backgrounds and tabDivider are drawables as well.
	 */
	public static final int auditBg = R.drawable.audit_bg;
	public static final int auditRefusedBg = R.drawable.audit_refused_bg;
	public static final int sign_line_first_inside = R.color.sign_line_first_inside;
	public static final int sign_line_first_outside = R.color.sign_line_first_outside;
	public static final int sign_line_inside = R.color.sign_line_inside;
	public static final int sign_line_outside = R.color.sign_line_outside;
	public static final int tabDivider = R.drawable.tab_divider;
}
