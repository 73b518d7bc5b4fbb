/*
 * One array id, user_msg, copied from R.array into a static field.
 */
package com.brireno.moduleuser;

// Array resources of the clock-in screen, each taken from R.
public final class UserArrayIds
{
	public static final int user_msg = R.array.user_msg;
}
