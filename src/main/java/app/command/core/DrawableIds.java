/*
 * Holds the command module's divider background drawable id, copied from R.
 */
package app.command.core;

import com.brireno.modulecommand.R;

/**
 * Drawables of the command module.
 */
public final class DrawableIds {
    public static final int divider_background = R.drawable.divider_background;

    private DrawableIds() {
    }
}
