/*
 * Layout ids for the home supply list item and the quick tab content of the command module, copied
 * from its R.
 */
package app.command.common;

import com.brireno.modulecommand.R;

/**
 * Layouts of the command module.
 */
public final class LayoutIds {
    public static final int command_item_home_supply = R.layout.command_item_home_supply;
    public static final int command_tab_home_quick_content_layout = R.layout.command_tab_home_quick_content_layout;

    private LayoutIds() {
    }
}
