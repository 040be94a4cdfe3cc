/*
 * Builds the printer name row: a text field starting from the printer's current name, configured
 * by PrinterNameFieldSetup and placed on the row's right.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.StringProperty
import uk.co.ixrerix.glok.scene.dsl.textField

class PrinterNameRow(

    private val printer: Printer,
    private val isDefaultProperty: BooleanUnaryFunction<String, StringProperty>

) : (FormRow) -> Unit {

    override fun invoke(row: FormRow) {
        // isDefaultProperty is passed through so renaming the default printer also updates the
        // stored default printer name.
        row.right = textField(printer.name, PrinterNameFieldSetup(printer, isDefaultProperty))
    }
}
