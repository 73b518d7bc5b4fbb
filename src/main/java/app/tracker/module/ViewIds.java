/*
 * Copies eighteen view ids of com.brireno.moduleprojecttracker.R into same-named constants, with
 * no state or behaviour.
 */
package app.tracker.module;

import com.brireno.moduleprojecttracker.R;

/**
 * Views of the tracker screens, popups and rows.
 */
public final class ViewIds {
    public static final int backTv = R.id.backTv;
    /**
     * brokerTv, channelTv, firstSnapDateTv, nameTv, recheckTv, reportDateTv and statusTv equal the
     * like-named constants of com.brireno.moduleprojecttracker.ViewIds, since both read the same R
     * entries.
     */
    public static final int brokerTv = R.id.brokerTv;
    public static final int categoryTv = R.id.categoryTv;
    public static final int channelTv = R.id.channelTv;
    public static final int contentVp = R.id.contentVp;
    public static final int costNameTv = R.id.costNameTv;
    public static final int dateTv = R.id.dateTv;
    public static final int firstSnapDateTv = R.id.firstSnapDateTv;
    public static final int itemNameTv = R.id.itemNameTv;
    public static final int labelTv = R.id.labelTv;
    public static final int line = R.id.line;
    public static final int nameTv = R.id.nameTv;
    public static final int operatorTv = R.id.operatorTv;
    public static final int recheckTv = R.id.recheckTv;
    public static final int reportDateTv = R.id.reportDateTv;
    public static final int statusTv = R.id.statusTv;
    /**
     * tabLayout here is the tracker module's id; business.res.ids.ViewIds.tabLayout comes from the
     * business module's R instead.
     */
    public static final int tabLayout = R.id.tabLayout;
    public static final int valueTv = R.id.valueTv;

    private ViewIds() {
    }
}
