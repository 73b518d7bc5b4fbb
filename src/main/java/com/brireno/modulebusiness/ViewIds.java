/*
 * Copies sixteen view ids of com.brireno.modulebusiness.R, the R class of this same package, into
 * same-named constants with no state or behaviour.
 */
package com.brireno.modulebusiness;

import com.brireno.modulebusiness.R;

/**
 * Views of the archive list rows.
 */
public final class ViewIds {
    public static final int titleTv = R.id.titleTv;
    public static final int typeTv = R.id.typeTv;
    /**
     * typeTv, typeTv2, useTv, returnTv, remainderTimeTv and itemRl equal the like-named fields of
     * module.res.ids.ViewIds, which reads the same R; statusIv here and statusIv2 there are
     * different ids.
     */
    public static final int typeTv2 = R.id.typeTv2;
    public static final int useTv = R.id.useTv;
    public static final int returnTv = R.id.returnTv;
    public static final int statusIv = R.id.statusIv;
    public static final int remainderTimeTv = R.id.remainderTimeTv;
    public static final int itemRl = R.id.itemRl;
    public static final int checkIv = R.id.checkIv;
    public static final int contentRl = R.id.contentRl;
    public static final int companyTv = R.id.companyTv;
    public static final int countTv = R.id.countTv;
    public static final int unCheckView = R.id.unCheckView;
    public static final int iconIv = R.id.iconIv;
    public static final int nameTv = R.id.nameTv;
    public static final int fileCl = R.id.fileCl;

    private ViewIds() {
    }
}
