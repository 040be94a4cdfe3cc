/*
 * Ties a check box's selected state both ways to a folder printer's useSubFoldersProperty.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.build.FolderPrinter
import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.control.CheckBox

internal class FolderSubFoldersCheckBox(
    private val printer: Printer
) : (CheckBox) -> Unit {
    override fun invoke(checkBox: CheckBox) {
        // The cast throws unless printer is a FolderPrinter.
        checkBox.selectedProperty.bidirectionalBind((printer as FolderPrinter).useSubFoldersProperty)
    }
}
