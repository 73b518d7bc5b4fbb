/*
 * Static file helpers: an MD5 checksum of a file's contents, and extraction of a zip archive into
 * a folder named after it. The two work on plain java.io streams and do not depend on each other.
 */
package com.brireno.modulebase.utils.filedownloader

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.zip.ZipException
import java.util.zip.ZipFile

class FileUtils {
    companion object {
        @Throws(IOException::class, NoSuchAlgorithmException::class)
        fun getFileMD5(file: File): String {
            // Directories and missing paths return an empty string instead of a hash.
            if (file.isFile) {
                val digest = MessageDigest.getInstance("MD5")
                val crs = FileInputStream(file)
                var len = 0
                val buffer = ByteArray(1024)
                while (len != -1) {
                    // Reads 1024-byte chunks until read returns -1 and feeds only the bytes
                    // actually read into the digest.
                    len = crs.read(buffer, 0, 1024)
                    if (len != -1) {
                        digest.update(buffer, 0, len)
                    }
                }
                crs.close()
                // The digest is read as a positive number and printed in hex without leading zero
                // digits, so the string can be shorter than 32 characters.
                return BigInteger(1, digest.digest()).toString(16)
            }
            return ""
        }

        fun upZipFile(zipFile: File, folderPath: String, deleteSource: Boolean): Boolean {
            val name = zipFile.name
            // The output folder is the zip name up to its first dot: "maps.v2.zip" under "/x"
            // gives "/x/maps". A name without a dot is used whole.
            var end = name.indexOf(".")
            end = if (end == -1){
                name.length
            }else{
                end
            }
            val newPath = name.substring(0, end)
            val upZipPath = "$folderPath/$newPath"

            val file = File(upZipPath)
            if (!file.exists()) {
                file.mkdirs()
            }
            try {
                // The trailing separator stops a sibling such as "/x/maps2" from passing the
                // prefix check below.
                val baseDirPath = file.canonicalPath + File.separator
                val zf = ZipFile(zipFile)
                val en = zf.entries()
                while (en.hasMoreElements()) {
                    val zn = en.nextElement()
                    val entryName = zn.name
                    if (zn.isDirectory) {
                        val unzipDirPath =
                            String(entryName.toByteArray(Charsets.UTF_8), Charset.forName("UTF-8"))
                        val unEntryFile = File(unzipDirPath)
                        unEntryFile.mkdir()
                        continue
                    }

                    val filePath =
                        String((upZipPath + File.separator + zn.name).toByteArray(Charsets.UTF_8), Charset.forName("UTF-8"))

                    val subFile = File(filePath)
                    // An entry that resolves outside the target folder, for example through "../",
                    // aborts the whole extraction with false; files written before it stay on
                    // disk.
                    if (!subFile.canonicalPath.startsWith(baseDirPath)) {
                        throw IOException("Zip entry is outside of the target dir: $entryName")
                    }
                    val inputStream = zf.getInputStream(zn)
                    if (!subFile.exists()) {
                        val parentFile = subFile.parentFile
                        if (!parentFile.exists()) {
                            parentFile.mkdirs()// 新建文件夹
                        }
                        subFile.createNewFile()
                    }
                    // An existing file is overwritten, and data is copied through a 1 MiB buffer.
                    val ous = FileOutputStream(subFile)
                    val dataByte = ByteArray(1024 * 1024)
                    // 读入流字节
                    var len = inputStream.read(dataByte)
                    while (len != -1) {
                        // 写入输出流
                        ous.write(dataByte, 0, len)
                        len = inputStream.read(dataByte)
                    }
                    // 关闭流
                    inputStream.close()
                    ous.close()
                }
                // The archive is deleted only after every entry has been extracted without an
                // exception.
                if (deleteSource) {
                    zipFile.delete()
                }
                return true
            } catch (e: ZipException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Zip and IO errors are printed and reported as false rather than thrown.
            return false
        }
    }
}
