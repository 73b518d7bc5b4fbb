/*
 * One row of string values; every field is var, so a row can be changed in place.
 */
package com.brireno.modulecommand.net.data.signrate

data class SignRateListData(var indexId: String, var indexUnit: String, var title: String, var stVal: String,
                            var `val`: String, var ltVal: String)
