/*
 * Starts a PRDownloader download of AppState.chosenFile, marks AppState as installing and keeps
 * the download id in AppState.pending; DetailsLoadCallback receives the end.
 */
package listeners

import androidx.lifecycle.Observer
import app.daltaria.cheediship.screens.details.DetailsFragment
import com.downloader.PRDownloader
import state.AppState

/**
 * Action 0: when the files dialog hands back the loading tag with a file chosen, downloads that
 * file into the details screen's download folder, the bar following the download.
 */
class LoadingObserver(val fragment: DetailsFragment, val action: Int) : Observer<Any> {

    override fun onChanged(tag: Any?) {
        if (action != 0 || !AppState.fileChosen) return
        val file = AppState.chosenFile!!
        fragment.updateProgress(0)
        fragment.showProgressViews()
        AppState.installing = true
        // Progress is scaled to the bar: 512 of 2048 bytes on a max of 100 gives 25. A total of 0
        // or less leaves the bar alone.
        AppState.pending = PRDownloader.download(file.url, fragment.getDownloadDirectory(), file.name)
            .setOnProgressListener { done, total ->
                if (total > 0) fragment.updateProgress((done * fragment.binding.progressBarDetails.max / total).toInt())
            }
            .start(DetailsLoadCallback(fragment))
    }
}
