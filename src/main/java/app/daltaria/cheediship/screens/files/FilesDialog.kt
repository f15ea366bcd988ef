/*
 * Lets the user pick at most one file of the current mod from a list and records the pick in
 * AppState. onViewCreated binds the views, clears any earlier pick, fills the list from
 * AppState.currentMod and wires the confirm button. A row click either clears the pick, when that
 * row names the chosen file, or repaints every visible row as unchosen and highlights the clicked
 * one. AppState.chosenFile and AppState.fileChosen are always changed together.
 */
package app.daltaria.cheediship.screens.files

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import bindings.LayoutBinding
import com.google.android.material.button.MaterialButton
import filelist.FileClickListener
import filelist.FilesAdapter
import filelist.FilesAdapter.FileViewHolder
import listeners.ActionClickListener
import ru.addons.master.R
import state.AppState

class FilesDialog() : DialogFragment(R.layout.dialog_files) {

    lateinit var binding: LayoutBinding

    /**
     * A missing view aborts with a NullPointerException naming its resource id, so a layout that
     * does not match these ids fails here rather than later.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bind the dialog views
        val button = ViewBindings.findChildViewById<MaterialButton>(view, R.id.buttonConfirm)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.buttonConfirm))
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recyclerViewFiles)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.recyclerViewFiles))
        val textView = ViewBindings.findChildViewById<TextView>(view, R.id.textViewChooseFiles)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.textViewChooseFiles))
        binding = LayoutBinding(view as ConstraintLayout, button, recyclerView, textView)
        // Reset
        AppState.chosenFile = null
        // Both values are cleared on every view creation, so a reopened dialog starts with nothing
        // chosen.
        AppState.fileChosen = false

        recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // currentMod!! throws if no mod is set; LibraryFragment sets it on a mod click before
            // navigating on. The adapter and the click handler index the same files list, so a row
            // position maps straight to a file.
            adapter = FilesAdapter(AppState.currentMod!!.files,
                object : FileClickListener {
                    override fun onFileClick(position: Int, holder: FileViewHolder) {
                        val file = AppState.currentMod!!.files[position]
                        // Files are matched by name, not identity. For example, after picking A,
                        // clicking A again sets the values back to null and false, while clicking
                        // B takes the else branch and moves the highlight to B.
                        if (AppState.chosenFile?.name == file.name) {
                            val backgroundColor = ContextCompat.getColor(requireContext(), R.color.file_unchoose_color)
                            val textColor = ContextCompat.getColor(requireContext(), R.color.black)
                            (holder.binding.root as TextView).apply {
                                setBackgroundColor(backgroundColor)
                                setTextColor(textColor)
                            }
                            AppState.chosenFile = null
                            AppState.fileChosen = false
                        } else {
                            // Reset all visible items
                            val layoutManager = binding.listView.layoutManager
                            if (layoutManager != null) {
                                // childCount covers only the rows the layout manager has attached
                                // now, so rows off screen are not repainted by this loop.
                                val childCount = layoutManager.childCount

                                for (index in 0 until childCount) {
                                    val childView: View? = layoutManager.getChildAt(index)
                                    val itemView = binding.listView.findContainingItemView(childView!!)
                                    val childHolder = if (itemView == null) null else binding.listView.getChildViewHolder(itemView)
                                    val backgroundColor = ContextCompat.getColor(requireContext(), R.color.file_unchoose_color)
                                    val textColor = ContextCompat.getColor(requireContext(), R.color.black)
                                    ((childHolder as FileViewHolder).binding.root as TextView).apply {
                                        setBackgroundColor(backgroundColor)
                                        setTextColor(textColor)
                                    }
                                }
                            }
                            // Set current
                            val backgroundColor = ContextCompat.getColor(requireContext(), R.color.file_choose_color)
                            val textColor = ContextCompat.getColor(requireContext(), R.color.white)
                            (holder.binding.root as TextView).apply {
                                setBackgroundColor(backgroundColor)
                                setTextColor(textColor)
                            }
                            AppState.chosenFile = file
                            AppState.fileChosen = true
                        }
                    }
                })
        }

        // The confirm button's listener receives the dialog itself, while the chosen file stays in
        // AppState rather than in any field of the dialog.
        binding.primaryView.setOnClickListener(ActionClickListener(this@FilesDialog))
    }

}
