package databinding

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** The views of fragment_start. */
class StartFragmentBinding(
    val root: ConstraintLayout,
    val imageViewStartPicture: ImageView,
    val progressBarStart: ProgressBar,
    val textViewFor: TextView,
    val textViewLoading: TextView,
    val textViewMinecraft: TextView,
    val textViewMods: TextView
)
