/*
 * Maps this module's layout resources to constants. Several constants have short camel-case names
 * that differ from their layout files, for example alertItem for command_item_alert_layout.
 */
package com.brireno.modulecommand;

/**
 * Layouts of the command module.
 */
public final class LayoutIds {
    public static final int alertEmptyPage = R.layout.command_item_alert_empty_layout;
    public static final int alertItem = R.layout.command_item_alert_layout;
    public static final int fragment_task_detail = R.layout.fragment_task_detail;
    public static final int fragment_task_list = R.layout.fragment_task_list;
    public static final int item_task_flow = R.layout.item_task_flow;
    public static final int penetrateItem = R.layout.penetrate_item;
    public static final int taskEmptyPage = R.layout.command_item_task_empty_layout;
    public static final int taskItem = R.layout.command_item_task_layout;

    /**
     * The private constructor keeps the class a holder of constants only.
     */
    private LayoutIds() {
    }
}
