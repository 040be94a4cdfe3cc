/*
 * Exposes an OptionalPrinterTypeProperty through the read-only interface by handing it to
 * ReadOnlyPropertyWrapper, whose type parameters fix the value as a nullable PrinterType.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.PrinterType
import uk.co.ixrerix.glok.property.ReadOnlyPropertyWrapper

class ReadOnlyOptionalPrinterTypePropertyWrapper(wraps: OptionalPrinterTypeProperty)
 : ReadOnlyPropertyWrapper<PrinterType?, uk.co.ixrerix.glok.property.Property<PrinterType?>>(
           wraps
), ReadOnlyOptionalPrinterTypeProperty {

    override fun defaultOf(defaultValue: PrinterType): ObservablePrinterType = super<ReadOnlyOptionalPrinterTypeProperty>.defaultOf(defaultValue)
}
