/*
 * Runs a start screen that fills a progress bar over a random time and then navigates to the
 * library screen. onCreateView builds the binding by hand, and onViewCreated starts
 * showLoadingProcess. showLoadingProcess waits one step, adds one increment to the bar on the main
 * thread, and then calls itself again until the bar reaches its maximum. Every step's coroutine is
 * a child of the shared job, which onDestroy cancels so that a pending step stops.
 */
package app.daltaria.cheediship.screens.start

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings
import common.LoadingConfig
import databinding.StartFragmentBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.addons.master.R

class StartFragment : Fragment() {

    lateinit var binding: StartFragmentBinding

    /**
     * Parent of every loading coroutine; cancelling it in onDestroy stops a pending delay before
     * it can touch views or navigate.
     */
    val job = Job()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_start, container, false)
        // Id of the first child view that could not be found, reported in the exception below
        var missingId = R.id.imageViewStartPicture
        val imageViewStartPicture: ImageView? = ViewBindings.findChildViewById(view, R.id.imageViewStartPicture)
        if (imageViewStartPicture != null) {
            missingId = R.id.progressBarStart
            val progressBarStart: ProgressBar? = ViewBindings.findChildViewById(view, R.id.progressBarStart)
            if (progressBarStart != null) {
                missingId = R.id.textViewFor
                val textViewFor: TextView? = ViewBindings.findChildViewById(view, R.id.textViewFor)
                if (textViewFor != null) {
                    missingId = R.id.textViewLoading
                    val textViewLoading: TextView? = ViewBindings.findChildViewById(view, R.id.textViewLoading)
                    if (textViewLoading != null) {
                        missingId = R.id.textViewMinecraft
                        val textViewMinecraft: TextView? = ViewBindings.findChildViewById(view, R.id.textViewMinecraft)
                        if (textViewMinecraft != null) {
                            missingId = R.id.textViewMods
                            val textViewMods: TextView? = ViewBindings.findChildViewById(view, R.id.textViewMods)
                            if (textViewMods != null) {
                                // The cast requires the layout's root to be a ConstraintLayout, or
                                // a ClassCastException is thrown.
                                binding = StartFragmentBinding(
                                    view as ConstraintLayout,
                                    imageViewStartPicture,
                                    progressBarStart,
                                    textViewFor,
                                    textViewLoading,
                                    textViewMinecraft,
                                    textViewMods
                                )
                                return binding.root
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        showLoadingProcess()
    }

    /**
     * Each call draws a new random duration and segment count, so the delay and the step size can
     * change from one step to the next. For example, a duration of 3000 with 10 segments waits 300
     * ms, and on a bar with max 100 it adds 10.
     */
    fun showLoadingProcess() {
        val loadingDuration = LoadingConfig.durationRange.random()
        val segmentsCount = LoadingConfig.segmentsRange.random()
        val delayTimeMillis = loadingDuration / segmentsCount
        // Integer division can leave a remainder. With max 100 and 7 segments, the step is 14 and
        // seven steps reach only 98, so one more step runs. ProgressBar clamps progress at max, so
        // that last step stops at 100.
        val incrementValue = binding.progressBarStart.max / segmentsCount
        // A new scope is built on each call, but all of them share job. The delay runs off the
        // main thread, and withContext switches back to Main because views may only be changed
        // there.
        CoroutineScope(Dispatchers.Main + job).launch(Dispatchers.IO) {
            delay(delayTimeMillis)
            withContext(Dispatchers.Main) {
                binding.progressBarStart.apply {
                    progress += incrementValue
                    // This is the loop condition: another step is scheduled until progress reaches
                    // max, and only then does navigation happen.
                    if (binding.progressBarStart.progress < binding.progressBarStart.max)
                        showLoadingProcess()
                    else
                        findNavController().navigate(R.id.action_startFragment_to_libraryFragment)
                }
            }
        }
    }

}
