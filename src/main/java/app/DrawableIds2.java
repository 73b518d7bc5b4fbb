package app;

import com.brireno.modulecommand.R;

/**
 * Icons of the dashboard comparison card.
 */
public final class DrawableIds2 {
    public static final int ic_decline = R.drawable.ic_decline;
    public static final int ic_growth = R.drawable.ic_growth;

    private DrawableIds2() {
    }
}
