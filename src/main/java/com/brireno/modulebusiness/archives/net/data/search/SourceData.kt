/*
 * Holds one record's fields as a data class. Most values are non-null Strings. The id, charger,
 * createTime, number, year, page and several other fields are nullable, and so are both attached
 * lists of FileNameData and FilesData.
 */
package com.brireno.modulebusiness.archives.net.data.search

import com.brireno.modulebusiness.archives.net.data.FileNameData
import com.brireno.modulebusiness.archives.net.data.FilesData

/**
 * isBorrowCar is the only var and defaults to false when omitted. Because it is a
 * primary-constructor property, it takes part in equals, hashCode and copy, so changing it on an
 * instance changes how that instance compares.
 */
data class SourceData(

    val id:String?,
    val archTableName:String,
    val archiver:String,
    val archivername:String,
    val archtypeid:String,
    val archtypename:String?,
    val archtypenamekeyword:String,
    val boxNumber:String,
    val businessNumber:String,
    val carrier:String,
    val charger:String?,
    val createTime:String?,
    val filenames:List<FileNameData>?,
    val files:List<FilesData>?,
    val deadTime:String,
    val duration:String,
    val entitynum:Int?,
    val entrystate:String,
    val folderId:String,
    val ifDossiered:String,
    val ifInbound:String,
    val name:String,
    val number:String?,
    val secert:String,
    val sectid:String,
    val sectname: String?,
    val objectid:String,
    val signedBy:String,
    val writtendate:String,
    val year:String?,
    val secertduration: String?,
    val page:String?,
    val storageroom:String?,
    val transferredBy:String?,
    var isBorrowCar:Boolean?=false
)
