/*
 * Every test calls launch first. It clears the process-wide state that earlier tests left,
 * recreates the manifest providers and builds a resumed Activity, while the object's init has
 * already routed https for the whole JVM. Tests then move between screens with runUntil, which
 * alternates short sleeps with main-looper runs so worker threads and posted results make
 * progress.
 */
package app.daltaria.cheediship

import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.daltaria.cheediship.screens.Activity
import app.daltaria.cheediship.screens.details.DetailsFragment
import app.daltaria.cheediship.screens.library.LibraryFragment
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoProvider
import common.RatingCounter
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import ru.addons.master.R
import standin.PostsServer
import state.AppState
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.util.concurrent.TimeUnit

/**
 * The host's part, for the launcher and the tests: the posts stand-in with the JVM's https
 * requests routed to it, a fresh process's state, the manifest's providers created as a device
 * would, and the main looper run until what is awaited shows.
 */
object Host {
    init {
        System.setProperty("standin.base", PostsServer.base)
        // The factory can be set only once per JVM, and a second call throws an Error, which
        // runCatching swallows. Non-https protocols get null and keep the default handlers.
        runCatching { URL.setURLStreamHandlerFactory { if (it == "https") ToStandIn else null } }
    }

    private object ToStandIn : URLStreamHandler() {
        override fun openConnection(url: URL): URLConnection =
            URL(System.getProperty("standin.base") + url.file).openConnection()
    }

    fun launch(): Activity {
        AppState.mods.clear()
        AppState.currentMod = null
        AppState.chosenFile = null
        AppState.fileChosen = false
        RatingCounter.count = 0
        PostsServer.failing = false
        // LibraryFragment.queue is dropped with the rest, so this test's library does not inherit
        // the previous queue.
        LibraryFragment.queue = null
        // Library singletons outlive each test's application
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // One external storage, as on a device: the public folders lie in it
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath())
        val app = RuntimeEnvironment.getApplication()
        for (provider in listOf(PicassoProvider::class.java, FileProvider::class.java)) {
            // GET_META_DATA brings each provider's meta-data, which FileProvider needs for its
            // paths.
            val info = app.packageManager.getProviderInfo(ComponentName(app, provider), PackageManager.GET_META_DATA)
            Robolectric.buildContentProvider(provider).create(info)
        }
        // setup takes the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    fun runUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            // Throws IllegalStateException naming what was awaited once 20 s pass. A condition
            // that is already true returns at once.
            check(System.currentTimeMillis() < end) { "no $what after 20 s" }
            Thread.sleep(10)
            // The sleep gives background threads real time; idling then runs the main-looper tasks
            // due within the next 10 ms.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        }
    }

    fun navController(activity: Activity) = Navigation.findNavController(activity, R.id.navHostFragment)

    inline fun <reified T : Fragment> shown(activity: Activity): T? =
        activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
            .filterIsInstance<T>().firstOrNull { it.isResumed }

    /** The texts of the shown TextViews under view, in layout order. */
    fun texts(view: View): List<String> = when {
        // isShown is also false under hidden ancestors, so nothing under a hidden group is read.
        // Buttons and snackbar texts count as TextViews.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Skips the start screen, then waits for the library's rows and returns their titles. */
    fun openLibrary(activity: Activity): List<String> {
        navController(activity).navigate(R.id.action_startFragment_to_libraryFragment)
        return libraryTitles(activity)
    }

    fun libraryTitles(activity: Activity): List<String> {
        // A lambda, since the list is absent until the library screen is shown.
        val list = { activity.findViewById<RecyclerView>(R.id.recyclerViewLibrary) }
        runUntil("library list") { list()?.isShown == true && list()!!.childCount > 0 }
        return texts(list()!!)
    }

    fun openMod(activity: Activity, title: String): DetailsFragment {
        openLibrary(activity)
        val list = activity.requireViewById<RecyclerView>(R.id.recyclerViewLibrary)
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == title }.performClick()
        runUntil("details") { shown<DetailsFragment>(activity) != null }
        return shown(activity)!!
    }
}
