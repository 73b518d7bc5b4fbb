/*
 * View ids for the travel home screen's drawer, fragment container, tab group with its home and
 * menu tabs, and input button, taken from the travel module's R.
 */
package app.travel.module;

import com.brireno.moduletravel.R;

/**
 * Views of the travel home screen.
 */
public final class IdRes {
    public static final int drawerLayout = R.id.drawerLayout;
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int tabGroup = R.id.tabGroup;
    public static final int homeTab = R.id.homeTab;
    public static final int menuTab = R.id.menuTab;
    public static final int inputButton = R.id.inputButton;

    private IdRes() {
    }
}
