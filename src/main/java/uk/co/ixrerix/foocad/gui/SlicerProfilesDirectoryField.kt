/*
 * Sets up the slicer profiles directory field: it grows, stays bound both ways to the setting
 * through StringToFile, and shows Folder not found below the row while its text is not a
 * directory.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.foocad.util.StringToFile
import uk.co.ixrerix.foocad.util.errorMessage
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.property.functions.not

internal class SlicerProfilesDirectoryField(private val row: FormRow) : (TextField) -> Unit {
    override fun invoke(textField: TextField) {
        textField.growPriority = 1.0F
        textField.textProperty.bidirectionalBind(FooCADSettings.slicerProfilesDirectoryProperty, StringToFile)
        row.below = errorMessage("Folder not found", isDirectory(textField.textProperty).not())
    }
}
