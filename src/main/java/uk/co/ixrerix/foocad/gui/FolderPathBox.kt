package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.build.FolderPrinter
import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.control.HBox
import uk.co.ixrerix.glok.scene.dsl.folderButton
import uk.co.ixrerix.glok.scene.dsl.textField

internal class FolderPathBox(
    private val printer: Printer
) : (HBox) -> Unit {
    override fun invoke(hBox: HBox) {
        // The text field and the button share folderProperty, so picking a folder with the button
        // also updates the text.
        with(hBox) {
            +textField(FolderPathField(printer))

            +folderButton(
                    "Folder",
                    (printer as FolderPrinter).folderProperty
            )
        }
    }
}
