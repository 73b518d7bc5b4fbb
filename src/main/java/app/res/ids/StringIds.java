/*
 * Holds the edit label string id from the business module's R.
 */
package app.res.ids;

import com.brireno.modulebusiness.R;

/**
 * Strings of the archive search screen.
 */
public final class StringIds {
    public static final int edit = R.string.edit;

    private StringIds() {
    }
}
