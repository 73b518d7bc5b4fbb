/*
 * Packs a directory tree into a ZIP archive, lists or opens entries of an existing archive,
 * unpacks an archive into a target directory, and copies a bundled asset into the app cache
 * directory. ZipFolder drives the recursive ZipFiles walk over a single ZipOutputStream, which it
 * must finish and close afterwards. The other public methods each stand alone and share no state.
 * Failures from the listing, opening and packing methods reach the caller as exceptions, while
 * copyAssetAndWrite and unZipFolder catch IOException and return an empty string instead.
 */
package com.brireno.modulebase.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * ZIP压缩&解压
 */

public class ZipUtils {
    /**
     * Log tag for unZipFolder's per-entry messages; the catch blocks there log under "tag"
     * instead.
     */
    public static final String TAG = "ZIP";


    /**
     * Reads the archive's entries in stream order and returns File objects built from the entry
     * names alone, so the files are neither extracted nor checked on disk; the two flags choose
     * whether directory entries, file entries or both are kept.
     */
    public static List<File> GetFileList(String zipFileString, boolean bContainFolder,
                                         boolean bContainFile)
            throws Exception {
        List<File> fileList = new ArrayList<File>();
        InputStream inputStream = new FileInputStream(zipFileString);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        ZipEntry zipEntry;
        String szName = "";

        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            szName = zipEntry.getName();

            // Directory entry names end in a slash, which the substring drops, so "docs/img/"
            // becomes "docs/img".
            if (zipEntry.isDirectory()) {

                // get the folder name
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(szName);
                if (bContainFolder) {
                    fileList.add(folder);
                }

            } else {
                // The path is relative to the process working directory, not to the archive's
                // location.
                File file = new File(szName);
                if (bContainFile) {
                    fileList.add(file);
                }
            }
        }
        zipInputStream.close();
        return fileList;
    }

    /**
     * Opens the archive with random access and returns a stream over the one entry named fileName;
     * the name must match the stored entry name exactly, because getEntry returns null when
     * nothing matches.
     */
    public static InputStream UpZip(String zipFile, String fileName)
            throws Exception {
        ZipFile zipfile = new ZipFile(zipFile);
        ZipEntry zipEntry = zipfile.getEntry(fileName);
        return zipfile.getInputStream(zipEntry);
    }


    /**
     * Writes one archive entry for each file under folderString + fileString, naming each entry by
     * fileString only, so entry names stay relative to folderString; a null stream makes it return
     * without writing.
     */
    private static void ZipFiles(String folderString, String fileString, ZipOutputStream zipOutputSteam) throws Exception {
        if (zipOutputSteam == null) {
            return;
        }
        File file = new File(folderString + fileString);
        // Regular files are copied in 4096-byte chunks between putNextEntry and closeEntry, which
        // keeps each entry's data apart from the next.
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(fileString);
            FileInputStream inputStream = new FileInputStream(file);
            zipOutputSteam.putNextEntry(zipEntry);

            int len;
            byte[] buffer = new byte[4096];

            while ((len = inputStream.read(buffer)) != -1) {
                zipOutputSteam.write(buffer, 0, len);
            }
            inputStream.close();
            zipOutputSteam.closeEntry();
        } else {
            String fileList[] = file.list();
            // no sub-directory
            if (fileList.length <= 0) {
                // An empty directory would otherwise leave no trace, so it gets an entry ending in
                // the separator, such as "a/empty/", which unpacking recreates as a directory.
                ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }

            // with sub-directory
            for (int i = 0; i < fileList.length; i++) {
                // Recursion extends the relative name, so "a" with child "b.txt" yields the entry
                // "a/b.txt".
                ZipFiles(folderString, fileString + File.separator + fileList[i], zipOutputSteam);
            }
        }
    }

    /**
     * 压缩文件夹
     * @param zipFileString 绝对路径+文件名
     */
    public static void ZipFolder(String folderString, String zipFileString) throws Exception {
        // Packs the folder so that its own name is the archive's top level; zipFileString is the
        // absolute path plus the file name of the archive to create.
        ZipOutputStream outputSteam = new ZipOutputStream(new FileOutputStream(zipFileString));
        File file = new File(folderString);
        // For "/sdcard/data" this passes "/sdcard/" and "data", so the entries read "data/...".
        ZipFiles(file.getParent() + File.separator, file.getName(), outputSteam);

        // finish writes the archive's central directory, without which the result cannot be read
        // as a ZIP.
        outputSteam.finish();
        outputSteam.close();
    }

    /**
     * Copies an asset into the cache directory on first use and returns its path, or "" if the
     * file cannot be created or the copy fails.
     */
    public static String copyAssetAndWrite(Context context, String fileName) {
        try {
            File cacheDir = context.getCacheDir();
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File outFile = new File(cacheDir, fileName);
            if (!outFile.exists()) {
                boolean res = outFile.createNewFile();
                if (!res) {
                    return "";
                }
            } else {
                // An existing file is returned as it stands and never re-copied, so a changed
                // asset keeps the old cached content.
                return outFile.getAbsolutePath();
            }
            try {
            InputStream is = context.getAssets().open(fileName);
            FileOutputStream fos = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int byteCount;
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            is.close();
            fos.close();
            return outFile.getPath();
            } catch (IOException e) {
                // Removes the partly written file so that a later call copies again instead of
                // returning truncated content.
                outFile.delete();
                throw e;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 解压.zip文件
     *
     * @param zippath    String 压缩文件路径
     * @param targetPath String 目标路径
     * @param isDelete   boolean 是否删除压缩文件，true删除，不删除false
     * @return 文件路径
     */
    public static String unZipFolder(String zippath, String targetPath, boolean isDelete) {
///////////////////////////////////处理zip文件//////////////////////////////////////////////////////
        String fileParh = "";
        // fileParh ends up holding the absolute path of the last file entry written. On a caught
        // exception, that file is deleted and "" is returned.
        FileOutputStream fileOutputStream = null;
        ZipInputStream inZip = null;
        try {
            inZip = new ZipInputStream(new FileInputStream(zippath));
            ZipEntry zipEntry;
            String szName = "";

            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                // skip entries that would resolve outside the target directory
                if (!new File(targetPath, szName).getCanonicalPath()
                        .startsWith(new File(targetPath).getCanonicalPath() + File.separator)) {
                    // The appended separator stops a sibling such as /out2 from passing as inside
                    // /out; with target /out, the entry "../x" resolves to /x, fails the prefix
                    // test and is skipped.
                    continue;
                }
                File file = null;
                if (zipEntry.isDirectory()) {
                    // get the folder name
                    szName = szName.substring(0, szName.length() - 1);
                    file = new File(targetPath + File.separator + szName);
                    // Directories named by their own entries are created in advance, even when
                    // they stay empty.
                    file.mkdirs();
                } else {
                    Log.e(TAG, targetPath + File.separator + szName);
                    file = new File(targetPath + File.separator + szName);
                    // Recorded before writing, so the catch blocks can delete this file if the
                    // copy fails partway.
                    fileParh = file.getAbsolutePath();
                    if (!file.exists()) {
                        Log.e(TAG, "Create the file:" + targetPath + File.separator + szName);
                        // File entries may arrive without a prior directory entry, so the missing
                        // parents are made here.
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    // 获取文件的输出流
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len;
                    // 读取（字节）字节到缓冲区
                    while ((len = inZip.read(buffer)) != -1) {
                        // 从缓冲区（0）位置写入（字节）字节
                        fileOutputStream.write(buffer, 0, len);
                        fileOutputStream.flush();
                    }
                    fileOutputStream.close();
                }
            }

            inZip.close();

            // This runs once, after every entry has been extracted.
            if (isDelete) {
                new File(zippath).delete();
            }

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            Log.e("tag", "FileNotFoundException " + e1);
            try {
                // Deletes the last file that was started, whose content may be incomplete; earlier
                // files stay on disk.
                File file = new File(fileParh);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
            }
            fileParh = "";
        } catch (IOException e1) {
            Log.e("tag", "IOException " + e1);
            try {
                File file = new File(fileParh);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
            }
            fileParh = "";

            e1.printStackTrace();
        }
        // Holds the path of the last extracted file, or "" when the archive had no file entries or
        // an exception was caught.
        return fileParh;
    }


}
