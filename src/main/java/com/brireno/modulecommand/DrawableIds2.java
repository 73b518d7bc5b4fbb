package com.brireno.modulecommand;

/**
 * Drawables of the command module.
 */
public final class DrawableIds2 {
    public static final int default_avatar = R.drawable.default_avatar;
    public static final int ic_flow_node = R.drawable.ic_flow_node;

    private DrawableIds2() {
    }
}
