/*
 * Re-exports six R drawable ids, two level backgrounds and four task icons, under their resource
 * names, so code in this package can use them without importing the command module's R.
 */
package module.command.base;

import com.brireno.modulecommand.R;

/**
 * Drawables of the command module.
 */
public final class DrawableIds {
    public static final int bg_level_critical = R.drawable.bg_level_critical;
    public static final int bg_level_urgent = R.drawable.bg_level_urgent;

    public static final int ic_task_status_off = R.drawable.ic_task_status_off;
    public static final int ic_task_status_on = R.drawable.ic_task_status_on;
    public static final int ic_task_type_other = R.drawable.ic_task_type_other;
    public static final int ic_task_type_zero = R.drawable.ic_task_type_zero;

    private DrawableIds() {
    }
}
