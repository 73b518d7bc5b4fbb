/*
 * Two Robolectric shadows stand in for the GIF library's native side. The loader's loadLibrary
 * does nothing, and a handle opened from a resource reports one frame of 48 by 48 pixels without
 * reading the descriptor.
 */
package com.brireno.oneapp.host

import android.content.res.AssetFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The test host cannot load android-gif-drawable's native decoder (libpl_droidsonroids_gif.so is
 * built for Android only). Robolectric instruments the library (robolectric.properties), its
 * native calls answer defaults, and these shadows stand in for the two that must not: the library
 * load is skipped and a GIF has a size, so GifDrawable and GifImageView work (showing a blank
 * frame).
 */
@Implements(className = "pl.droidsonroids.gif.LibraryLoader", isInAndroidSdk = false)
class ShadowGifLibraryLoader {
    companion object {
        @JvmStatic
        @Implementation
        fun loadLibrary() {
        }
    }
}

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
class ShadowGifInfoHandle {
    /**
     * A GIF from resources: the handle opens nothing (the real one closes the descriptor, and
     * Robolectric's descriptor interceptor cannot reach java.io on JDK 17 without --add-opens).
     */
    @Implementation
    fun __constructor__(afd: AssetFileDescriptor) {
    }

    /**
     * The same for every GIF, whatever the file holds: a view that takes its size from this
     * drawable gets 48 by 48 pixels.
     */
    @Implementation
    fun getWidth(): Int = 48

    @Implementation
    fun getHeight(): Int = 48

    @Implementation
    fun getNumberOfFrames(): Int = 1
}
