/*
 * Sets the color button's title and binds its color both ways to
 * FooCADSettings.lightAccentColorProperty, the light-theme counterpart of the dark accent button.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.ColorButton

internal object LookAndFeelLightAccentButton : (ColorButton) -> Unit {

    override fun invoke(colorButton: ColorButton): Unit = with(colorButton) {
        title = "Accent Color"
        colorProperty.bidirectionalBind(FooCADSettings.lightAccentColorProperty)
    }
}
