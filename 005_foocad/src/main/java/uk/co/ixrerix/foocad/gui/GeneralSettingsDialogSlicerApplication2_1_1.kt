package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.foocad.util.StringToFile
import uk.co.ixrerix.foocad.util.errorMessage
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.property.functions.not

internal class GeneralSettingsDialogSlicerApplication2_1_1(private val row: FormRow) : (TextField) -> Unit {
    override fun invoke(txt: TextField) {
        txt.growPriority = 1.0F
        // The text and the setting stay in sync both ways, converted through StringToFile.
        txt.textProperty.bidirectionalBind(FooCADSettings.slicerProfilesDirectoryProperty, StringToFile)
        // The "Folder not found" message shows below the row whenever the typed text is not an
        // existing directory, and it re-checks on every edit.
        row.below = errorMessage("Folder not found", isDirectory(txt.textProperty).not())
    }
}
