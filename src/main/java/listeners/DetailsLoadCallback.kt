/*
 * Receives the result of a file download started from the details screen. On failure it shows a
 * short snackbar and ignores the error value. On completion it shows the install button and
 * relabels it with the unpack string.
 */
package listeners

import app.daltaria.cheediship.screens.details.DetailsFragment
import com.google.android.material.snackbar.Snackbar
import download.DownloadError
import download.DownloadFileCallback
import ru.addons.master.R

class DetailsLoadCallback(
    val fragment: DetailsFragment
) : DownloadFileCallback {

    override fun onError(error: DownloadError?) {
        Snackbar
            .make(fragment.binding.root, "Error while loading file", Snackbar.LENGTH_SHORT)
            .show()
    }

    override fun onComplete() {
        fragment.showInstallButton()
        fragment.binding.buttonModDetailsInstall.apply {
            text = fragment.getString(R.string.unpack)
        }
    }

}
