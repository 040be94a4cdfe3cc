/*
 * Puts a float spinner set up by LookAndFeelFontSizeSpinner on the row's right, wrapped by
 * withResetSettings for the font size setting.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.scene.dsl.floatSpinner

internal object LookAndFeelFontSizeRow : (FormRow) -> Unit {

    override fun invoke(row: FormRow) = with(row) {
        right = floatSpinner(LookAndFeelFontSizeSpinner)
            .withResetSettings(FooCADSettings.fontSizeProperty)
    }
}
