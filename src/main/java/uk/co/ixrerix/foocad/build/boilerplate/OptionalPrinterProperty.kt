/*
 * A writable property that holds a Printer or null and also counts as the read-only type, though
 * asReadOnly returns a wrapper around this property rather than the property itself.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.property.Property

interface OptionalPrinterProperty : Property<Printer?>, ReadOnlyOptionalPrinterProperty {
    override fun asReadOnly(): ReadOnlyOptionalPrinterProperty = ReadOnlyOptionalPrinterPropertyWrapper(this)
}
