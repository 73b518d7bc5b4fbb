/*
 * Holds a title and nullable content, both reassignable after construction.
 */
package com.brireno.moduleuser.data.bean

data class UserDetalTextData(var title:String, var content:String?) {
}
