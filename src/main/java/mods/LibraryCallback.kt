/*
 * Turns the posts JSON array into Mod entries appended to AppState.mods, then has the library
 * fragment build and show its list. A failure code shows a snackbar instead.
 */
package mods

import app.daltaria.cheediship.screens.library.LibraryFragment
import com.google.android.material.snackbar.Snackbar
import network.QueuedRequest
import org.json.JSONArray
import state.AppState
import state.Mod
import state.ModFile

/**
 * Result of the posts request. Code 0 takes the posts: one mod per post, its files the game's
 * packs that the content links to. Code 1 takes a failed request.
 */
class LibraryCallback(val fragment: LibraryFragment, val code: Int) : QueuedRequest.Listener {

    override fun onResult(result: Any?) {
        when (code) {
            0 -> {
                val posts = result as JSONArray
                for (index in 0 until posts.length()) {
                    // A post that lacks content or title throws JSONException out of onResult.
                    val post = posts.getJSONObject(index)
                    val content = post.getJSONObject("content").getString("rendered")
                    // Only quoted href values that end in one of the four extensions match.
                    // href='/f/castle.mcpack' yields the name castle.mcpack, while
                    // castle.mcpack?dl=1 does not match. distinct drops repeated links and keeps
                    // first-seen order.
                    val files = PACK_LINK.findAll(content).map { it.groupValues[1] }.distinct()
                        .map { ModFile(it.substringAfterLast('/'), it) }.toList()
                    AppState.mods.add(Mod(post.getJSONObject("title").getString("rendered"), content, files))
                }
                fragment.setupModList()
                fragment.showList()
            }
            1 -> Snackbar.make(fragment.binding.root, "Error while loading mods", Snackbar.LENGTH_LONG).show()
        }
    }

    companion object {
        val PACK_LINK = Regex("href\\s*=\\s*[\"']([^\"']+\\.(?:mcpack|mcaddon|mcworld|mctemplate))[\"']")
    }
}
