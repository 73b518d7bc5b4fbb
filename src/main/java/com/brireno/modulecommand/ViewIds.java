/*
 * Copies thirty-two view ids into same-named constants; with no import, R resolves to this
 * package's com.brireno.modulecommand.R, the same class app.ViewIds and several other holders
 * import, so names they share carry equal values.
 */
package com.brireno.modulecommand;

/**
 * View ids of the command module.
 */
public final class ViewIds {
    public static final int alertTitleTv = R.id.alertTitleTv;
    public static final int avatarIv = R.id.avatarIv;
    public static final int contentLt = R.id.contentLt;
    public static final int contentTv = R.id.contentTv;
    public static final int createDateTv = R.id.createDateTv;
    public static final int creatorNameTv = R.id.creatorNameTv;
    public static final int dateLabelTv = R.id.dateLabelTv;
    /**
     * dateTv here differs from date_tv in module.command.base.ViewIds: the names differ, so the R
     * entries do too.
     */
    public static final int dateTv = R.id.dateTv;
    public static final int deptNameTv = R.id.deptNameTv;
    public static final int emptyTv = R.id.emptyTv;
    public static final int endTv = R.id.endTv;
    public static final int explainTv = R.id.explainTv;
    public static final int feedbackTimeTv = R.id.feedbackTimeTv;
    public static final int firstColumnTv = R.id.firstColumnTv;
    public static final int flowLt = R.id.flowLt;
    public static final int headUsernameTv = R.id.headUsernameTv;
    public static final int headerLt = R.id.headerLt;
    public static final int historyTotalTv = R.id.historyTotalTv;
    public static final int indexUnitTv = R.id.indexUnitTv;
    public static final int indexValTv = R.id.indexValTv;
    public static final int levelTv = R.id.levelTv;
    public static final int maskTv = R.id.maskTv;
    /**
     * nameTv equals app.ViewIds.nameTv, both being read from this package's R.
     */
    public static final int nameTv = R.id.nameTv;
    /**
     * recycleView and recyclerView are two R entries with different values; a lookup with one does
     * not find a view declared with the other.
     */
    public static final int recycleView = R.id.recycleView;
    public static final int recyclerView = R.id.recyclerView;
    public static final int refreshLayout = R.id.refreshLayout;
    public static final int secondColumnTv = R.id.secondColumnTv;
    public static final int statusIv = R.id.statusIv;
    public static final int thirdColumnTv = R.id.thirdColumnTv;
    public static final int thresholdNameTv = R.id.thresholdNameTv;
    public static final int thresholdTv = R.id.thresholdTv;
    /**
     * titleTv is also copied by app.module.command.ViewIds from this same R.
     */
    public static final int titleTv = R.id.titleTv;

    private ViewIds() {
    }
}
