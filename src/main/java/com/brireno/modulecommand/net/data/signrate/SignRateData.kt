/*
 * Holds a title, two entry lists and people; SG001 and users are var and can be reassigned later.
 */
package com.brireno.modulecommand.net.data.signrate

import com.brireno.modulecommand.net.data.ResourcePerson
import com.brireno.modulecommand.net.data.completion.IndexOtherData

data class SignRateData(
    val title: String, val SG011: List<IndexOtherData>, var SG001: List<IndexOtherData>,
    var users: List<ResourcePerson>
)
