package app.resources;

import com.brireno.moduleuser.R;

// Resource identifiers, each named after its hexadecimal value.
public final class DimenIds
{
	/**
	 * Each value equals the hex in its name: 0x7F070000 is 2131165184, and adding 0x16F (367)
	 * gives 2131165551.
	 */
	public static final int DIMEN_7F07016F = 2131165551;
	public static final int DIMEN_7F070172 = 2131165554;
	public static final int DIMEN_7F070173 = 2131165555;
	public static final int DIMEN_7F070174 = 2131165556;

	// plain names used by the code, each taken from R
	public static final int avatar_left_margin = R.dimen.avatar_left_margin;
	public static final int contacts_avatar_margin_start = R.dimen.contacts_avatar_margin_start;
}
