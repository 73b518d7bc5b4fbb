/*
 * Drawable ids for normal and refused process steps and for lacking and warning states, read from
 * the user module's R.
 */
package app.user.core;

import com.brireno.moduleuser.R;

// Background drawables of the attendance day detail, each taken from R.
public final class BackgroundRes
{
	public static final int processNormalBg = R.drawable.process_normal_bg;
	public static final int processRefusedBg = R.drawable.process_refused_bg;
	public static final int stateLackBg = R.drawable.state_lack_bg;
	public static final int stateWarnBg = R.drawable.state_warn_bg;
}
