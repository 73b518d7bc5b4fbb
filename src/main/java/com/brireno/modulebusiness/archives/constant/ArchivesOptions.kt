package com.brireno.modulebusiness.archives.constant

/**
 * Choices offered by the archive filter pickers.
 */
object ArchivesOptions {

    //载体形式
    fun carriers(): ArrayList<String> = arrayListOf("实体", "电子", "混合")

    //保管期限
    fun periods(): ArrayList<String> = arrayListOf("永久", "30年", "10年")
}
