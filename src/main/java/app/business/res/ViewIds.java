package app.business.res;

import com.brireno.modulebusiness.R;

/**
 * Views of the archive detail rows.
 */
public final class ViewIds {
    public static final int titleTv = R.id.titleTv;
    public static final int contentTv = R.id.contentTv;

    private ViewIds() {
    }
}
