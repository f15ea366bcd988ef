// Stand-in for the slider library's page transforms (see SliderView.kt): the one the app names.
package com.smarteist.autoimageslider

/**
 * The library's enum also has many other page transforms.
 */
enum class SliderAnimations { CUBEINROTATIONTRANSFORMATION }
