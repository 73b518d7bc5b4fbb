/*
 * Row layout ids for the plan, project name, project short name, risk and sign lists. They are
 * copied from the project tracker module's R under their resource names.
 */
package app.tracker.core;

import com.brireno.moduleprojecttracker.R;

/**
 * Row layouts of the tracker lists.
 */
public final class LayoutIds {
    public static final int item_project_detail_plan = R.layout.item_project_detail_plan;
    public static final int item_project_name = R.layout.item_project_name;
    public static final int item_project_short_name = R.layout.item_project_short_name;
    public static final int item_risk_list = R.layout.item_risk_list;
    public static final int item_sign_list = R.layout.item_sign_list;

    private LayoutIds() {
    }
}
