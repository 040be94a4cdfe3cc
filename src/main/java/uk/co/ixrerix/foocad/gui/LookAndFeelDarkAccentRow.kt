/*
 * Builds the dark accent color row. A one-way binding makes the row visible only while
 * darkThemeProperty is true. Its color button is wrapped by withResetSettings for the dark accent
 * setting.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.scene.dsl.colorButton

internal object LookAndFeelDarkAccentRow : (FormRow) -> Unit {

    override fun invoke(row: FormRow) = with(row) {
        visibleProperty.bindTo(FooCADSettings.darkThemeProperty)

        right = colorButton(LookAndFeelDarkAccentButton)
            .withResetSettings(FooCADSettings.darkAccentColorProperty)

    }

}
