/*
 * Gives the spinner's editor a preferred width of four columns and binds the spinner's value both
 * ways to FooCADSettings.fontSizeProperty.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.FloatSpinner

internal object LookAndFeelFontSizeSpinner : (FloatSpinner) -> Unit {

    override fun invoke(floatSpinner: FloatSpinner): Unit = with(floatSpinner) {
        editor.prefColumnCount = 4
        valueProperty.bidirectionalBind(FooCADSettings.fontSizeProperty)
    }
}
