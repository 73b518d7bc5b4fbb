/*
 * Colour ids for chart axis text, grid lines, value labels and the primary colour, copied from the
 * command module's R.
 */
package app.command.base;

import com.brireno.modulecommand.R;

/**
 * Colours of the command module.
 */
public final class ColorIds {
    public static final int axis_text = R.color.axis_text;
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int grid = R.color.grid;
    public static final int value_text = R.color.value_text;

    private ColorIds() {
    }
}
