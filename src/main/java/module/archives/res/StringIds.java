/*
 * Re-exports three R string ids as constants; they hold resource ids, which must be resolved with
 * getString.
 */
package module.archives.res;

import com.brireno.modulebusiness.R;

/**
 * Borrow types of the borrowing form.
 */
public final class StringIds {
    public static final int insideBorrow = R.string.inside_borrow;
    public static final int outsideBorrow = R.string.outside_borrow;
    public static final int copyBorrow = R.string.copy_borrow;

    private StringIds() {
    }
}
