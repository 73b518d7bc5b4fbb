/*
 * Holds the attendance tabs array id from the user module's R.
 */
package app.module.user;

import com.brireno.moduleuser.R;

// Array resources of the user module, each taken from R.
public final class ArrayRes
{
	public static final int attendanceTabs = R.array.attendance_tabs;
}
