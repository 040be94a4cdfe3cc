package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.control.HBox
import uk.co.ixrerix.glok.scene.dsl.folderButton
import uk.co.ixrerix.glok.scene.dsl.textField

internal class GeneralSettingsDialogSlicerApplication2_1(private val row: FormRow) : (HBox) -> Unit {
    override fun invoke(hb: HBox) {
        hb.unaryPlus(
                textField(
                        GeneralSettingsDialogSlicerApplication2_1_1(row)))
        // The folder button writes to the same setting as the text field, so a chosen folder also
        // shows up in the text.
        hb.unaryPlus(
                folderButton("Slicer Profiles Directory", FooCADSettings.slicerProfilesDirectoryProperty))
    }
}
