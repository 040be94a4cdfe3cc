/*
 * Binds a check box's selection both ways to FooCADSettings.showMenuBarProperty, so the box and
 * the setting always stay in step.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.CheckBox

internal object LookAndFeelMenuBarCheck : (CheckBox) -> Unit {

    override fun invoke(checkBox: CheckBox): Unit = with(checkBox) {
        selectedProperty.bidirectionalBind(FooCADSettings.showMenuBarProperty)
    }

}
