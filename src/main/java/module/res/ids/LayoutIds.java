/*
 * Re-exports three R layout ids, a screen and two item layouts, so callers need not import the
 * business module's R.
 */
package module.res.ids;

import com.brireno.modulebusiness.R;

/**
 * Layouts of the archives home screen.
 */
public final class LayoutIds {
    public static final int activityArchivesMain = R.layout.activity_archives_main;
    public static final int itemBorrowFirst = R.layout.item_borrow_first;
    public static final int itemBorrowSecond = R.layout.item_borrow_second;

    private LayoutIds() {
    }
}
