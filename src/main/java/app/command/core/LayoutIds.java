/*
 * Layout ids for the client complaint, client statistics and client satisfaction views, copied
 * from the command module's R so views inflate them through this class.
 */
package app.command.core;

import com.brireno.modulecommand.R;

/**
 * Layouts of the command module.
 */
public final class LayoutIds {
    public static final int com_view_client_complain = R.layout.com_view_client_complain;
    public static final int com_view_client_info_statistics = R.layout.com_view_client_info_statistics;
    public static final int com_view_client_satisfaction = R.layout.com_view_client_satisfaction;

    private LayoutIds() {
    }
}
