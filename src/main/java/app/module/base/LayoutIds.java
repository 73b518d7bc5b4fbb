/*
 * Holds the combined chart layout id, read from the project tracker module's R.
 */
package app.module.base;

import com.brireno.moduleprojecttracker.R;

/**
 * Layout of the tracker combined chart.
 */
public final class LayoutIds {
    public static final int combinedLayout = R.layout.combined_layout;

    private LayoutIds() {
    }
}
