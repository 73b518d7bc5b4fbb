/*
 * View ids for the travel home and review list fragments, copied from the travel module's R for
 * findViewById lookups.
 */
package app.modules.travel;

import com.brireno.moduletravel.R;

/**
 * Views of the travel home and review list fragments.
 */
public final class IdRes {
    public static final int titleLayout = R.id.titleLayout;
    public static final int backIv = R.id.backIv;
    public static final int searchTv = R.id.searchTv;
    public static final int ringChar = R.id.ringChar;
    public static final int moreRv = R.id.moreRv;
    public static final int expandTv = R.id.expandTv;
    /**
     * The ids ending in 2 repeat ringChar, moreRv and expandTv, so a second group of the same
     * three views gets ids of its own.
     */
    public static final int ringChar2 = R.id.ringChar2;
    public static final int moreRv2 = R.id.moreRv2;
    public static final int expandTv2 = R.id.expandTv2;
    public static final int refreshLv = R.id.refreshLv;
    public static final int descTv = R.id.descTv;
    public static final int examineRv = R.id.examineRv;

    private IdRes() {
    }
}
