/*
 * Immutable value holding one boolean flag, ifAuth.
 */
package com.brireno.moduleuser.data.bean.schedule

data class AuthorityData(
        val ifAuth: Boolean,
)
