// Stand-in for the slider library's indicator animations (see SliderView.kt): the one the app names.
package com.smarteist.autoimageslider.IndicatorView.animation.type

/**
 * The library's enum also has other indicator animations, such as SWAP.
 */
enum class IndicatorAnimationType { WORM }
