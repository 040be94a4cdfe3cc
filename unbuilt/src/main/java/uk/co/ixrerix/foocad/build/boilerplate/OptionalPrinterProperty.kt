/*
 * Joins a writable nullable-Printer Property with its read-only counterpart interface.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.property.Property

interface OptionalPrinterProperty : Property<Printer?>, ReadOnlyOptionalPrinterProperty {
    /**
     * Builds a new wrapper around this property on each call, typed as the read-only interface.
     */
    override fun asReadOnly(): ReadOnlyOptionalPrinterProperty = ReadOnlyOptionalPrinterPropertyWrapper(this)
}
