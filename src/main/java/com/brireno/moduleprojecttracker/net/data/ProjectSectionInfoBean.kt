/*
 * Holds one project stage's descriptive fields, mostly nullable strings plus a few Doubles, and
 * offers a display helper for string values.
 */
package com.brireno.moduleprojecttracker.net.data

data class ProjectSectionInfoBean(
    val projName: String?,
    val projCode: String?,
    val stageName: String?,
    val proStageCode: String?,
    val disktype: String?,
    val status: String?,
    val equityRatio: Double?,
    val belongArea: String?,
    val landArea: String?,
    val beforemu: String?,
    val beforemi: String?,
    val rongJiRatio: Double?,
    val density: String?,
    val buildArea: String?,
    val jiRongArea: String?,
    val overgroundArea: String?,
    val undergroudArea: String?,
    val houseArea: String?,
    val bussinessArea: String?,
    val matingArea: String?,
    val park: String?,
    val propertyParking: String?,
    val pepoleParking: String?,
    val totalGoodsValue: Double?
){
    /**
     * Returns "--" for null or empty values, otherwise appends the suffix, e.g. format("12", "m")
     * gives "12m"; a null suffix is interpolated as the text "null".
     */
    fun format(value: String?, suffix: String? = "") = if (value.isNullOrEmpty()) {"--"} else {"$value$suffix"}
}
