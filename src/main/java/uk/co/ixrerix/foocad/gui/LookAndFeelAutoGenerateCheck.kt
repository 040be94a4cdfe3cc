/*
 * Binds a check box's selection both ways to FooCADSettings.autoGenerateProperty, so toggling the
 * box changes the setting and a change to the setting updates the box.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.CheckBox

internal object LookAndFeelAutoGenerateCheck : (CheckBox) -> Unit {

    override fun invoke(checkBox: CheckBox): Unit = with(checkBox) {
        selectedProperty.bidirectionalBind(FooCADSettings.autoGenerateProperty)
    }

}
