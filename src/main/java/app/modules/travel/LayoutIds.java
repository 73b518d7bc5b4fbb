/*
 * Layout ids for the travel home and review list fragments under camelCase names, copied from the
 * travel module's R.
 */
package app.modules.travel;

import com.brireno.moduletravel.R;

/**
 * Layouts of the travel home and review list fragments.
 */
public final class LayoutIds {
    public static final int fragmentHome = R.layout.fragment_home;
    public static final int fragmentExamineList = R.layout.fragment_examine_list;

    private LayoutIds() {
    }
}
