/*
 * Re-exports seven R drawable ids of borrow status icons under shorter names. Each field name
 * drops the icon_status_ prefix, so statusToCollect stands for icon_status_to_collect.
 */
package module.res.ids;

import com.brireno.modulebusiness.R;

/**
 * Borrow status icons of the archives home screen.
 */
public final class ResDrawable {
    public static final int statusBorrowing = R.drawable.icon_status_borrowing;
    public static final int statusReturned = R.drawable.icon_status_returned;
    public static final int statusOverdue = R.drawable.icon_status_overdue;
    public static final int statusRenewed = R.drawable.icon_status_renewed;
    public static final int statusReviewing = R.drawable.icon_status_reviewing;
    public static final int statusFailed = R.drawable.icon_status_failed;
    public static final int statusToCollect = R.drawable.icon_status_to_collect;

    private ResDrawable() {
    }
}
