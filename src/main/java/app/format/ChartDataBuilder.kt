/*
 * Turns a list of series into chart entries for bar, line and combined bar-and-line charts. Each
 * series supplies one value per entry, read from its data at a given position and converted in one
 * of several ways. seriesTitles, indexTitles and gradientColors are shared, public lists that the
 * build methods add to and never clear, so repeated calls keep adding to them. buildMixtureData
 * reads positions 0, 1 and 2 of each series and wraps the results through makeBarData and
 * makeLineData.
 */
package app.format

import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.model.GradientColor
import app.format.NumberFormats.convertAmount
import app.format.NumberFormats.getValueAt
import app.format.NumberFormats.parsePercent
import app.format.NumberFormats.toFloatOrZero
import app.format.NumberFormats.toWanValue
import com.brireno.modulecommand.net.data.BarData
import com.brireno.modulecommand.net.data.LineData
import com.brireno.modulecommand.net.data.MixtureEntryData
import com.brireno.modulecommand.net.data.completion.IndexOtherData
import com.brireno.modulecommand.net.data.listdata.SeriesListData

/**
 * The three lists below are filled as a side effect of the build methods, so read them only after
 * a build call.
 */
class ChartDataBuilder(private val seriesList: List<SeriesListData>) {
    val seriesTitles = mutableListOf<String>()
    val indexTitles = mutableListOf<String>()
    val gradientColors = mutableListOf<GradientColor>()

    /**
     * Produces one bar per series, with the series index as the x value, and records a title and a
     * gradient for each bar.
     */
    fun buildBarEntries(
        position: Int,
        isPercent: Boolean = false,
        isWan: Boolean = false,
        isFull: Boolean = false,
        isScale: Boolean = false,
        startColor: Int = 0,
        endColor: Int = 0
    ): List<BarEntry> {
        val result = mutableListOf<BarEntry>()
        seriesList.forEachIndexed { index, s ->
            val value = when {
                isFull -> convertAmount(isWan, false, getValueAt(s.data, position))
                isScale -> convertAmount(isWan, true, getValueAt(s.data, position))
                isPercent -> parsePercent(getValueAt(s.data, position))
                else -> toFloatOrZero(getValueAt(s.data, position))
            }
            // This adds once per series on every call, so calling twice for a list of 3 series
            // leaves 6 titles.
            seriesTitles.add(s.title)
            // The index-axis titles come from the first series' data items and are filled only
            // once, so a later call with other data keeps the first titles.
            if (index == 0 && indexTitles.isEmpty()) {
                indexTitles.addAll(s.data.map { it.title })
            }
            result.add(BarEntry(index.toFloat(), value))
            // A negative bar gets the gradient reversed: with startColor A and endColor B, a value
            // of -3 gets GradientColor(B, A) and a value of 3 gets GradientColor(A, B).
            gradientColors.add(
                if (value < 0) GradientColor(endColor, startColor) else GradientColor(
                    startColor,
                    endColor
                )
            )
        }
        return result
    }

    /**
     * Works like buildBarEntries but makes line entries, adds no gradient, and records only the
     * first series' title, and only while seriesTitles is still empty.
     */
    fun buildLineEntries(
        position: Int,
        isPercent: Boolean = false,
        isWan: Boolean = false,
        isFull: Boolean = false,
        isScale: Boolean = false
    ): List<Entry> {
        val result = mutableListOf<Entry>()
        seriesList.forEachIndexed { index, s ->
            val value = when {
                isFull -> convertAmount(isWan, false, getValueAt(s.data, position))
                isScale -> convertAmount(isWan, true, getValueAt(s.data, position))
                isPercent -> parsePercent(getValueAt(s.data, position))
                else -> toFloatOrZero(getValueAt(s.data, position))
            }
            if (index == 0 && indexTitles.isEmpty()) {
                indexTitles.addAll(s.data.map { it.title })
            }
            if (seriesTitles.isEmpty() && index == 0) {
                seriesTitles.add(s.title)
            }
            result.add(Entry(index.toFloat(), value))
        }
        return result
    }

    /**
     * Picks the series whose value at position parses largest, then parses that value again;
     * returns null when seriesList is empty.
     */
    fun getMaxValue(position: Int): Float? =
        seriesList.maxByOrNull { toFloatOrZero(getValueAt(it.data, position)) }?.data?.get(position)?.`val`?.let { toFloatOrZero(it) }

    fun buildMixtureData(
        startColors: List<Int>,
        endColors: List<Int>,
        lineValueCircles: List<Int>?,
        padding: Float,
        stacked: Boolean
    ): MixtureEntryData {
        val barFirst = mutableListOf<BarEntry>()
        val barSecond = mutableListOf<BarEntry>()
        // Line data is built only when circle colors are given, which also keeps the non-null
        // assertion in makeLineData valid.
        val lineData = if (!lineValueCircles.isNullOrEmpty()) mutableListOf<Entry>() else null
        val barTitles = mutableListOf<String>()
        val lineTitles = mutableListOf<String>()

        seriesList.forEachIndexed { index, s ->
            lineTitles.add(s.title)
            // Positions 0 and 1 give the two bar groups, and position 2 gives the line.
            barFirst.add(BarEntry(index.toFloat(), toWanValue(getValueAt(s.data, 0))))
            barSecond.add(BarEntry(index.toFloat(), toWanValue(getValueAt(s.data, 1))))
            // The line point is shifted right by padding so that it can sit apart from the bars at
            // the same index; stacked mode reads it as a percent instead of a scaled amount.
            lineData?.add(
                Entry(
                    index.toFloat() + padding,
                    if (stacked) parsePercent(getValueAt(s.data, 2)) else toWanValue(getValueAt(s.data, 2))
                )
            )
            if (index == 0) {
                barTitles.addAll(s.data.map { it.title })
            }
        }

        return MixtureEntryData(
            makeLineData(lineData?.takeIf { it.isNotEmpty() }?.let { listOf(it) }, lineValueCircles),
            makeBarData(listOf(barFirst, barSecond), startColors, endColors),
            lineTitles,
            seriesList,
            barTitles
        )
    }

    /**
     * Colors are looked up by group index, so each color list needs at least as many items as
     * there are groups, two here.
     */
    private fun makeBarData(data: List<List<BarEntry>>, barColors: List<Int>, lineColors: List<Int>) =
        data.mapIndexed { index, entries -> BarData(barColors[index], lineColors[index], entries) }

    /**
     * Circle colors wrap around with modulo data.size; with a single line list, index 0 always
     * takes the first color.
     */
    private fun makeLineData(data: List<List<Entry>>?, lineValueCircles: List<Int>?) =
        if (data.isNullOrEmpty()) null else data.mapIndexed { index, entries ->
            LineData(lineValueCircles!![index % data.size], entries)
        }
}
