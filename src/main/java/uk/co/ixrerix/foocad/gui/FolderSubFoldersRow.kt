/*
 * A row filler, callable as a function on a FormRow, that puts on the row's right the check box
 * made by FolderSubFoldersCheckBox for the given printer.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.scene.dsl.checkBox

internal class FolderSubFoldersRow(
    private val printer: Printer
) : (FormRow) -> Unit {
    override fun invoke(row: FormRow) {
        // FolderSubFoldersCheckBox does the binding, which requires a FolderPrinter.
        row.right = checkBox(FolderSubFoldersCheckBox(printer))
    }
}
