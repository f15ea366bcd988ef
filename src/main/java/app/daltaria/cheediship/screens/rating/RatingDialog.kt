/*
 * Shows a dialog with a rating bar and two buttons, and both buttons simply dismiss it.
 * onCreateView inflates the layout, finds each required child view by id and builds the binding
 * from them, throwing if any view is absent. onViewCreated relies on that binding already being
 * set, so the two methods must run in that order, as the fragment lifecycle does. It sets the
 * starting rating and attaches the click handlers.
 */
package app.daltaria.cheediship.screens.rating

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBindings
import com.google.android.material.button.MaterialButton
import databinding.RatingDialogBinding
import ru.addons.master.R

class RatingDialog : DialogFragment(R.layout.dialog_rating) {

    /**
     * Assigned only in onCreateView, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: RatingDialogBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_rating, container, false)
        // Id of the first child view that could not be found, reported in the exception below
        var missingId = R.id.ratingBar
        // Each lookup runs only if the one before it succeeded, so missingId always holds the id
        // of the first view that was not found.
        val ratingBar: RatingBar? = ViewBindings.findChildViewById(view, R.id.ratingBar)
        if (ratingBar != null) {
            missingId = R.id.textViewCancel
            val textViewCancel: MaterialButton? = ViewBindings.findChildViewById(view, R.id.textViewCancel)
            if (textViewCancel != null) {
                missingId = R.id.textViewGiveRating
                val textViewGiveRating: TextView? = ViewBindings.findChildViewById(view, R.id.textViewGiveRating)
                if (textViewGiveRating != null) {
                    missingId = R.id.textViewRate
                    val textViewRate: MaterialButton? = ViewBindings.findChildViewById(view, R.id.textViewRate)
                    if (textViewRate != null) {
                        // The cast requires the layout's root to be a ConstraintLayout; any other
                        // root throws ClassCastException.
                        val root = view as ConstraintLayout
                        binding = RatingDialogBinding(root, ratingBar, textViewCancel, textViewGiveRating, textViewRate)
                        return root
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.apply {
            // Sets the bar to DEFAULT_VALUE each time the view is created, so with 0 the dialog
            // opens with no stars filled.
            ratingBar.rating = DEFAULT_VALUE.toFloat()
            textViewRate.setOnClickListener { dismiss() }
            textViewCancel.setOnClickListener { dismiss() }
        }
    }

    companion object {

        const val DEFAULT_VALUE = 0

    }

}
