/*
 * Fills a form row with a choice box of printer profile names, kept in two-way sync with the
 * printer's printer profile name.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.foocad.util.profileNameChoiceBox
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.util.DefaultValueConverter

internal class PrinterProfileRow(
    private val printer: Printer
) : (FormRow) -> Unit {
    override fun invoke(row: FormRow) {
        row.right = profileNameChoiceBox("printer").apply {
            // Picking an item writes the printer's property, and changes to that property move the
            // selection.
            selection.selectedItemProperty.bidirectionalBind(
                    printer.printerProfileNameProperty, DefaultValueConverter("")
            )
        }
    }
}
