/*
 * Runs one timed unpacking step by raising the bar by percentage_delta and scheduling the next
 * step through the host until max, then relabelling the button for install.
 */
package app.daltaria.cheediship.screens.details

import android.widget.ProgressBar
import ru.addons.master.R

fun UnpackingProgressCoroutine(
    host: DetailsFragment,
    bar: ProgressBar,
    percentage_delta: Int
) {
    host.updateProgress(bar.progress + percentage_delta)

    if (bar.progress < bar.max)
        host.imitateUnpackingProcess()
    else {

        with(host) {
            binding.buttonModDetailsInstall.text = getString(R.string.install)
            showInstallButton()
        }
    }
}
