/*
 * Shows short toasts from a context or a fragment, all through one null-safe function.
 */
package com.brireno.modulebase.extension

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

fun toast(context: Context?, msg: CharSequence?) {
    // A detached fragment passes a null context, so it is dropped silently, as is a blank message.
    if (context == null || msg.isNullOrEmpty()) return
    Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT).show()
}

@JvmName("toastContext")
fun Context.toast(msg: CharSequence?) = toast(this, msg)

fun Fragment.toast(msg: CharSequence?) = toast(context, msg)
