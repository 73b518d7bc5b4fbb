/*
 * Copies seven view ids of com.brireno.modulecommand.R into same-named constants; more, number,
 * title, unit and view1 hold the same values as the like-named fields of app.ViewIds.
 */
package app.command.base;

import com.brireno.modulecommand.R;

/**
 * View ids of the command module.
 */
public final class ViewIds {
    public static final int line_chart = R.id.line_chart;
    public static final int more = R.id.more;
    public static final int number = R.id.number;
    public static final int title = R.id.title;
    public static final int title_tv = R.id.title_tv;
    public static final int unit = R.id.unit;
    public static final int view1 = R.id.view1;

    private ViewIds() {
    }
}
