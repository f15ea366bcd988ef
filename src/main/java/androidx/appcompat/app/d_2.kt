package androidx.appcompat.app

import android.widget.ImageView

/** The binding of item_slider_image: its root ImageView as b. */
class d_2(val b: ImageView)
