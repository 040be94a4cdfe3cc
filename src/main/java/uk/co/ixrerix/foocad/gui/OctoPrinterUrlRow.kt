/*
 * Puts a text field, set up by OctoPrinterUrlField, on the right side of a form row.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.scene.dsl.textField

internal class OctoPrinterUrlRow(
    private val printer: Printer
) : (FormRow) -> Unit {
    override fun invoke(row: FormRow) {
        row.right = textField(OctoPrinterUrlField(printer))
    }
}
