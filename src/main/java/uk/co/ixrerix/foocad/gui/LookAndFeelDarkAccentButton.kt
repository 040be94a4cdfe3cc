/*
 * Sets the color button's title and binds its color both ways to
 * FooCADSettings.darkAccentColorProperty, the dark-theme accent color setting.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.ColorButton

internal object LookAndFeelDarkAccentButton : (ColorButton) -> Unit {

    override fun invoke(colorButton: ColorButton): Unit = with(colorButton) {
        title = "Accent Color"
        colorProperty.bidirectionalBind(FooCADSettings.darkAccentColorProperty)
    }
}
