/*
 * Bundles an indexId and title with lists of groups, series, users and two separate IndexOtherData
 * lists, other and data.
 */
package com.brireno.modulecommand.net.data.listdata

import com.brireno.modulecommand.net.data.ResourcePerson
import com.brireno.modulecommand.net.data.completion.IndexOtherData

data class ListData(
    var indexId:String,
    var groups:List<GroupListData>,
    var series:List<SeriesListData>,
    var other:List<IndexOtherData>,
    var title:String,
    var users:List<ResourcePerson>,
    var data:List<IndexOtherData>
)
