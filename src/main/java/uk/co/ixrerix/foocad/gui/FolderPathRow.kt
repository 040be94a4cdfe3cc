/*
 * Puts a FolderPathBox, holding the folder text field and button, on the right side of a form row.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.scene.dsl.hBox

internal class FolderPathRow(
    private val printer: Printer
) : (FormRow) -> Unit {
    override fun invoke(row: FormRow) {
        row.right = hBox(FolderPathBox(printer))
    }
}
