/*
 * Binds a text field both ways to an OctoPrinter's URL property and sizes it like the other
 * printer fields.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.build.OctoPrinter
import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.control.TextField

internal class OctoPrinterUrlField(
    private val printer: Printer
) : (TextField) -> Unit {
    override fun invoke(textField: TextField) {
        // The cast throws unless printer is an OctoPrinter.
        textField.textProperty.bidirectionalBind((printer as OctoPrinter).urlProperty)
        textField.growPriority = 1f
        textField.prefColumnCount = 30
    }
}
