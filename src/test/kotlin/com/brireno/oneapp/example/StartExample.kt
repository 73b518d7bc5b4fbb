/*
 * Follows the app's cold start under Robolectric and prints what it reaches: the stub server
 * starts before the test, LaunchActivity is set up, and each screen is followed to the one it asks
 * Host to start. The last screen's texts and its screenshot path are printed.
 */
package com.brireno.oneapp.example

import android.app.Activity
import com.brireno.oneapp.host.Host
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start: the stub server on 127.0.0.1, App created from the manifest, LaunchActivity launched
 * as the launcher would, then each screen the app moves on to; the last screen's texts are
 * printed and its picture is written to target/screenshots/start.png.
 * Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Host.server()
        }
    }

    @Test
    fun start() {
        var screen: Activity = Host.launch().get()
        println("screen: ${screen.javaClass.name}")
        // Only a finishing screen has handed over to another, so the first screen still open ends
        // the walk.
        while (screen.isFinishing) {
            screen = Host.next(screen)
            println("screen: ${screen.javaClass.name}")
        }
        println("texts: " + Host.texts(screen).joinToString(" | "))
        println("picture: " + Host.screenshot(screen, "start").absolutePath)
    }
}
