/*
 * Holds a title, rate rows and people; only users can be reassigned.
 */
package com.brireno.modulecommand.net.data.signrate

import com.brireno.modulecommand.net.data.ResourcePerson

data class SignRateData1(
    val title: String, val data: List<SignRateListData>,
    var users: List<ResourcePerson>
)
