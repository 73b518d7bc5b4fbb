/*
 * Copies seven view ids of com.brireno.modulecommand.R into same-named constants; leftTv and
 * leftUnit hold the same values as app.module.command.ViewIds.leftTv and leftUnit.
 */
package app.command.common;

import com.brireno.modulecommand.R;

/**
 * View ids of the command module.
 */
public final class ViewIds {
    public static final int content = R.id.content;
    public static final int leftTv = R.id.leftTv;
    public static final int leftUnit = R.id.leftUnit;
    public static final int rightTv = R.id.rightTv;
    public static final int rightUnit = R.id.rightUnit;
    public static final int titleLTv = R.id.titleLTv;
    public static final int titleRTv = R.id.titleRTv;

    private ViewIds() {
    }
}
