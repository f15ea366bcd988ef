/*
 * Robolectric tests that open a mod through Host and drive the details screen. They cover its text
 * and slider, the storage permission, and choosing in the files dialog. They also follow the
 * chosen file from download through unpack, install and rating to launch. Helpers open and confirm
 * the files dialog and read a row's chosen colour, and Host.runUntil waits between steps for work
 * done off the main thread.
 */
package app.daltaria.cheediship

import android.Manifest
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.daltaria.cheediship.screens.Activity
import app.daltaria.cheediship.screens.details.DetailsFragment
import app.daltaria.cheediship.screens.files.FilesDialog
import app.daltaria.cheediship.screens.rating.RatingDialog
import common.RatingCounter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.addons.master.R
import standin.PostsServer
import state.AppState
import java.io.File

/** Details, files dialog, download, unpack, install, launch, rating dialog. */
@RunWith(RobolectricTestRunner::class)
class DetailsTest {

    private fun openFiles(activity: Activity, details: DetailsFragment): RecyclerView {
        // The grant comes before the click so that the install button opens the files dialog
        // instead of asking for storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        details.binding.buttonModDetailsInstall.performClick()
        // The wait ends when the dialog is resumed and its list has laid out at least one row.
        Host.runUntil("file rows") { Host.shown<FilesDialog>(activity)?.binding?.listView?.let { (it as RecyclerView).childCount > 0 } == true }
        return Host.shown<FilesDialog>(activity)!!.binding.listView as RecyclerView
    }

    private fun confirm(activity: Activity) {
        Host.shown<FilesDialog>(activity)!!.binding.primaryView.performClick()
        // Dismissal ends the dialog's resumed state, which is what shown checks.
        Host.runUntil("details") { Host.shown<FilesDialog>(activity) == null }
    }

    private fun RecyclerView.row(index: Int) = getChildAt(index) as TextView

    /**
     * Throws ClassCastException unless the row's background is a ColorDrawable.
     */
    private fun TextView.chosen() = (background as ColorDrawable).color == context.getColor(R.color.file_choose_color)

    @Test
    fun detailsShowTitleDescriptionWithoutImagesAndOneSlidePerImage() {
        val activity = Host.launch()
        val details = Host.openMod(activity, "Stone Castle")
        with(details.binding) {
            assertEquals("Stone Castle", textViewModDetailsTitle.text.toString())
            val description = textViewDescription.text.toString()
            assertTrue(description.startsWith("A stone castle with a gate."))
            // U+FFFC is the object replacement character that stands for an image in converted
            // HTML; its absence shows the images were left out of the text.
            assertFalse(description.contains('\uFFFC'))
            // One slide per image: two for Stone Castle.
            assertEquals(2, imageSlider.sliderAdapter!!.getItemCount())
            assertEquals(View.VISIBLE, cardViewSliderHolder.visibility)
            assertEquals(View.VISIBLE, buttonModDetailsInstall.visibility)
        }
    }

    @Test
    fun modWithoutImagesOrFilesHidesTheSliderAndTheButton() {
        val activity = Host.launch()
        with(Host.openMod(activity, "Crafting Notes").binding) {
            assertEquals(View.GONE, cardViewSliderHolder.visibility)
            // INVISIBLE, not GONE: the button keeps its space while the slider card collapses.
            assertEquals(View.INVISIBLE, buttonModDetailsInstall.visibility)
        }
    }

    @Test
    fun downloadAsksForStorageUnlessGrantedThenOpensTheFiles() {
        val activity = Host.launch()
        val details = Host.openMod(activity, "Stone Castle")
        details.binding.buttonModDetailsInstall.performClick()
        // The request is for WRITE_EXTERNAL_STORAGE alone, and no dialog opens meanwhile.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertNull(Host.shown<FilesDialog>(activity))
        // The rows follow the order the links had in the post's content.
        assertEquals(listOf("castle.mcpack", "castle-world.mcworld"), Host.texts(openFiles(activity, details)))
    }

