/*
 * Holds the completed icon id from the project tracker module's R.
 */
package app.tracker.core;

import com.brireno.moduleprojecttracker.R;

/**
 * Icons of the tracker plan list.
 */
public final class DrawableIds {
    public static final int icon_completed = R.drawable.icon_completed;

    private DrawableIds() {
    }
}
