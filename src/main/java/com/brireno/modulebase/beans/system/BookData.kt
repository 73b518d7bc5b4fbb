/*
 * Pairs a flag, reassignable after construction, with a read-only upload path.
 */
package com.brireno.modulebase.beans.system

data class BookData(
        var flag: String?,
        val uploadPath: String?
){
    override fun toString(): String {
        return "BookData(flag=$flag, uploadPath=$uploadPath)"
    }
}
