/*
 * Exposes four of this module's drawable ids as public constants in two pairs, inside a class that
 * cannot be instantiated.
 */
package com.brireno.modulecommand;

/**
 * Drawables of the command module.
 */
public final class DrawableIds {
    public static final int bg_level_orange = R.drawable.bg_level_orange;
    public static final int bg_level_red = R.drawable.bg_level_red;

    public static final int default_avatar = R.drawable.default_avatar;
    public static final int ic_flow_node = R.drawable.ic_flow_node;

    private DrawableIds() {
    }
}
