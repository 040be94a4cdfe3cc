/*
 * A form row whose right side is a check box bound both ways to
 * FooCADSettings.showCustomiserToolBarProperty. The row object builds the box with the check
 * object as its setup, then wraps it by withResetSettings on that same property.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.CheckBox
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.scene.dsl.checkBox

internal object LookAndFeelCustomiserToolBarRow : (FormRow) -> Unit {

    override fun invoke(row: FormRow) = with(row) {
        right = checkBox(LookAndFeelCustomiserToolBarCheck)
            .withResetSettings(FooCADSettings.showCustomiserToolBarProperty)
    }

}

internal object LookAndFeelCustomiserToolBarCheck : (CheckBox) -> Unit {

    override fun invoke(checkBox: CheckBox): Unit = with(checkBox) {
        selectedProperty.bidirectionalBind(FooCADSettings.showCustomiserToolBarProperty)
    }

}
