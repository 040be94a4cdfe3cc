/*
 * Puts a text field set up by LookAndFeelApiUrlField on the row's right, wrapped by
 * withResetSettings for the API URL setting.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.scene.dsl.textField

internal object LookAndFeelApiUrlRow : (FormRow) -> Unit {

    override fun invoke(row: FormRow) = with(row) {
        right = textField(LookAndFeelApiUrlField)
                .withResetSettings(FooCADSettings.apiURLProperty)
    }
}
