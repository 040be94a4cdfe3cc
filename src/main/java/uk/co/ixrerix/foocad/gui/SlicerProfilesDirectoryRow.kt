/*
 * Puts the slicer profiles directory box on the row's right, with a Reset button for that setting.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.scene.dsl.hBox

internal object SlicerProfilesDirectoryRow : (FormRow) -> Unit {
    override fun invoke(row: FormRow) {
        row.right = withResetSettings(hBox(SlicerProfilesDirectoryBox(row)),
                FooCADSettings.slicerProfilesDirectoryProperty)
    }
}
