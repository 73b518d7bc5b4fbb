/*
 * Declares an empty dialog holder whose nested Builder only takes a Context.
 */
package com.brireno.modulebase.view.dialog

import android.content.Context

class BottomListDialog {
    class Builder(context: Context)
}
