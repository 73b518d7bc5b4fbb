/*
 * Holds one record's fields as a mutable data class, whose equals, hashCode and copy cover every
 * constructor property, id included.
 */
package com.brireno.moduleuser.data.bean

/**
 * appname, subject, fdId and link cannot be null; id becomes 0 when a caller leaves it out.
 */
data class OaData(var creator:String?,
                  var appname:String,
                  var isStar:String?,
                  var subject:String,
                  var fdId:String,
                  var fType4View:String?,
                  var link:String,
                  var fdLevel:String?,
                  var fdCreateTime4View:String?,
                  var handlerids:String?,
                  var handlernames:String?,
                  var status:String?,
                  var createtime:String?,
                  var categoryType:String?,
                  var id:Int = 0
                  )
