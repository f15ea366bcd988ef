/*
 * Uses Host to launch and waits for the library rows through libraryTitles. It prints the
 * on-screen texts at both points, then draws the window into a PNG.
 */
package app.daltaria.cheediship

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app on its host here, Robolectric, through the start screen to the library list;
 * prints the texts on screen and saves target/screenshot.png. The README's start command runs
 * it; the tests do not.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun start() {
        val activity = Host.launch()
        val screen = activity.window.decorView
        println("Start screen: " + Host.texts(screen).joinToString(" | "))
        Host.libraryTitles(activity)
        println("Library: " + Host.texts(screen).joinToString(" | "))
        // NATIVE graphics mode makes drawing produce real pixels. A zero-sized decor view would
        // make createBitmap throw.
        val shot = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(shot))
        // The path is relative to the working directory, whose target folder must already exist.
        File("target/screenshot.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
    }
}
