/*
 * Copies fourteen R.id values into static int fields with the same names, so callers can reach the
 * row views through one holder. The private constructor stops instances from being created.
 */
package com.brireno.moduletravel;

import com.brireno.moduletravel.R;

/**
 * Views of the travel list rows.
 */
public final class IdRes {
    public static final int contentTv = R.id.contentTv;
    public static final int dateTv = R.id.dateTv;
    public static final int nameTv = R.id.nameTv;
    public static final int positionTv = R.id.positionTv;
    public static final int numberTv = R.id.numberTv;
    public static final int projectNameTv = R.id.projectNameTv;
    public static final int countTv = R.id.countTv;
    public static final int arrowIv = R.id.arrowIv;
    public static final int labelTv = R.id.labelTv;
    public static final int itemRl = R.id.itemRl;
    public static final int iconIv = R.id.iconIv;
    public static final int titleTv = R.id.titleTv;
    public static final int mView = R.id.mView;
    public static final int percentageTv = R.id.percentageTv;

    /**
     * Private and empty, because the class only carries constants.
     */
    private IdRes() {
    }
}
