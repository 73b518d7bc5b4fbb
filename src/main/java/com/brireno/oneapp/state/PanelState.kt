/*
 * Lists three panel states: EXPANDED, COLLAPSED and INTERNEDIATE.
 */
package com.brireno.oneapp.state

enum class PanelState {
    EXPANDED,
    COLLAPSED,
    INTERNEDIATE
}
