/*
 * Data class pairing a non-null flag with a non-null upload path.
 */
package com.brireno.moduleuser.data.bean

data class BookData(val flag:String,
                    val uploadPath:String//上传地址
                    ) {
}
