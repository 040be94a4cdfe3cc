/*
 * Puts an hBox built by LookAndFeelIndentationBox on the row's right. Unlike the other rows,
 * withResetSettings here receives two properties: the indentation columns setting and the
 * indentation tabs setting.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.scene.dsl.hBox

internal object LookAndFeelIndentationRow : (FormRow) -> Unit {

    override fun invoke(row: FormRow) = with(row) {
        right = hBox(LookAndFeelIndentationBox)
            .withResetSettings(FooCADSettings.indentationColumnsProperty, FooCADSettings.indentationTabsProperty)
    }
}
