/*
 * Holds a project's and stage's codes and names with a plan date; only actualdate may be null.
 */
package com.brireno.moduleprojecttracker.net.data

data class ProStatusBean(
    var procode: String,
    var proname: String,
    var prostagecode: String,
    var prostagename: String,
    var zutuan: String,
    var name: String,
    var plandate: String,
    var actualdate: String?
)
