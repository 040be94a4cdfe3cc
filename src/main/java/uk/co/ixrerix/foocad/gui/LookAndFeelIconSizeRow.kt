/*
 * Puts an int spinner set up by LookAndFeelIconSizeSpinner on the row's right, wrapped by
 * withResetSettings for the icon size setting.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.scene.dsl.intSpinner

internal object LookAndFeelIconSizeRow : (FormRow) -> Unit {

    override fun invoke(row: FormRow) = with(row) {
        right = intSpinner(LookAndFeelIconSizeSpinner)
            .withResetSettings(FooCADSettings.iconSizeProperty)
    }
}
