/*
 * Puts the check box set up by LookAndFeelAutoGenerateCheck on the row's right, wrapped by
 * withResetSettings for the same auto-generate setting. An information note sits below it.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.foocad.util.information
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.scene.dsl.checkBox

internal object LookAndFeelAutoGenerateRow : (FormRow) -> Unit {

    override fun invoke(row: FormRow) = with(row) {
        right = checkBox(LookAndFeelAutoGenerateCheck)
            .withResetSettings(FooCADSettings.autoGenerateProperty)

        below = information("Builds the model whenever the document is saved")

    }

}
