/*
 * Copies twenty-one view ids of com.brireno.modulecommand.R into constants of the same names, with
 * no state or behaviour.
 */
package app.command.module;

import com.brireno.modulecommand.R;

/**
 * View ids of the command module.
 */
public final class ViewIds {
    /**
     * cost_combinedChart, describe, first_text, first_unit, more, second_unit, sell_rate_per_cent,
     * title and unit also appear in app.ViewIds, copied from the same R, so each of those pairs is
     * equal.
     */
    public static final int cost_combinedChart = R.id.cost_combinedChart;
    public static final int describe = R.id.describe;
    public static final int first_content = R.id.first_content;
    public static final int first_ll = R.id.first_ll;
    /**
     * first_text, first_content and first_ll are separate R entries, so each finds only the view
     * declared with that exact id.
     */
    public static final int first_text = R.id.first_text;
    public static final int first_unit = R.id.first_unit;
    public static final int go_up = R.id.go_up;
    public static final int go_up_img = R.id.go_up_img;
    public static final int go_up_ll = R.id.go_up_ll;
    public static final int more = R.id.more;
    public static final int pence_ll = R.id.pence_ll;
    public static final int percen_small = R.id.percen_small;
    public static final int percen_unit = R.id.percen_unit;
    public static final int rate = R.id.rate;
    public static final int second = R.id.second;
    public static final int second_content = R.id.second_content;
    public static final int second_ll = R.id.second_ll;
    public static final int second_unit = R.id.second_unit;
    public static final int sell_rate_per_cent = R.id.sell_rate_per_cent;
    public static final int title = R.id.title;
    public static final int unit = R.id.unit;

    private ViewIds() {
    }
}
