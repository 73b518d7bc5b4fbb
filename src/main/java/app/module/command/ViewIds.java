/*
 * Copies twenty-nine view ids of com.brireno.modulecommand.R into constants of the same names; the
 * class holds only these values.
 */
package app.module.command;

import com.brireno.modulecommand.R;

/**
 * View ids of the command module.
 */
public final class ViewIds {
    public static final int all_number = R.id.all_number;
    public static final int all_number_unit = R.id.all_number_unit;
    public static final int horizontal_recycle = R.id.horizontal_recycle;
    /**
     * leftTv and leftUnit equal the fields of the same names in app.command.common.ViewIds, as
     * both read the same R entries.
     */
    public static final int leftTv = R.id.leftTv;
    public static final int leftUnit = R.id.leftUnit;
    public static final int left_first = R.id.left_first;
    public static final int left_second = R.id.left_second;
    public static final int no_pay_number = R.id.no_pay_number;
    public static final int no_pay_number_unit = R.id.no_pay_number_unit;
    public static final int progress_title = R.id.progress_title;
    /**
     * progress_tv, title and title_img equal the like-named constants of app.ViewIds.
     */
    public static final int progress_tv = R.id.progress_tv;
    public static final int progress_view = R.id.progress_view;
    /**
     * recycleViewTitle and horizontal_recycle are ids of their own, distinct from recycleView and
     * recyclerView in com.brireno.modulecommand.ViewIds.
     */
    public static final int recycleViewTitle = R.id.recycleViewTitle;
    public static final int rightDescribe1 = R.id.rightDescribe1;
    public static final int rightDescribe2 = R.id.rightDescribe2;
    public static final int rightTv1 = R.id.rightTv1;
    public static final int rightTv2 = R.id.rightTv2;
    public static final int rightUnit1 = R.id.rightUnit1;
    public static final int rightUnit2 = R.id.rightUnit2;
    public static final int right_first = R.id.right_first;
    public static final int right_second = R.id.right_second;
    public static final int target_number = R.id.target_number;
    public static final int target_number_unit = R.id.target_number_unit;
    public static final int timeTv = R.id.timeTv;
    public static final int title = R.id.title;
    /**
     * title and titleTv are two different ids; titleTv is the same entry that
     * com.brireno.modulecommand.ViewIds exposes.
     */
    public static final int titleTv = R.id.titleTv;
    public static final int title_img = R.id.title_img;
    public static final int true_number = R.id.true_number;
    public static final int true_number_unit = R.id.true_number_unit;

    private ViewIds() {
    }
}
