/*
 * View ids for the travel project, browsing and search list screens, copied from the travel
 * module's R for findViewById lookups.
 */
package app.travel;

import com.brireno.moduletravel.R;

/**
 * Views of the travel project, browsing and search lists.
 */
public final class IdRes {
    public static final int titleBar = R.id.titleBar;
    public static final int cityLayout = R.id.cityLayout;
    public static final int cityTv = R.id.cityTv;
    public static final int projectEv = R.id.projectEv;
    public static final int refreshLayout = R.id.refreshLayout;
    /**
     * descTv reads the same R.id entry as app.modules.travel.IdRes.descTv. Both constants
     * therefore hold one id, and which view is found depends on the layout searched.
     */
    public static final int descTv = R.id.descTv;
    public static final int inputRv = R.id.inputRv;
    public static final int labelTv = R.id.labelTv;
    public static final int deleteIv = R.id.deleteIv;
    public static final int titleTv = R.id.titleTv;
    public static final int typeTv = R.id.typeTv;
    public static final int synopsisTv = R.id.synopsisTv;
    public static final int industryTv = R.id.industryTv;
    public static final int natureTv = R.id.natureTv;
    public static final int searchCl = R.id.searchCl;

    private IdRes() {
    }
}
