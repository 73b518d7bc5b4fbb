/*
 * Copies eight view ids of com.brireno.moduleprojecttracker.R into same-named constants; dateTv,
 * line, nameTv and valueTv equal the like-named fields of app.tracker.module.ViewIds, which reads
 * the same R.
 */
package app.tracker.core;

import com.brireno.moduleprojecttracker.R;

/**
 * Views of the tracker list rows.
 */
public final class ViewIds {
    public static final int adviserTv = R.id.adviserTv;
    public static final int dateTv = R.id.dateTv;
    public static final int indicatorView = R.id.indicatorView;
    public static final int line = R.id.line;
    public static final int nameTv = R.id.nameTv;
    public static final int projectNameTv = R.id.projectNameTv;
    public static final int titleTv = R.id.titleTv;
    public static final int valueTv = R.id.valueTv;

    private ViewIds() {
    }
}
