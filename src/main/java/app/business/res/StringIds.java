/*
 * String ids for the add and remove labels on the archive detail screen, taken from R.
 */
package app.business.res;

import com.brireno.modulebusiness.R;

/**
 * Strings of the archive detail screen.
 */
public final class StringIds {
    public static final int car_add = R.string.car_add;
    public static final int car_remove = R.string.car_remove;

    private StringIds() {
    }
}
