/*
 * Copies ten view ids of com.brireno.modulebusiness.R into same-named constants, with no state or
 * behaviour.
 */
package business.res.ids;

import com.brireno.modulebusiness.R;

/**
 * Views of the archive dialogs (SectDialog, BorrowInfoDialog).
 */
public final class ViewIds {
    public static final int resetTv = R.id.resetTv;
    public static final int confirmTv = R.id.confirmTv;
    public static final int titleTv = R.id.titleTv;
    public static final int tabLayout = R.id.tabLayout;
    public static final int viewPager = R.id.viewPager;
    public static final int agreeCb = R.id.agreeCb;
    /**
     * cancelBt and confirmBt are separate entries from confirmTv, so a lookup has to use the id
     * the layout declares.
     */
    public static final int cancelBt = R.id.cancelBt;
    public static final int confirmBt = R.id.confirmBt;
    public static final int infoLl = R.id.infoLl;
    public static final int infoTv = R.id.infoTv;

    private ViewIds() {
    }
}
