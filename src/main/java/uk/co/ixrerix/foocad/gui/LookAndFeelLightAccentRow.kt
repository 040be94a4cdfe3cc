/*
 * Builds the light accent color row. Its visibility is bound to the negation of darkThemeProperty.
 * Because the dark accent row is bound to the same property, the two rows are never visible
 * together.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.property.functions.not
import uk.co.ixrerix.glok.scene.dsl.colorButton

internal object LookAndFeelLightAccentRow : (FormRow) -> Unit {

    override fun invoke(row: FormRow) = with(row) {
        visibleProperty.bindTo(!FooCADSettings.darkThemeProperty)

        right = colorButton(LookAndFeelLightAccentButton)
            .withResetSettings(FooCADSettings.lightAccentColorProperty)

    }

}
