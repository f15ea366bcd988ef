package dialogs

import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

/** A dialog that shows the given layout. */
open class LayoutDialogFragment(@LayoutRes layoutId: Int) : DialogFragment(layoutId)
