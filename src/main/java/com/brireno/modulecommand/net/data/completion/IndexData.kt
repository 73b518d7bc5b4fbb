/*
 * Groups an index title with its people, other values and an optional percentage breakdown.
 */
package com.brireno.modulecommand.net.data.completion

import com.brireno.modulecommand.net.data.ResourcePerson

data class IndexData(
    val other:List<IndexOtherData>,
    val percentData:IndexPercentData?,
    val title:String,
    val users: MutableList<ResourcePerson>
)
