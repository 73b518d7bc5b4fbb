/*
 * Copies twelve view ids of com.brireno.moduleprojecttracker.R into same-named constants, with no
 * state or behaviour.
 */
package app.tracker.base;

import com.brireno.moduleprojecttracker.R;

/**
 * Views of the tracker chart and timeline widgets.
 */
public final class ViewIds {
    public static final int chartCp = R.id.chartCp;
    public static final int chartLater = R.id.chartLater;
    public static final int contentPip = R.id.contentPip;
    public static final int finishedTimePip = R.id.finishedTimePip;
    public static final int indicator = R.id.indicator;
    /**
     * line1 and line2 are separate ids and also differ from line in app.tracker.core and
     * app.tracker.module, which is a third R entry.
     */
    public static final int line1 = R.id.line1;
    public static final int line2 = R.id.line2;
    public static final int nameCup = R.id.nameCup;
    public static final int pointCup = R.id.pointCup;
    public static final int ratioCup = R.id.ratioCup;
    public static final int remarks = R.id.remarks;
    public static final int titlePip = R.id.titlePip;

    private ViewIds() {
    }
}
