/*
 * Layout ids for the command home view, its hot and horizontal list widgets, and the supply card.
 * They are copied from the command module's R so home screens inflate them through one class.
 */
package app.module.command;

import com.brireno.modulecommand.R;

/**
 * Layouts of the command module.
 */
public final class LayoutIds {
    public static final int layout_home_command_view = R.layout.layout_home_command_view;
    public static final int layout_home_hot_widget = R.layout.layout_home_hot_widget;
    public static final int layout_horizontal_recycle_widget = R.layout.layout_horizontal_recycle_widget;
    public static final int layout_like_supple_card = R.layout.layout_like_supple_card;

    private LayoutIds() {
    }
}
