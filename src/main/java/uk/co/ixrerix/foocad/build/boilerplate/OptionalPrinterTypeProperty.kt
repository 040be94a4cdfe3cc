/*
 * Defines a writable nullable PrinterType property whose asReadOnly result is a wrapper built
 * around the property itself.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.PrinterType
import uk.co.ixrerix.glok.property.Property

interface OptionalPrinterTypeProperty
    : Property<PrinterType?>, ReadOnlyOptionalPrinterTypeProperty {
    override fun asReadOnly(): ReadOnlyOptionalPrinterTypeProperty = ReadOnlyOptionalPrinterTypePropertyWrapper(this)
}
