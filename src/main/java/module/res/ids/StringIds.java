/*
 * Re-exports five R string ids under camelCase names; each holds a resource id, not text, and must
 * be resolved with getString or set as a resource.
 */
package module.res.ids;

import com.brireno.modulebusiness.R;

/**
 * Strings of the archives home screen.
 */
public final class StringIds {
    public static final int borrowTitle = R.string.borrow_title;
    public static final int carTitle = R.string.car_title;
    public static final int newTitle = R.string.new_title;
    public static final int useTimeLabel = R.string.use_time_label;
    public static final int returnTimeLabel = R.string.return_time_label;

    private StringIds() {
    }
}
