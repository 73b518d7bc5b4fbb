/*
 * Pairs a required buId with a PathData that may be null.
 */
package com.brireno.moduleuser.data.bean

data class OrgInfoData(val buId: String, val pathMap: PathData?)
