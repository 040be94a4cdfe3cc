/*
 * Gives the spinner's editor a preferred width of three columns and binds the spinner's value both
 * ways to FooCADSettings.iconSizeProperty.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.IntSpinner

internal object LookAndFeelIconSizeSpinner : (IntSpinner) -> Unit {

    override fun invoke(intSpinner: IntSpinner): Unit = with(intSpinner) {
        editor.prefColumnCount = 3
        valueProperty.bidirectionalBind(FooCADSettings.iconSizeProperty)
    }
}
