/*
 * Holds int resource identifiers, four as fixed literals and two copied from the imported R class,
 * so callers read them from one holder.
 */
package app.resources;

import com.brireno.moduleuser.R;

// Resource identifiers, each named after its hexadecimal value.
public final class StringIds
{
	public static final int STRING_7F060056 = 2131099734;
	public static final int STRING_7F06005D = 2131099741;
	public static final int STRING_7F060069 = 2131099753;
	public static final int STRING_7F060089 = 2131099785;
	/**
	 * These two take their values from R.color, not from literals, so they follow whatever ids the
	 * build assigns.
	 */
	public static final int status_text_default = R.color.status_text_default;
	public static final int status_text_highlight = R.color.status_text_highlight;
}
