/*
 * Copies nine R.layout ids into static int fields named exactly like the layouts, giving callers
 * one place to take them from.
 */
package com.brireno.moduletravel;

import com.brireno.moduletravel.R;

/**
 * Layouts of the travel list rows.
 */
public final class LayoutIds {
    public static final int item_record_child = R.layout.item_record_child;
    public static final int item_record_group = R.layout.item_record_group;
    public static final int item_link_man = R.layout.item_link_man;
    public static final int item_manager_child = R.layout.item_manager_child;
    public static final int item_manager_group = R.layout.item_manager_group;
    public static final int item_label = R.layout.item_label;
    public static final int item_selectable = R.layout.item_selectable;
    public static final int item_popup = R.layout.item_popup;
    public static final int item_progress = R.layout.item_progress;

    /**
     * Private, so the holder is never instantiated.
     */
    private LayoutIds() {
    }
}
