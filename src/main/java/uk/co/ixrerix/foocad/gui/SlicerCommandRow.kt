/*
 * A form row whose right side is a text field bound both ways to
 * BuildSettings.slicerCommandProperty, passed with that same property to withResetSettings.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.build.BuildSettings
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.scene.dsl.textField

/**
 * The slicer's command, which the gcode task runs.
 */
internal object SlicerCommandRow : (FormRow) -> Unit {
    override fun invoke(row: FormRow) {
        row.right = withResetSettings(textField {
            growPriority = 1f
            textProperty.bidirectionalBind(BuildSettings.slicerCommandProperty)
        }, BuildSettings.slicerCommandProperty)
    }
}
