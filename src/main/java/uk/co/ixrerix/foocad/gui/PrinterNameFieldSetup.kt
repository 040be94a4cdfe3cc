/*
 * Configures the printer name text field: its text is bound both ways to the printer's name, and a
 * PrinterNameChangeListener holding isDefaultProperty watches every text change.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.StringProperty

class PrinterNameFieldSetup(

    private val printer: Printer,
    private val isDefaultProperty: BooleanUnaryFunction<String, StringProperty>

) : (TextField) -> Unit {

    override fun invoke(textField: TextField) {
        textField.prefColumnCount = 20
        textField.textProperty.bidirectionalBind(printer.nameProperty)
        // The listener updates the default printer name setting on each edit while this printer is
        // the default.
        textField.textProperty.addChangeListener(PrinterNameChangeListener(isDefaultProperty))
    }
}
