/*
 * Gives a PrinterTypeProperty a read-only face that is typed as ReadOnlyPrinterTypeProperty.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.PrinterType
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.ReadOnlyPropertyWrapper

/**
 * The wrapped property goes straight to ReadOnlyPropertyWrapper, and this class adds no members.
 */
class ReadOnlyPrinterTypePropertyWrapper(wraps: PrinterTypeProperty )
            : ReadOnlyPropertyWrapper<PrinterType, Property<PrinterType>>(wraps), ReadOnlyPrinterTypeProperty
