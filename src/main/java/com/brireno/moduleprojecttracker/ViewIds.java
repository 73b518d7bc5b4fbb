/*
 * Copies eighteen view ids into same-named constants; R resolves without an import to this
 * package's com.brireno.moduleprojecttracker.R, the class the tracker id holders import.
 */
package com.brireno.moduleprojecttracker;

/**
 * Views of the project channel panel.
 */
public final class ViewIds {
    public static final int brokerTv = R.id.brokerTv;
    public static final int channelContentLt = R.id.channelContentLt;
    public static final int channelRatioChart = R.id.channelRatioChart;
    public static final int channelTv = R.id.channelTv;
    public static final int consumerListTv = R.id.consumerListTv;
    public static final int dateCategoryTv = R.id.dateCategoryTv;
    public static final int emptyChannelTv = R.id.emptyChannelTv;
    public static final int firstSnapDateTv = R.id.firstSnapDateTv;
    /**
     * nameTv equals app.tracker.core.ViewIds.nameTv and app.tracker.module.ViewIds.nameTv but not
     * app.ViewIds.nameTv, which comes from the command module's R.
     */
    public static final int nameTv = R.id.nameTv;
    public static final int noSettleAmountTv = R.id.noSettleAmountTv;
    public static final int normalCustomerCountTv = R.id.normalCustomerCountTv;
    public static final int recheckTv = R.id.recheckTv;
    public static final int reportDateTv = R.id.reportDateTv;
    public static final int riskAverageRatioTv = R.id.riskAverageRatioTv;
    public static final int riskCustomerCountTv = R.id.riskCustomerCountTv;
    /**
     * riskCustomerLt, riskCustomerCountTv and normalCustomerCountTv are separate R entries; each
     * finds only the view declared with that exact id.
     */
    public static final int riskCustomerLt = R.id.riskCustomerLt;
    public static final int statusTv = R.id.statusTv;
    public static final int typeCategoryTv = R.id.typeCategoryTv;

    private ViewIds() {
    }
}
