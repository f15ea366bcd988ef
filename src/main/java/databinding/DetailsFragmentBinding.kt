/*
 * Inflates fragment_details and looks up each of its views once, so the details screen reaches
 * them as typed fields instead of searching again. The lookups run in declaration order while the
 * object is built. The private constructor leaves inflate as the only way to get a binding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import com.google.android.material.button.MaterialButton
import com.smarteist.autoimageslider.SliderView
import ru.addons.master.R

/** The views of fragment_details. */
class DetailsFragmentBinding private constructor(val root: View) {
    /**
     * requireViewById throws IllegalArgumentException when an id is absent from the tree, so a
     * layout that lacks any of these views fails at inflate rather than later.
     */
    val imageViewBack: ImageView = ViewCompat.requireViewById(root, R.id.imageViewBack)
    val textViewModDetailsTitle: TextView = ViewCompat.requireViewById(root, R.id.textViewModDetailsTitle)
    val cardViewSliderHolder: CardView = ViewCompat.requireViewById(root, R.id.cardViewSliderHolder)
    val imageSlider: SliderView = ViewCompat.requireViewById(root, R.id.imageSlider)
    val textViewDescription: TextView = ViewCompat.requireViewById(root, R.id.textViewDescription)
    val buttonModDetailsInstall: MaterialButton = ViewCompat.requireViewById(root, R.id.buttonModDetailsInstall)
    val progressBarDetails: ProgressBar = ViewCompat.requireViewById(root, R.id.progressBarDetails)
    val textViewStatus: TextView = ViewCompat.requireViewById(root, R.id.textViewStatus)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            DetailsFragmentBinding(inflater.inflate(R.layout.fragment_details, parent, attachToParent))
    }
}
