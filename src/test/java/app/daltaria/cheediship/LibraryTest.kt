/*
 * Robolectric tests of the start screen, the library list built from PostsServer's posts, its
 * cache and its back press, each starting from Host.launch's reset state.
 */
package app.daltaria.cheediship

import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import app.daltaria.cheediship.screens.details.DetailsFragment
import app.daltaria.cheediship.screens.library.LibraryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.addons.master.R
import standin.PostsServer
import state.AppState

/** Start, start screen, library, its back press, opening a mod. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {

    @Test
    fun startScreenFillsItsBarThenOpensTheLibrary() {
        val activity = Host.launch()
        // Launching sets the default night mode to off.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        val bar = activity.requireViewById<ProgressBar>(R.id.progressBarStart)
        Host.runUntil("library") { Host.shown<LibraryFragment>(activity) != null }
        // Once the library shows, the start bar stands at its max.
        assertEquals(bar.max, bar.progress)
    }

    @Test
    fun libraryListsThePostsInTheRequestedOrderThenKeepsThem() {
        val activity = Host.launch()
        val requests = PostsServer.postRequests.size
        val titles = Host.openLibrary(activity)
        assertEquals(listOf("Dragons Add-on", "Stone Castle", "Clear Sky", "Crafting Notes"), titles)
        assertEquals(listOf("castle.mcpack", "castle-world.mcworld"), AppState.mods[1].files.map { it.name })
        // Opening the library makes exactly one posts request to PostsServer.
        assertEquals(requests + 1, PostsServer.postRequests.size)

        // A tap opens the mod's details; its back arrow returns to the list, shown from memory
        val list = activity.requireViewById<RecyclerView>(R.id.recyclerViewLibrary)
        (list.getChildAt(2) as TextView).performClick()
        Host.runUntil("details") { Host.shown<DetailsFragment>(activity) != null }
        // The third row is mods[2], so the tap makes it the current mod.
        assertEquals(AppState.mods[2], AppState.currentMod)
        activity.requireViewById<android.view.View>(R.id.imageViewBack).performClick()
        assertEquals(titles, Host.libraryTitles(activity))
        // No second request is counted after the return.
        assertEquals(requests + 1, PostsServer.postRequests.size)
    }

    @Test
    fun failedRequestIsToldInASnackbar() {
        val activity = Host.launch()
        // Failing is set before navigating, so the very first posts request fails.
        PostsServer.failing = true
        Host.navController(activity).navigate(R.id.action_startFragment_to_libraryFragment)
        Host.runUntil("snackbar") { "Error while loading mods" in Host.texts(activity.window.decorView) }
        assertTrue(AppState.mods.isEmpty())
    }

    @Test
    fun deviceLocalePicksTheEndpointAndAFreshAnswerComesFromTheCache() {
        fun load(qualifiers: String): String {
            // Qualifiers are set before launch so the new activity starts in that locale.
            RuntimeEnvironment.setQualifiers(qualifiers)
            Host.launch().let { Host.openLibrary(it); it.finish() }
            return PostsServer.postRequests.last()
        }
        // The ru and en launches record different last requests.
        assertNotEquals(load("ru"), load("en"))
        val requests = PostsServer.postRequests.size
        load("ru")
        // The second ru launch adds no request because the entry kept on disk by the first answers
        // it, and its four mods still load.
        assertEquals(requests, PostsServer.postRequests.size)
        assertEquals(4, AppState.mods.size)
    }

    @Test
    fun backOnTheLibraryLeavesTheApp() {
        val activity = Host.launch()
        Host.openLibrary(activity)
        activity.onBackPressedDispatcher.onBackPressed()
        // The library's back press finishes the activity.
        assertTrue(activity.isFinishing)
    }
}
