/*
 * Layout ids for the archive search and filter screens, the search history row and the picker.
 * activitySearch reads archives_activity_search from the business module's R.
 */
package app.res.ids;

import com.brireno.modulebusiness.R;

/**
 * Layouts of the archive search and filter screens.
 */
public final class LayoutIds {
    public static final int activitySearch = R.layout.archives_activity_search;
    public static final int itemSearchHistory = R.layout.item_search_history;
    public static final int activityFilter = R.layout.activity_filter;
    public static final int pickerLayout = R.layout.picker_layout;

    private LayoutIds() {
    }
}
