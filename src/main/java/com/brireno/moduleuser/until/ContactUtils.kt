/*
 * Two static helpers for a user list: one requests CALL_PHONE through RxPermissions and passes the
 * result to CallPermissionCallback, the other matches contacts against a search term.
 */
package com.brireno.moduleuser.until

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.brireno.moduleuser.data.bean.alluser.UserDtoData

class ContactUtils {

    companion object {

        @SuppressLint("MissingPermission")
        fun callPhone(number: String, context: Context) {
            // Any other context does nothing: no request and no dialer.
            if (context is FragmentActivity) {
                com.tbruyelle.rxpermissions2.RxPermissions(context)
                    .request(Manifest.permission.CALL_PHONE)
                    .subscribe(CallPermissionCallback(number, context))
            }

        }

        /**
         * True if the term appears anywhere in the name, or equals the pinyin's first character
         * ignoring case, e.g. "z" matches pinyin starting with "Z".
         */
        fun matchesContact(name: String, data: UserDtoData): Boolean {
            if (!data.name.isNullOrEmpty() && data.name!!.indexOf(name) > -1) {
                return true
            } else if (!data.pinyin.isNullOrEmpty() && name.equals(
                    data.pinyin!![0].toString(),
                    true
                )
            ) {
                return true
            } else if (name == data.name) {
                return true
            }
            return false
        }
    }
}
