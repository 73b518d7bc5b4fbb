package business.res.ids;

import com.brireno.modulebusiness.R;

/**
 * Views of the archive dialogs (SectDialog, BorrowInfoDialog).
 */
public final class ViewIds {
    public static final int s = R.id.resetTv;
    public static final int C = R.id.confirmTv;
    public static final int V0 = R.id.titleTv;
    public static final int R0 = R.id.tabLayout;
    public static final int t0 = R.id.viewPager;
    public static final int b = R.id.agreeCb;
    public static final int r = R.id.cancelBt;
    public static final int j = R.id.confirmBt;
    public static final int T = R.id.infoLl;
    public static final int E = R.id.infoTv;

    private ViewIds() {
    }
}
