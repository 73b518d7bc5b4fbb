/*
 * Carries one project's detail record; as a data class, its equals, hashCode and copy use all
 * twenty-one mutable properties.
 */
package com.brireno.moduleprojecttracker.net.data

/**
 * Properties declared without ?, such as projcode and level, cannot be assigned null.
 */
data class ProjectDetailBean(
    var projname: String?,
    var projcode: String,
    var level: Int,
    var trademode: String?,
    var landgetway: String?,
    var landgettime: String?,
    var status: String?,
    var city: String,
    var parentname: String?,

    var parentcode: String,
    var orgcode:String,
    var product: String?,
    var landarea: Double?,
    var salearea: Double?,
    var buildarea: Double?,
    var isbb:String?,
    var isjointstock:String,
    var budgetMode:String,
    var projshortname:String,

    var projGuid30:String?,
    var stageName:String?
)
