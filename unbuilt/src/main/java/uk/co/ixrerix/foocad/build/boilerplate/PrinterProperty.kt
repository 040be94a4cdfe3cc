/*
 * A writable Printer property whose asReadOnly hands this same property to a read-only wrapper.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.property.Property

interface PrinterProperty : Property<Printer>, ReadOnlyPrinterProperty {
    override fun asReadOnly(): ReadOnlyPrinterProperty {
        return ReadOnlyPrinterPropertyWrapper(this)
    }
}
