/*
 * Binds a text field both ways to a folder printer's folder property, turning text into a file and
 * back through StringToFile, then sizes the field.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.build.FolderPrinter
import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.foocad.util.StringToFile
import uk.co.ixrerix.glok.control.TextField

internal class FolderPathField(
    private val printer: Printer
) : (TextField) -> Unit {
    override fun invoke(textField: TextField) {
        // The cast throws unless printer is a FolderPrinter.
        textField.textProperty.bidirectionalBind(
                (printer as FolderPrinter).folderProperty, StringToFile
        )
        textField.growPriority = 1f
        textField.prefColumnCount = 30
    }
}
