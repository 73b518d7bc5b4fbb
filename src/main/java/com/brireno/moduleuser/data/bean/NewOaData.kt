/*
 * Groups a code and name with a separately stored count and a nullable handle list.
 */
package com.brireno.moduleuser.data.bean

data class NewOaData(val code: String, val name: String, var count: Int, var handle: List<NewOaDataHanle>?)
