/*
 * Gathers a project's title, people, indicator entries, series, groups and update details, plus
 * four identifier fields that can be reassigned.
 */
package com.brireno.modulecommand.net.data

import com.brireno.modulecommand.net.data.completion.IndexOtherData
import com.brireno.modulecommand.net.data.listdata.GroupListData
import com.brireno.modulecommand.net.data.listdata.SeriesListData

/**
 * Only title and the four identifiers are non-null; data is a MutableList that callers can change
 * in place, while users, series, other and groups are read-only.
 */
data class ProjectData(

        val title: String,
        val users:List<ResourcePerson>?,
        val data: MutableList<IndexOtherData>?,
        val series: List<SeriesListData>?,
        val other: List<IndexOtherData>?,
        val groups: List<GroupListData>?,
        val updateDate: String?,
        val indexId: String?,
        var orgId: String,
        var userId: String,
        var resourceCode: String,
        var keyId: Int
)
