/*
 * Holds the travel home activity layout id from the travel module's R.
 */
package app.travel.module;

import com.brireno.moduletravel.R;

/**
 * Layout of the travel home screen.
 */
public final class LayoutIds {
    public static final int activityTravelHome = R.layout.activity_travel_home;

    private LayoutIds() {
    }
}
