/*
 * Handles clicks for both the details screen and the files dialog, choosing its behaviour from an
 * action code fixed at construction. Code 0 navigates from details back to the library. Code 1
 * reads the label of the clicked button and runs the matching step: download, unpack, install or
 * launch. Any other code, which the files dialog constructor always uses, passes
 * AppState.loadingTag to the previous back stack entry and pops back.
 */
package listeners

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.daltaria.cheediship.screens.details.DetailsFragment
import app.daltaria.cheediship.screens.files.FilesDialog
import java.io.File
import ru.addons.master.R
import state.AppState

class ActionClickListener : View.OnClickListener {

    /**
     * The else branch casts fragment to FilesDialog, so a DetailsFragment must be given 0 or 1.
     */
    val action: Int
    val fragment: Fragment

    constructor(detailsFragment: DetailsFragment, action: Int) {
        this.action = action
        fragment = detailsFragment
    }

    constructor(filesDialog: FilesDialog) {
        action = 2
        fragment = filesDialog
    }

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                // fragment is a val, so this bare cast smart-casts it for the rest of the branch
                // and lets DetailsFragment members be called.
                fragment as DetailsFragment
                fragment.findNavController()
                    .navigate(R.id.action_detailsFragment_to_libraryFragment)
            }
            1 -> {
                fragment as DetailsFragment
                // The clicked view must be a Button; a null or non-Button view throws here.
                val startButton = view as Button
                // The label is compared with localized strings; a label that matches none of them
                // makes the click do nothing.
                when (startButton.text) {
                    fragment.getString(R.string.download) -> {
                        val activity = fragment.requireActivity()
                        // Either permission being granted is enough to open the files dialog;
                        // otherwise the two permissions are requested separately, both with
                        // request code 1.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                            fragment.findNavController()
                                .navigate(R.id.action_detailsFragment_to_filesDialog)
                        } else {
                            ActivityCompat
                                .requestPermissions(
                                    activity,
                                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                    1
                                )
                            ActivityCompat
                                .requestPermissions(
                                    activity,
                                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                    1
                                )
                        }
                    }
                    fragment.getString(R.string.unpack) -> {
                        // Progress is reset to 0 before the views are shown, so the bar does not
                        // start from the previous step's value.
                        fragment.updateProgress(0)
                        fragment.showProgressViews()
                        fragment.imitateUnpackingProcess()
                    }
                    fragment.getString(R.string.install) -> {
                        fragment.updateProgress(0)
                        fragment.showProgressViews()
                        fragment.imitateInstallingProcess()
                    }
                    fragment.getString(R.string.launch) -> {
                        AppState.isBackState = false
                        val shareIntent = Intent(Intent.ACTION_VIEW)
                        // Builds a content Uri for the chosen file in the download directory
                        // through the FileProvider authority. chosenFile must be set, or !! throws
                        // NullPointerException.
                        val contentUri = FileProvider.getUriForFile(
                            fragment.requireContext(),
                            "ru.addons.master.provider",
                            File(fragment.getDownloadDirectory(false), AppState.chosenFile!!.name)
                        )
                        // Looks up the MIME type from the Uri's file extension and falls back to
                        // text/plain when none is known.
                        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            MimeTypeMap.getFileExtensionFromUrl(contentUri.toString())
                        ) ?: "text/plain"
                        shareIntent.type = ".mcpack"
                        // Lets the receiving app read the content Uri, which it could not open
                        // otherwise.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                        shareIntent.setDataAndType(contentUri, mimeType)
                        shareIntent.setPackage("com.mojang.minecraftpe")
                        fragment.requireContext().startActivity(
                            Intent.createChooser(shareIntent, "Open with")
                        )
                    }
                }
            }
            else -> {
                fragment as FilesDialog
                // Stored on the previous entry before popping back to it. The key must match where the
                // value is read.
                fragment.findNavController().previousBackStackEntry
                    ?.savedStateHandle
                    ?.set("loadingTag", AppState.loadingTag)
                fragment.findNavController().popBackStack()
            }
        }
    }

}
