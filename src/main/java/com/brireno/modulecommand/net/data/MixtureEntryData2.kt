/*
 * Carries one description, list rows, bar entries and optional line entries for a single mixed
 * chart.
 */
package com.brireno.modulecommand.net.data

import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.brireno.modulecommand.net.data.listdata.SeriesListData

/**
 * Unlike MixtureEntryData, bars and lines are bare chart entries with no per-series color.
 */
data class MixtureEntryData2(
        val describeData: DescribeData,
        val list:List<SeriesListData>,
        val bars: List<BarEntry>,
        val lines: List<Entry>?)
