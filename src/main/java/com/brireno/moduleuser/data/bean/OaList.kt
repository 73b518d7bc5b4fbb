/*
 * Wraps a list of OaData records with four integer paging counters.
 */
package com.brireno.moduleuser.data.bean

data class OaList(var records:List<OaData>,var total:Int,var size:Int,var current:Int,var pages:Int)
