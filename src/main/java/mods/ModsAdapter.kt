/*
 * Lists mods as text rows and tells a ModClickListener which position was tapped.
 */
package mods

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.addons.master.R
import state.Mod

interface ModClickListener {
    fun onModClick(position: Int)
}

/** One row per mod, showing its title. */
class ModsAdapter(val mods: List<Mod>, val listener: ModClickListener) :
    RecyclerView.Adapter<ModsAdapter.ModViewHolder>() {

    class ModViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ModViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_mod, parent, false) as TextView)

    override fun onBindViewHolder(holder: ModViewHolder, position: Int) {
        holder.textView.text = mods[position].title
        /**
         * bindingAdapterPosition is read when the tap happens, so it reflects later moves, or is
         * -1 (NO_POSITION) once the row is removed.
         */
        holder.textView.setOnClickListener { listener.onModClick(holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = mods.size
}
