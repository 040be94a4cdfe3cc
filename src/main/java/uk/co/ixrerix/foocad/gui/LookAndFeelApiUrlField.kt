/*
 * Configures a text field so its text and FooCADSettings.apiURLProperty are bound both ways, so an
 * edit on either side updates the other.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.TextField

internal object LookAndFeelApiUrlField : (TextField) -> Unit {
    override fun invoke(textField: TextField): Unit = with(textField) {
        textProperty.bidirectionalBind(FooCADSettings.apiURLProperty)
    }
}
