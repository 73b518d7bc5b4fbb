/*
 * Layout ids for the sect and borrow info dialogs and the borrow info row, copied from the
 * business module's R.
 */
package business.res.ids;

import com.brireno.modulebusiness.R;

/**
 * Layouts of the archive dialogs (SectDialog, BorrowInfoDialog).
 */
public final class LayoutIds {
    public static final int dialog_sect = R.layout.dialog_sect;
    public static final int dialog_borrow_info = R.layout.dialog_borrow_info;
    public static final int item_borrow_info = R.layout.item_borrow_info;

    private LayoutIds() {
    }
}
