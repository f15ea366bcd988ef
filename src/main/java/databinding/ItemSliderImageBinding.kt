package databinding

import android.widget.ImageView

/** The views of item_slider_image: its root ImageView. */
class ItemSliderImageBinding(val root: ImageView)
