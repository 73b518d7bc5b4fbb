package module.command.base;

import com.brireno.modulecommand.R;

/**
 * Drawables of the command module.
 */
public final class DrawableIds {
    public static final int bg_level_critical = R.drawable.bg_level_critical;
    public static final int bg_level_urgent = R.drawable.bg_level_urgent;

    private DrawableIds() {
    }
}
