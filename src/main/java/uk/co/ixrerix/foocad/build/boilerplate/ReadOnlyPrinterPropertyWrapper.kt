/*
 * Presents a PrinterProperty as a ReadOnlyPrinterProperty; its empty body adds nothing beyond what
 * ReadOnlyPropertyWrapper and the interface supply.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.property.ReadOnlyPropertyWrapper

class ReadOnlyPrinterPropertyWrapper(wraps: PrinterProperty)
 : ReadOnlyPropertyWrapper<Printer, uk.co.ixrerix.glok.property.Property<Printer>>(
           wraps
), ReadOnlyPrinterProperty {

}
