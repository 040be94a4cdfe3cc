// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): the theme. Nothing is drawn,
// so it only holds the icon size and names the icons.
package uk.co.ixrerix.glok.theme

import uk.co.ixrerix.glok.property.boilerplate.IntProperty
import uk.co.ixrerix.glok.property.boilerplate.SimpleIntProperty
import uk.co.ixrerix.glok.scene.Icons

object Tantalum {
    val iconSizeProperty: IntProperty = SimpleIntProperty(24)
    var iconSize by iconSizeProperty
    val icons = Icons("tantalum")
}
