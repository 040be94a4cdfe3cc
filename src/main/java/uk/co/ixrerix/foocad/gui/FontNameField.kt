/*
 * Shows an editable font-name text field with a menu button beside it in a wrapped HBox; each menu
 * item, one per STANDARD_FONT_NAMES entry, replaces the field's text.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.core.primitives.STANDARD_FONT_NAMES
import uk.co.ixrerix.glok.control.HBox
import uk.co.ixrerix.glok.control.MenuButton
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.control.WrappedNode
import uk.co.ixrerix.glok.scene.Edges
import uk.co.ixrerix.glok.scene.dsl.menuButton
import uk.co.ixrerix.glok.scene.dsl.menuItem

class FontNameField(initialValue: String) : WrappedNode<HBox>(HBox()) {

    val textField = TextField(initialValue)

    val menuButton = menuButton("") {

        graphicTextGap = 0f
        labelPadding = Edges(0f)
        padding = Edges(0f, 6f, 0f, 0f)

        for ((name, value) in STANDARD_FONT_NAMES) {
            items.add(menuItem(name) {
                // Writes the entry's value, not its shown name, replacing anything typed.
                onAction { textField.text = value }
            })
        }
    }

    init {
        inner.fillHeight = true
        inner.children.add(textField)
        // Adding the button second places it right of the field.
        inner.children.add(menuButton)
    }

}
