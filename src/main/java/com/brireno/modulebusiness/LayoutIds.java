/*
 * Gives the ids of the three archive row layouts as named constants in a class that cannot be
 * instantiated.
 */
package com.brireno.modulebusiness;

import com.brireno.modulebusiness.R;

/**
 * Layouts of the archive list rows.
 */
public final class LayoutIds {
    public static final int item_borrow_archive = R.layout.item_borrow_archive;
    public static final int item_car_archive = R.layout.item_car_archive;
    public static final int item_file = R.layout.item_file;

    private LayoutIds() {
    }
}
