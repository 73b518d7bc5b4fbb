/*
 * Layout ids for the archive detail screen and its info rows, taken from the business module's R.
 */
package app.business.res;

import com.brireno.modulebusiness.R;

/**
 * Layouts of the archive detail screen.
 */
public final class LayoutIds {
    public static final int activity_archives_detail = R.layout.activity_archives_detail;
    public static final int item_detail_info = R.layout.item_detail_info;

    private LayoutIds() {
    }
}
