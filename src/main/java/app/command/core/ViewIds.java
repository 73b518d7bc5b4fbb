package app.command.core;

import com.brireno.modulecommand.R;

/**
 * View ids of the command module.
 */
public final class ViewIds {
    public static final int placeHolder = R.id.placeHolder;

    private ViewIds() {
    }
}
