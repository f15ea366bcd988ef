/*
 * Shows the mod library as a list and opens a mod's details on a row click. When AppState.mods is
 * empty, onViewCreated builds a posts query, restarts the workers of a process-wide HttpQueue and
 * enqueues a request answered through two LibraryCallback objects. When mods are already loaded,
 * it calls setupModList and showList directly, making no request.
 */
package app.daltaria.cheediship.screens.library

import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import bindings.LayoutBinding
import mods.BackPressCallback
import mods.LibraryCallback
import mods.ModClickListener
import mods.ModsAdapter
import network.CacheWorker
import network.HttpQueue
import network.NetworkWorker
import network.QueuedRequest
import ru.addons.master.R
import state.AppState
import toolbox.ApiRequest
import toolbox.DiskCache
import toolbox.DiskCacheHolder
import toolbox.StackTransport
import toolbox.UrlConnectionStack

class LibraryFragment : Fragment() {

    lateinit var binding: LayoutBinding

    /**
     * Each required child is found by id, and a missing one throws with its resource name; the
     * three views and the root form the one binding the other methods use.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_library, container, false)
        val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progressBarLibrary)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.progressBarLibrary))
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recyclerViewLibrary)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.recyclerViewLibrary))
        val textView = ViewBindings.findChildViewById<TextView>(view, R.id.textViewMods)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.textViewMods))
        val layout = view as ConstraintLayout
        binding = LayoutBinding(layout, progressBar, recyclerView, textView)
        return layout
    }

    /**
     * The back-press callback is tied to viewLifecycleOwner, so it is removed with this view, and
     * a new one is added on each view creation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Back press
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, BackPressCallback(this@LibraryFragment))
        // Setup
        val manager = LinearLayoutManager(requireContext())
        binding.listView.run {
            this.layoutManager = manager
        }
        // Connect
        if (AppState.mods.isEmpty()) {
            // The ids from this string resource go into the include parameter unchanged; for
            // example "12,34" yields posts?include=12,34&per_page=100&orderby=include after the
            // endpoint.
            val modIds = requireContext().resources.getString(R.string.mode_ids)
            val builder = StringBuilder()
            // The device-wide configuration is read, not this app's resources. Before API 24 there
            // is a single locale, which is wrapped as a one-entry list.
            val configuration = Resources.getSystem().configuration
            val locales =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleListCompat.wrap(
                        configuration.locales
                    )
                } else {
                    LocaleListCompat.create(
                        configuration.locale
                    )
                }
            val primaryLocale = locales.get(0)
            // Only the first locale's language code decides: ru selects the first encoded string,
            // and every other language selects the second.
            val decode = if (primaryLocale.language == "ru") {
                Base64.decode(
                    "b2JsaXZpYWh0dHBzOi8vbHVja3ltb2RzLnJ1L3J1L3dwLWpzb24vd3AvdjIv",
                    Base64.URL_SAFE
                )
            } else {
                Base64.decode(
                    "b2JsaXZpYWh0dHBzOi8vbHVja3ltb2RzLnJ1L3dwLWpzb24vd3AvdjIv",
                    Base64.URL_SAFE
                )
            }
            // The decoded bytes are read as UTF-8 and the first seven characters are dropped;
            // substring throws if the text is shorter than seven.
            val endPoint = String(
                decode, Charsets.UTF_8
            ).substring(7)
            // Build the posts URL
            val url = builder.append(endPoint)
                .append("posts?include=")
                .append(modIds)
                .append("&per_page=100&orderby=include")
                .toString()
            // Init request get (method 0)
            val modsRequest: QueuedRequest = ApiRequest(
                0,
                url, null,
                LibraryCallback(this@LibraryFragment, 0),
                LibraryCallback(this@LibraryFragment, 1))

            // Create the queue once, stop any running workers and start new ones
            val context = requireContext()
            val stack = UrlConnectionStack()
            val transport = StackTransport(stack)
            val cacheHolder = DiskCacheHolder(context.applicationContext)
            val cache = DiskCache(cacheHolder)
            // The first visit stores the new queue in the companion, and later visits reuse it so
            // that the workers it already holds can be found and stopped below.
            val requestQueue = queue ?: HttpQueue(cache, transport).also { queue = it }
            val oldCacheWorker = requestQueue.cacheWorker
            if (oldCacheWorker != null) {
                oldCacheWorker.quit = true
                oldCacheWorker.interrupt()
            }
            for (worker in requestQueue.workers) {
                if (worker != null) {
                    worker.quit = true
                    worker.interrupt()
                }
            }
            // Every old worker has been flagged and interrupted before this point. The new cache
            // worker reads cacheQueue and is also given networkQueue, and each network worker
            // shares networkQueue, transport, cache and delivery; their number is the size of
            // workers.
            requestQueue.cacheWorker = CacheWorker(
                requestQueue.cacheQueue, requestQueue.networkQueue, requestQueue.cache, requestQueue.delivery)
            requestQueue.cacheWorker.start()
            for (index in requestQueue.workers.indices) {
                val worker = NetworkWorker(
                    requestQueue.networkQueue, requestQueue.transport, requestQueue.cache, requestQueue.delivery)
                requestQueue.workers[index] = worker
                worker.start()
            }

            // Enqueue the request
            modsRequest.queue = requestQueue
            // The lock is the set itself, because the worker threads started above run alongside
            // this one.
            synchronized(requestQueue.currentRequests) {
                requestQueue.currentRequests.add(modsRequest)
            }
            modsRequest.sequence = requestQueue.sequenceGenerator.incrementAndGet()
            modsRequest.addMarker("add-to-queue")
            requestQueue.sendEvent(modsRequest, 0)
            // A request that may be cached goes to the cache worker first; any other goes straight
            // to the network workers.
            if (!modsRequest.shouldCache) {
                requestQueue.networkQueue.add(modsRequest)
            } else {
                requestQueue.cacheQueue.add(modsRequest)
            }
        } else {
            setupModList()
            showList()
        }
    }

    fun setupModList() {
        // The adapter is given AppState.mods itself, and a click stores the mod at that position
        // in AppState.currentMod before navigating; the files dialog later reads it.
        val modsAdapter = ModsAdapter(AppState.mods,
            object : ModClickListener {
                override fun onModClick(position: Int) {
                    AppState.currentMod = AppState.mods[position]
                    NavHostFragment.findNavController(this@LibraryFragment).navigate(R.id.action_libraryFragment_to_detailsFragment)
                }
            })
        binding.listView.adapter = modsAdapter
    }

    fun showList() {
        binding.primaryView.visibility = View.INVISIBLE
        binding.listView.visibility = View.VISIBLE
    }

    companion object {
        /** Kept for the process, so a revisit stops the workers that the last visit started. */
        var queue: HttpQueue? = null
    }
}
