/*
 * Re-exports one R layout id from the business module as a constant.
 */
package module.archives.res;

import com.brireno.modulebusiness.R;

/**
 * Layout of the borrowing form.
 */
public final class LayoutIds {
    public static final int fragmentBorrowing = R.layout.fragment_borrowing;

    private LayoutIds() {
    }
}
