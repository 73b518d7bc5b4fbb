/*
 * Copies two R.layout ids into static int fields; the private constructor keeps the holder from
 * being instantiated.
 */
package com.brireno.moduleprojecttracker;

/**
 * Layouts of the project channel panel.
 */
public final class LayoutIds {
    public static final int fragment_project_detail_channel = R.layout.fragment_project_detail_channel;
    public static final int item_risk_customer = R.layout.item_risk_customer;

    private LayoutIds() {
    }
}
