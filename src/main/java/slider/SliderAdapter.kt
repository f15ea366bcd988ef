/*
 * Subclasses supply the page count, create a holder per page, possibly without a parent, and fill
 * it by position.
 */
package slider

import android.view.View
import android.view.ViewGroup

/** The pages of a slider: how many there are, how one is made and how it is filled. */
abstract class SliderAdapter {
    abstract fun getItemCount(): Int

    abstract fun onCreateHolder(parent: ViewGroup?): ViewHolder

    abstract fun onBindHolder(viewHolder: ViewHolder, position: Int)

    open class ViewHolder(val itemView: View)
}
