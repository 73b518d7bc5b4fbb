/*
 * Holds the drawable ids for the dashboard comparison card's growth and decline states and for the
 * old tracker rank medals, all copied from the command module's R.
 */
package app;

import com.brireno.modulecommand.R;

/**
 * Backgrounds and icons of the dashboard comparison card.
 */
public final class DrawableIds {
    public static final int bg_decline = R.drawable.bg_decline;
    public static final int bg_growth = R.drawable.bg_growth;

    // old tracker rank (app.projectdetail.channel)
    public static final int rank_first = R.drawable.rank_first;
    public static final int rank_first_alt = R.drawable.rank_first_alt;
    public static final int rank_second = R.drawable.rank_second;
    public static final int rank_second_alt = R.drawable.rank_second_alt;
    public static final int rank_third = R.drawable.rank_third;
    public static final int rank_third_alt = R.drawable.rank_third_alt;

    /**
     * These icons cover the same growth and decline cases as the backgrounds above.
     */
    public static final int ic_decline = R.drawable.ic_decline;
    public static final int ic_growth = R.drawable.ic_growth;

    private DrawableIds() {
    }
}
