/*
 * One ChartMarkerView series: title, unit suffix, entries read by x index, float flag.
 */
package com.brireno.moduleprojecttracker.widget.chart.data

import com.github.mikephil.charting.data.Entry

data class MarkerData(var title: String, var unit: String,var entries: List<Entry>, var isFloat: Boolean = true)
