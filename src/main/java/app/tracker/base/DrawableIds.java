/*
 * Holds two progress-state icon ids, finished and normal-left, from the project tracker module's
 * R.
 */
package app.tracker.base;

import com.brireno.moduleprojecttracker.R;

/**
 * Icons of the tracker progress timeline.
 */
public final class DrawableIds {
    public static final int ic_progress_finished = R.drawable.ic_progress_finished;
    public static final int ic_progress_normal_left = R.drawable.ic_progress_normal_left;

    private DrawableIds() {
    }
}
