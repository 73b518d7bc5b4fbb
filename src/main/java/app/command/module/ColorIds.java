/*
 * Holds the command module's chart axis colour id, copied from R.
 */
package app.command.module;

import com.brireno.modulecommand.R;

/**
 * Colours of the command module.
 */
public final class ColorIds {
    public static final int chart_axis = R.color.chart_axis;

    private ColorIds() {
    }
}
