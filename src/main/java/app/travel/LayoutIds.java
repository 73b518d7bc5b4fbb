/*
 * Layout ids for the add-manage and browsing activities and the label and search result rows.
 * itemLabel reads travel_item_label, not the tracker module's item_label.
 */
package app.travel;

import com.brireno.moduletravel.R;

/**
 * Layouts of the travel project, browsing and search lists.
 */
public final class LayoutIds {
    public static final int activity_add_manage = R.layout.activity_add_manage;
    public static final int activity_browsing = R.layout.activity_browsing;
    public static final int itemLabel = R.layout.travel_item_label;
    public static final int itemSearchResult = R.layout.item_search_result;

    private LayoutIds() {
    }
}
