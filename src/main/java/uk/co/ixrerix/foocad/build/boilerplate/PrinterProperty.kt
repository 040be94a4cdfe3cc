/*
 * Writable property type for a non-null Printer that can supply a read-only view.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.property.Property

interface PrinterProperty : Property<Printer>, ReadOnlyPrinterProperty {
    /**
     * Each call returns a new wrapper around this property.
     */
    override fun asReadOnly(): ReadOnlyPrinterProperty = ReadOnlyPrinterPropertyWrapper(this)
}
