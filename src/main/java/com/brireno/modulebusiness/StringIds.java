/*
 * Holds the ids of two row label strings as constants; the private constructor blocks instances.
 */
package com.brireno.modulebusiness;

import com.brireno.modulebusiness.R;

/**
 * Strings of the archive list rows.
 */
public final class StringIds {
    public static final int use_time_label = R.string.use_time_label;
    public static final int return_time_label = R.string.return_time_label;

    private StringIds() {
    }
}
