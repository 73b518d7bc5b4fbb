/*
 * Copies three view ids of com.brireno.modulecommand.R into same-named constants and holds nothing
 * else.
 */
package app.resources.ids;

import com.brireno.modulecommand.R;

/**
 * View ids of the command module.
 */
public final class ViewIds {
    public static final int marker_ll = R.id.marker_ll;
    public static final int mixture_title = R.id.mixture_title;
    public static final int tvContent = R.id.tvContent;

    private ViewIds() {
    }
}
