/*
 * Fills a settings row's box with a text field for the slicer profiles directory, then a folder
 * button on the same setting.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.control.HBox
import uk.co.ixrerix.glok.scene.dsl.folderButton
import uk.co.ixrerix.glok.scene.dsl.textField

/**
 * Used as a builder block for an HBox; the form row is passed on only to the text field's setup.
 */
internal class SlicerProfilesDirectoryBox(private val row: FormRow) : (HBox) -> Unit {
    override fun invoke(hBox: HBox) {
        with(hBox) {
            +textField(SlicerProfilesDirectoryField(row))
            +folderButton("Slicer Profiles Directory", FooCADSettings.slicerProfilesDirectoryProperty)
        }
    }
}
