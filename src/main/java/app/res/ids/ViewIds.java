package app.res.ids;

import com.brireno.modulebusiness.R;

/**
 * Views of an archive search history row.
 */
public final class ViewIds {
    public static final int searchTv = R.id.searchTv;
    public static final int historyRl = R.id.historyRl;
    public static final int deleteIv = R.id.deleteIv;

    private ViewIds() {
    }
}
