/*
 * Copies the two clock-in layout ids from R.layout into static fields named after them.
 */
package com.brireno.moduleuser;

// Layouts of the clock-in screens (synergy), each taken from R.
public final class LayoutRes
{
	public static final int user_activity_synergy_signin = R.layout.user_activity_synergy_signin;
	public static final int user_sign_check = R.layout.user_sign_check;
}
