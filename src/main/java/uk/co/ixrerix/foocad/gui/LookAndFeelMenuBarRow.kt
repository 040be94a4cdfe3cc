/*
 * Puts a check box set up by LookAndFeelMenuBarCheck on the row's right, wrapped by
 * withResetSettings for the show-menu-bar setting.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.scene.dsl.checkBox

internal object LookAndFeelMenuBarRow : (FormRow) -> Unit {

    override fun invoke(row: FormRow) = with(row) {
        right = checkBox(LookAndFeelMenuBarCheck)
            .withResetSettings(FooCADSettings.showMenuBarProperty)
    }

}
