/*
 * Shows the mod's files as text rows and reports taps to a FileClickListener, passing the tapped
 * holder so the listener can restyle that row.
 */
package filelist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import ru.addons.master.R
import state.ModFile

interface FileClickListener {
    fun onFileClick(position: Int, holder: FilesAdapter.FileViewHolder)
}

/** One row per file, showing its name. */
class FilesAdapter(val files: List<ModFile>, val listener: FileClickListener) :
    RecyclerView.Adapter<FilesAdapter.FileViewHolder>() {

    /** binding.root is the row's TextView. */
    class FileViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val row = LayoutInflater.from(parent.context).inflate(R.layout.item_file, parent, false)
        /**
         * The lambda serves as ViewBinding's getRoot, so item_file's root must be a TextView for
         * the cast below.
         */
        return FileViewHolder(ViewBinding { row })
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        (holder.binding.root as TextView).text = files[position].name
        // The position is read when the click happens, not when the row is bound, so it stays
        // right after the list shifts.
        holder.binding.root.setOnClickListener { listener.onFileClick(holder.bindingAdapterPosition, holder) }
    }

    override fun getItemCount() = files.size
}
