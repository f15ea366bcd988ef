package databinding

import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton

/** The views of dialog_rating. */
class RatingDialogBinding(
    val root: ConstraintLayout,
    val ratingBar: RatingBar,
    val textViewCancel: MaterialButton,
    val textViewGiveRating: TextView,
    val textViewRate: MaterialButton
)
