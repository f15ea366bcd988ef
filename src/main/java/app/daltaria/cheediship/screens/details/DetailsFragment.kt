/*
 * Shows the mod held in AppState.currentMod, with image sources from its HTML description in an
 * auto-cycling slider and the rest of the description, without img tags, in a text view. Install
 * and unpack progress is timed with random values, not measured: imitateInstallingProcess or
 * imitateUnpackingProcess waits a delay, then calls its step function, which advances the bar and
 * either schedules the next step or restores the button. Every pending step runs under the Job
 * field, which onDestroy cancels along with PRDownloader downloads.
 */
package app.daltaria.cheediship.screens.details

import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.downloader.PRDownloader
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType
import com.smarteist.autoimageslider.SliderAnimations
import databinding.DetailsFragmentBinding
import listeners.ActionClickListener
import listeners.ImageSliderAdapter
import listeners.LoadingObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import common.DownloadConfig
import ru.addons.master.R
import state.AppState
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.regex.Pattern

class DetailsFragment : Fragment() {

    /**
     * This is the parent of every progress step's coroutine, so cancelling it in onDestroy stops
     * steps still waiting on their delay before they touch the binding.
     */
    private val scope = Job()
    lateinit var binding: DetailsFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DetailsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        // This cancels every PRDownloader download, not only ones started here, and resets the
        // shared install flags so no install looks in progress afterwards.
        PRDownloader.cancelAll()

        AppState.installing = false
        AppState.pending = null
        scope.cancel()

        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            // currentMod must be set before navigating here, because the !! throws otherwise.
            AppState.currentMod!!.run {
                // group(1) is the captured URL alone, without src= and the quotes.
                val urlMatcher = Pattern.compile("src\\s*=\\s*['\"]([^'\"]+)['\"]").matcher(description)
                // The set drops duplicate sources but keeps first-seen order, so each image shows
                // once in the slider.
                val urls = LinkedHashSet<String>()
                while (urlMatcher.find()) {
                    val url = urlMatcher.group(1)
                    urls.add(url)
                }
                val imageUrls = ArrayList<String>()
                imageUrls.addAll(urls)
                // With no sources, the whole slider card is removed with GONE, so it takes no
                // space.
                if (imageUrls.isNotEmpty()) {
                    val adapter = ImageSliderAdapter(imageUrls)
                    imageSlider.sliderAdapter = adapter

                    imageSlider.also {
                        it.setSliderTransformAnimation(SliderAnimations.CUBEINROTATIONTRANSFORMATION)
                        it.setIndicatorAnimation(IndicatorAnimationType.WORM)
                        it.startAutoCycle()
                    }

                } else cardViewSliderHolder.visibility = View.GONE
            }

            buttonModDetailsInstall.setOnClickListener(ActionClickListener(this@DetailsFragment, 1))

            // Whatever is stored under loadingTag in this destination's saved state goes to
            // LoadingObserver, and binding it to viewLifecycleOwner detaches it when the view is
            // destroyed.
            findNavController().currentBackStackEntry
                ?.savedStateHandle
                ?.getLiveData<Any>("loadingTag")
                ?.observe(viewLifecycleOwner, LoadingObserver(this@DetailsFragment, 0))

            with (binding) {
                val mod = AppState.currentMod!!
                textViewModDetailsTitle.text = mod.title

                var div = mod.description
                // This removes img tags that the pattern matches, whose sources already feed the
                // slider; tags whose src is single-quoted stay in the text.
                val imgPattern = "<img(.+?)src\\s*=\\s*\"(.+?)\"(.+?)(onload=\"(.+?)\")?([^\"]+?)>".toPattern()
                val imgMatcher = imgPattern.matcher(div)

                while (imgMatcher.find()) {
                    div = imgMatcher.replaceAll("")
                }

                // API 24 and later take an explicit compact mode, while older versions only have
                // the single-argument form.
                textViewDescription.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(div, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    Html.fromHtml(div)
                }

                imageViewBack.setOnClickListener(ActionClickListener(this@DetailsFragment, 0))

                // With no files there is nothing to install; INVISIBLE keeps the button's layout
                // space.
                if (mod.files.isEmpty()) buttonModDetailsInstall.visibility = View.INVISIBLE
            }
        }
    }

    /** fresh = false keeps what the folder holds, for a file that was downloaded into it. */
    fun getDownloadDirectory(fresh: Boolean = true): String {
        // From Android 11 on, downloads go to a freshly emptied public folder hidden from the media scanner
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.path
        else Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path.let {
            // mkdir and createNewFile do nothing when the folder or the .nomedia marker already
            // exists, so fresh = false keeps both and their contents.
            File(it, "appLoadings").apply {
                if (fresh && exists()) deleteRecursively()
                mkdir()
                File(this, ".nomedia").createNewFile()
            }.path
        }
    }

    /**
     * Random values are drawn again on every call, so each step's delay and increment can differ.
     * For example, bar.max 100 and partSize 8 give an increment of 12, so from 0 the ninth step
     * asks for 108, which the ProgressBar clamps to 100, ending the chain.
     */
    fun imitateInstallingProcess() {
        val fullSize = DownloadConfig.size.random()
        val partSize = DownloadConfig.parts.random()

        with(binding) {
            val delta = fullSize / partSize
            val bar = progressBarDetails
            val percentage_delta = bar.max / partSize

            // The launch's IO context replaces the Main dispatcher for the delay, and withContext
            // returns to Main because the step function updates views.
            CoroutineScope(Dispatchers.Main + scope)
                .launch(
                    context = Dispatchers.IO,
                    block = {
                        delay(delta)
                        withContext(Dispatchers.Main) {
                            InstallingProgressCoroutine(
                                this@DetailsFragment,
                                bar,
                                percentage_delta)
                        }
                    })
        }
    }

    /**
     * Scheduling works as in imitateInstallingProcess, but each step calls
     * UnpackingProgressCoroutine, which ends by relabelling the button for install.
     */
    fun imitateUnpackingProcess() {
        val fullSize = DownloadConfig.size.random()
        val partSize = DownloadConfig.parts.random()

        with(binding) {
            val delta = fullSize / partSize
            val bar = progressBarDetails
            val percentage_delta = bar.max / partSize

            CoroutineScope(Dispatchers.Main + scope)
                .launch(
                    context = Dispatchers.IO,
                    block = {
                        delay(delta)
                        withContext(Dispatchers.Main) {
                            UnpackingProgressCoroutine(
                                this@DetailsFragment,
                                bar,
                                percentage_delta)
                        }
                    })
        }
    }

    fun showInstallButton() {
        with(binding) {
            buttonModDetailsInstall.visibility = View.VISIBLE
            progressBarDetails.visibility = View.INVISIBLE
            textViewStatus.visibility = View.INVISIBLE
        }
    }

    /**
     * INVISIBLE rather than GONE on both sides keeps each view's space, so the button and the
     * progress views swap without shifting the layout.
     */
    fun showProgressViews() {
        with(binding) {
            buttonModDetailsInstall.visibility = View.INVISIBLE
            progressBarDetails.visibility = View.VISIBLE
            textViewStatus.visibility = View.VISIBLE
        }
    }

    fun updateProgress(progress: Int) {
        with(binding) {
            progressBarDetails.progress = progress
            textViewStatus.text = "$progress%"
        }
    }
}
