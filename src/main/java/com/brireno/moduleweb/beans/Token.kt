/*
 * Groups the per-host LtpaToken list with one YxtToken.
 */
package com.brireno.moduleweb.beans

data class Token(
    var ltpaTokens: List<LtpaToken>,
    var yxtToken: YxtToken
)
