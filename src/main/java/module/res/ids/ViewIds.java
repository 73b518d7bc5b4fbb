/*
 * Copies the archives home screen's view ids from the business module's R class into static
 * fields, so this package can name them directly. Each field has the same name as its R.id entry,
 * so an id renamed in a layout must be renamed here too.
 */
package module.res.ids;

import com.brireno.modulebusiness.R;

/**
 * Views of the archives home screen.
 */
public final class ViewIds {
    public static final int titleBar = R.id.titleBar;
    public static final int drawerLayout = R.id.drawerLayout;
    public static final int searchLayout = R.id.searchLayout;
    public static final int filterView = R.id.filterView;
    /**
     * The m prefix on these fields comes from the resource ids themselves; each field reads the
     * R.id entry with exactly its own name.
     */
    public static final int mCarTv = R.id.mCarTv;
    public static final int mBorrowTv = R.id.mBorrowTv;
    public static final int mNewTv = R.id.mNewTv;
    public static final int mBorrowLl = R.id.mBorrowLl;
    public static final int borrowTitleTv = R.id.borrowTitleTv;
    public static final int mCarPager = R.id.mCarPager;
    public static final int carTitleTv = R.id.carTitleTv;
    public static final int mNewRv = R.id.mNewRv;
    public static final int newTitleTv = R.id.newTitleTv;
    public static final int titleTv2 = R.id.titleTv2;
    /**
     * This reads the same R.id entry as typeTv in module.archives.res.ViewIds, so the two fields
     * hold one value.
     */
    public static final int typeTv = R.id.typeTv;
    public static final int typeTv2 = R.id.typeTv2;
    public static final int useTv = R.id.useTv;
    public static final int returnTv = R.id.returnTv;
    public static final int statusIv2 = R.id.statusIv2;
    public static final int remainderTimeTv = R.id.remainderTimeTv;
    public static final int itemRl = R.id.itemRl;

    /**
     * The private constructor means the class is never instantiated; it exists only to hold these
     * ids.
     */
    private ViewIds() {
    }
}
