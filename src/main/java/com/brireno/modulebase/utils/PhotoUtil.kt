/*
 * Each action makes a file in the app's Pictures folder through newFile, records it in files and
 * launches another app with a request code. The activity later reads photoPath, cropPath or the
 * album paths from this same instance, so it must keep the instance across the round trip. Album
 * Uris are resolved to local paths by GetCameraUtil and then passed through compress.
 */
package com.brireno.modulebase.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.brireno.modulebase.utils.document.GetCameraUtil
import java.io.File

/**
 * Takes a photo (request 17), picks album images (request 18) or crops an image (request 19) for
 * the activity, which hands the result back in onActivityResult.
 */
class PhotoUtil(private val activity: Activity) {

    /** The file of the last camera shot. */
    var photoPath: String? = null
        private set

    /** The Uri the camera writes the last shot to. */
    var imageUri: Uri? = null
        private set

    /** The file of the last crop. */
    var cropPath: String? = null
        private set

    /** JPEG quality (0..1) for the picked album images. */
    private var quality = 1f

    /**
     * Holds every file newFile made, including ones a cancelled request never wrote; only clear
     * empties it.
     */
    private val files = ArrayList<File>()

    fun playPhoto() {
        val file = newFile("photo_", ".jpg")
        photoPath = file.absolutePath
        imageUri = uriOf(file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        // The camera app needs write access to the content Uri to store the shot.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivityForResult(intent, CAMERA)
    }

    /**
     * Opens the album for up to [maxCount] images; their copies are saved at [quality] (0..1).
     */
    fun playAlbum(maxCount: Int, quality: Float) {
        this.quality = quality
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // maxCount only decides whether multiple selection is offered; how many images come back
        // is not capped here.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
        activity.startActivityForResult(intent, ALBUM)
    }

    /** The Uris of the images an album result holds. */
    fun getAlbumUri(data: Intent?): List<Uri> {
        val uris = ArrayList<Uri>()
        val clip = data?.clipData
        // Multiple picks arrive in clipData and a single pick in data; a null result gives an
        // empty list.
        if (clip != null) {
            for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
        } else {
            data?.data?.let { uris.add(it) }
        }
        return uris
    }

    /** The files of the images an album result holds, saved at the album's quality. */
    fun getImagePaths(data: Intent?): MutableList<String> {
        val paths = ArrayList<String>()
        for (uri in getAlbumUri(data)) {
            // Uris that resolve to no local path are skipped, so the list can be shorter than the
            // selection.
            val path = GetCameraUtil.getRealPathFromUri(activity, uri) ?: continue
            paths.add(compress(path))
        }
        return paths
    }

    /**
     * Crops the image to the width/height [ratio]; the result is written to [cropPath].
     */
    fun cropPhoto(uri: Uri, ratio: Double) {
        val file = newFile("crop_", ".jpg")
        cropPath = file.absolutePath
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        // The aspect is sent as whole numbers over 100, so ratio 1.5 gives 150 by 100, and digits
        // past two decimals are cut off.
        intent.putExtra("aspectX", (ratio * 100).toInt())
        intent.putExtra("aspectY", 100)
        intent.putExtra("return-data", false)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, CROP)
    }

    /** Deletes the files this helper made. */
    fun clear() {
        files.forEach { it.delete() }
        files.clear()
    }

    private fun compress(path: String): String {
        // At full quality the original file is returned without copying, so clear never deletes
        // it.
        if (quality >= 1f) return path
        // An image that cannot be decoded is also passed through unchanged.
        val bitmap = BitmapFactory.decodeFile(path) ?: return path
        val file = newFile("album_", ".jpg")
        // Quality 0.8 becomes JPEG quality 80, and use closes the stream afterwards.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, (quality * 100).toInt(), it) }
        return file.absolutePath
    }

    private fun newFile(prefix: String, suffix: String): File {
        // Without external storage, the internal files folder is used instead.
        val dir = File(activity.getExternalFilesDir(null) ?: activity.filesDir, "Pictures")
        dir.mkdirs()
        return File(dir, prefix + System.currentTimeMillis() + suffix).also { files.add(it) }
    }

    private fun uriOf(file: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
    }

    companion object {
        const val CAMERA = 17
        const val ALBUM = 18
        const val CROP = 19
    }
}
