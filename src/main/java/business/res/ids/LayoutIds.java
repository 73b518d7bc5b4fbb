package business.res.ids;

import com.brireno.modulebusiness.R;

/**
 * Layouts of the archive dialogs (SectDialog, BorrowInfoDialog).
 */
public final class LayoutIds {
    public static final int w = R.layout.dialog_sect;
    public static final int k = R.layout.dialog_borrow_info;
    public static final int r = R.layout.item_borrow_info;

    private LayoutIds() {
    }
}
