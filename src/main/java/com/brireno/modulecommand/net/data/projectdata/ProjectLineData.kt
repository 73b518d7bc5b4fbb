/*
 * Immutable holder that groups an index id and title with lists of groups, other index entries,
 * series and people.
 */
package com.brireno.modulecommand.net.data.projectdata

import com.brireno.modulecommand.net.data.ResourcePerson
import com.brireno.modulecommand.net.data.completion.IndexOtherData
import com.brireno.modulecommand.net.data.listdata.GroupListData
import com.brireno.modulecommand.net.data.listdata.SeriesListData

/**
 * Data class equality and copy cover all six fields.
 */
data class ProjectLineData(
    val indexId: String,
    val groups: List<GroupListData>,
    val other: List<IndexOtherData>,
    val series: List<SeriesListData>,
    val users: List<ResourcePerson>,
    val title: String
)
