/*
 * Bundles two colour ints with a list of MPAndroidChart bar entries.
 */
package com.brireno.modulecommand.net.data

import com.github.mikephil.charting.data.BarEntry

data class BarData(val color: Int, val endColor: Int, val barEntrys: List<BarEntry>)
