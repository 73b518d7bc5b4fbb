package common.lib.base;

import com.brireno.modulecommand.R;

/**
 * View ids of the command module.
 */
public final class ViewIds {
    public static final int markerText = R.id.markerText;

    private ViewIds() {
    }
}
