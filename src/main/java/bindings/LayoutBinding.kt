package bindings

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

/** The views of a screen made of a main control, a list and a title. */
class LayoutBinding(
    val root: ConstraintLayout,
    val primaryView: View,
    val listView: RecyclerView,
    val textView: TextView
)
