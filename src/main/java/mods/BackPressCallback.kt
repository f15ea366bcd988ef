/*
 * Enabled from creation, it takes back presses while registered and finishes the fragment's
 * activity.
 */
package mods

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

/** Back on the library leaves the app. */
class BackPressCallback(val fragment: Fragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        fragment.requireActivity().finish()
    }
}
