/*
 * A settable PrinterType property that also extends the read-only PrinterType property interface.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.PrinterType
import uk.co.ixrerix.glok.property.Property

interface PrinterTypeProperty : Property<PrinterType>, ReadOnlyPrinterTypeProperty {
    /**
     * Returns a wrapper around this property rather than the property itself, so callers get only
     * the read-only type.
     */
    override fun asReadOnly(): ReadOnlyPrinterTypeProperty = ReadOnlyPrinterTypePropertyWrapper(this)
}
