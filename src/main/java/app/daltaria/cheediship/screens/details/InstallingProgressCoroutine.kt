/*
 * Runs one timed install step on the main thread by raising the bar by percentage_delta and
 * scheduling the next step until it reaches max. At the end, every second completion counted by
 * RatingCounter opens the rating dialog, and the button is relabelled launch.
 */
package app.daltaria.cheediship.screens.details

import android.widget.ProgressBar
import androidx.navigation.fragment.findNavController
import common.RatingCounter
import ru.addons.master.R

fun InstallingProgressCoroutine(
    host: DetailsFragment,
    bar: ProgressBar,
    percentage_delta: Int
) {
    host.updateProgress(bar.progress + percentage_delta)

    if (bar.progress < bar.max)
        host.imitateInstallingProcess()
    else {
        // The rating dialog is offered after every second installation
        if (++RatingCounter.count % 2 == 0)
            host.findNavController().navigate(R.id.action_detailsFragment_to_ratingDialog)

        with(host) {
            binding.buttonModDetailsInstall.text = getString(R.string.launch)
            showInstallButton()
        }
    }
}
