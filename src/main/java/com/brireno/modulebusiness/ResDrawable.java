/*
 * Exposes this module's drawable ids as public static constants, each a copy of its R.drawable
 * value, in a class that cannot be instantiated.
 */
package com.brireno.modulebusiness;

import com.brireno.modulebusiness.R;

/**
 * Icons of the archive list rows.
 */
public final class ResDrawable {
    public static final int icon_checked = R.drawable.icon_checked;
    public static final int icon_unchecked = R.drawable.icon_unchecked;
    /**
     * The five constants from icon_pdf to icon_file form one group, and the seven icon_status_
     * constants below them form another.
     */
    public static final int icon_pdf = R.drawable.icon_pdf;
    public static final int icon_word = R.drawable.icon_word;
    public static final int icon_png = R.drawable.icon_png;
    public static final int icon_jpg = R.drawable.icon_jpg;
    public static final int icon_file = R.drawable.icon_file;
    public static final int icon_status_reviewing = R.drawable.icon_status_reviewing;
    public static final int icon_status_borrowing = R.drawable.icon_status_borrowing;
    public static final int icon_status_returned = R.drawable.icon_status_returned;
    public static final int icon_status_renewed = R.drawable.icon_status_renewed;
    public static final int icon_status_overdue = R.drawable.icon_status_overdue;
    public static final int icon_status_to_collect = R.drawable.icon_status_to_collect;
    public static final int icon_status_failed = R.drawable.icon_status_failed;

    /**
     * The private constructor keeps the class a holder of constants only.
     */
    private ResDrawable() {
    }
}
