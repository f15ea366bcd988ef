package ui

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBindings

object ViewUtils {
    /** The view with the id among the root's descendants, or null. */
    fun findChildView(root: View, id: Int): View? = ViewBindings.findChildViewById(root, id)

    fun navController(fragment: Fragment) = NavHostFragment.findNavController(fragment)
}
