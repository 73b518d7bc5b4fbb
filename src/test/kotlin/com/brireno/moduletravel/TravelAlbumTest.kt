/*
 * One test that takes a picture from the album into a new travel resource: it signs in, opens the
 * input form from the travel home, chooses the album option in the image popup, answers the
 * ACTION_GET_CONTENT request with a JPEG written to the cache, and checks that a copy starting
 * with album_ is saved under Pictures and that the delete icon shows.
 */
package com.brireno.moduletravel

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import com.brireno.moduletravel.activity.InputActivity
import com.brireno.moduletravel.activity.TravelHomeActivity
import com.brireno.oneapp.host.Host
import com.brireno.oneapp.ui.app.AppLauncher
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The entry's image from the album, which is decoded from its file: NATIVE graphics (TravelTest's)
 * read no file here without --add-opens java.base/java.io, and a second graphics mode in one class
 * would start a second stub server in the same JVM, so this class has its own.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class TravelAlbumTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Starts the stub server once for the class, before its test.
            Host.server()
        }
    }

    @Test
    fun anImageFromTheAlbumIsTakenIntoTheEntry() {
        val main = Host.signedIn("u1002")
        AppLauncher.openRoute(main, "/MODULE/TRAVEL")
        val home = Host.next(main) as TravelHomeActivity
        home.findViewById<View>(R.id.inputButton).performClick()
        val input = Host.next(home) as InputActivity
        input.findViewById<View>(R.id.upIv).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<View>(R.id.btn_choose_from_ablum).performClick()
        // Robolectric records the started activity for result instead of running it, so the test
        // can read its intent and answer it.
        val album = shadowOf(input).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.action)
        val photo = File(input.cacheDir, "lake.jpg")
        // A 40×30 bitmap compressed as JPEG at quality 90 gives a small, valid image file.
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The picked file comes back as a file Uri in the result's data.
        shadowOf(input).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // taken at the form's quality (a new copy beside the camera's shots) and shown
        val copies = File(input.getExternalFilesDir(null) ?: input.filesDir, "Pictures").listFiles()!!
        // Exactly one non-empty album_ file, so the picture was copied once.
        assertEquals(1, copies.count { it.name.startsWith("album_") && it.length() > 0 })
        assertEquals(View.VISIBLE, input.findViewById<View>(R.id.deleteIv).visibility)
    }
}
