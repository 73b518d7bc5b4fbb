/*
 * Re-exports three R layout ids of list and table items, so this package need not import the
 * command module's R.
 */
package module.command.base;

import com.brireno.modulecommand.R;

/**
 * Layouts of the command module.
 */
public final class LayoutIds {
    public static final int item_index_list = R.layout.item_index_list;
    public static final int item_index_table = R.layout.item_index_table;
    public static final int item_task_list = R.layout.item_task_list;

    private LayoutIds() {
    }
}
