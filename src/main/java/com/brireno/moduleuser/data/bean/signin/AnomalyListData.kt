/*
 * Holds a status string and a mutable list of AnomalyData entries.
 */
package com.brireno.moduleuser.data.bean.signin

data class AnomalyListData(val status: String,val list:ArrayList<AnomalyData>)
