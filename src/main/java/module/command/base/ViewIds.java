/*
 * Copies the command module's list and row view ids from its generated R class into static fields
 * with short names. The fields keep the snake_case names of the resources they read.
 */
package module.command.base;

import com.brireno.modulecommand.R;

/**
 * View ids of the command module.
 */
public final class ViewIds {
    public static final int click_layout = R.id.click_layout;
    public static final int creator_name_tv = R.id.creator_name_tv;
    public static final int date_tv = R.id.date_tv;
    public static final int header_layout = R.id.header_layout;
    public static final int index_title_tv = R.id.index_title_tv;
    public static final int level_tv = R.id.level_tv;
    public static final int row_layout = R.id.row_layout;
    public static final int status_iv = R.id.status_iv;
    public static final int task_title_tv = R.id.task_title_tv;
    public static final int type_iv = R.id.type_iv;
    public static final int unit_tv = R.id.unit_tv;
    public static final int value_tv = R.id.value_tv;

    /**
     * The private constructor means the class is never instantiated; it only holds the constants
     * above.
     */
    private ViewIds() {
    }
}
