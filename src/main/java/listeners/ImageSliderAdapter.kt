/*
 * Supplies images to a slider from a list of address strings. onCreateHolder inflates an item
 * layout whose root must be an ImageView, and onBindHolder loads the image at that position into
 * it with Picasso, showing a placeholder until loading finishes.
 */
package listeners

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.squareup.picasso.Picasso
import databinding.ItemSliderImageBinding
import ru.addons.master.R
import slider.SliderAdapter

class ImageSliderAdapter(
    val images: List<String>
) : SliderAdapter() {

    override fun getItemCount(): Int = images.size

    override fun onCreateHolder(parent: ViewGroup?): SliderAdapter.ViewHolder {
        return SliderViewHolder(
            LayoutInflater.from(parent?.context)
            .inflate(R.layout.item_slider_image, parent, false)
        )
    }

    class SliderViewHolder(itemView: View) : SliderAdapter.ViewHolder(itemView) {

        /**
         * The cast throws ClassCastException if the item layout's root is not an ImageView.
         */
        val binding = ItemSliderImageBinding(itemView as ImageView)

    }

    override fun onBindHolder(viewHolder: SliderAdapter.ViewHolder, position: Int) {
        // Holders come from onCreateHolder, which creates only SliderViewHolder instances.
        val holder = viewHolder as SliderViewHolder
        // Picasso cancels any earlier request for the same target view, so a reused holder shows
        // only the image for its current position.
        Picasso
            .get()
            .load(images[position])
            .placeholder(R.drawable.slider_image_placeholder)
            .into(holder.binding.root)
    }

}