    @Test
    fun filesDialogChoosesOneFileAtATime() {
        val activity = Host.launch()
        val details = Host.openMod(activity, "Stone Castle")
        val rows = openFiles(activity, details)
        rows.row(0).performClick()
        assertTrue(rows.row(0).chosen())
        // A tap chooses the row and records its file in AppState.
        assertEquals("castle.mcpack", AppState.chosenFile!!.name)
        rows.row(1).performClick()
        assertFalse(rows.row(0).chosen())
        assertTrue(rows.row(1).chosen() && AppState.fileChosen)
        rows.row(1).performClick()
        // Tapping the chosen row again clears the choice entirely.
        assertFalse(rows.row(1).chosen() || AppState.fileChosen)
        assertNull(AppState.chosenFile)

        // Confirm with no file chosen starts nothing
        confirm(activity)
        assertFalse(AppState.installing)
        assertEquals(View.VISIBLE, details.binding.buttonModDetailsInstall.visibility)
    }

    @Test
    fun chosenFileIsDownloadedUnpackedInstalledAndLaunched() {
        val activity = Host.launch()
        val details = Host.openMod(activity, "Stone Castle")
        val button = details.binding.buttonModDetailsInstall
        openFiles(activity, details).row(0).performClick()
        confirm(activity)
        // Waits for the download to finish, which the button shows by turning to Unpack.
        Host.runUntil("unpack") { button.isShown && button.text == "Unpack" }
        val downloaded = File(details.getDownloadDirectory(false), "castle.mcpack")
        // The downloaded bytes must equal the served file, which is read relative to the working
        // directory.
        assertArrayEquals(File("stubs/server/files/castle.mcpack").readBytes(), downloaded.readBytes())

        button.performClick()
        Host.runUntil("install") { button.isShown && button.text == "Install" }
        // After unpacking, the bar stands at 100.
        assertEquals(100, details.binding.progressBarDetails.progress)

        // The second install offers the rating dialog; Rate and Cancel both close it
        RatingCounter.count = 1
        button.performClick()
        Host.runUntil("launch") { button.isShown && button.text == "Launch" }
        for (choice in listOf(R.id.textViewRate, R.id.textViewCancel)) {
            // Rate closes the dialog that the install opened, so Cancel needs the dialog opened
            // again by navigation.
            if (choice == R.id.textViewCancel) Host.navController(activity).navigate(R.id.action_detailsFragment_to_ratingDialog)
            Host.runUntil("rating dialog") { Host.shown<RatingDialog>(activity) != null }
            val rating = Host.shown<RatingDialog>(activity)!!
            // Each opening starts with an empty rating.
            assertEquals(0f, rating.binding.ratingBar.rating)
            rating.requireView().findViewById<View>(choice)!!.performClick()
            Host.runUntil("dismissed rating dialog") { Host.shown<RatingDialog>(activity) == null }
        }

        button.performClick()
        // Launching starts a chooser that wraps a view intent for the game's package, with a
        // FileProvider content URI to the downloaded file.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("com.mojang.minecraftpe", view.`package`)
        val uri: Uri = view.data!!
        assertEquals("ru.addons.master.provider", uri.authority)
        assertTrue(uri.path!!.endsWith("/castle.mcpack"))
        // Launching leaves the downloaded file in place.
        assertTrue(downloaded.isFile)
    }

    @Test
    fun failedDownloadIsToldInASnackbar() {
        val activity = Host.launch()
        val details = Host.openMod(activity, "Stone Castle")
        openFiles(activity, details).row(1).performClick()
        // Failing is set after the files dialog has opened, so only the download request fails.
        PostsServer.failing = true
        confirm(activity)
        Host.runUntil("snackbar") { "Error while loading file" in Host.texts(activity.window.decorView) }
    }
}
