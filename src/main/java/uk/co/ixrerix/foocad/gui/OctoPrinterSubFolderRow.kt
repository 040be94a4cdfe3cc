/*
 * Puts a check box on the right side of a form row, wired by OctoPrinterSubFolderCheckBox to the
 * printer's useSubFoldersProperty.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.scene.dsl.checkBox

internal class OctoPrinterSubFolderRow(
    private val printer: Printer
) : (FormRow) -> Unit {
    override fun invoke(row: FormRow) {
        row.right = checkBox(OctoPrinterSubFolderCheckBox(printer))
    }
}
