/*
 * A form row holding a check box bound both ways to FooCADSettings.darkThemeProperty. The row
 * object builds the box with the check object as its setup, then passes it to withResetSettings
 * with the same property.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.CheckBox
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.scene.dsl.checkBox

internal object LookAndFeelDarkThemeRow : (FormRow) -> Unit {

    override fun invoke(row: FormRow) = with(row) {
        right = checkBox(LookAndFeelDarkThemeCheck)
            .withResetSettings(FooCADSettings.darkThemeProperty)
    }

}

internal object LookAndFeelDarkThemeCheck : (CheckBox) -> Unit {

    override fun invoke(checkBox: CheckBox): Unit = with(checkBox) {
        selectedProperty.bidirectionalBind(FooCADSettings.darkThemeProperty)
    }

}
