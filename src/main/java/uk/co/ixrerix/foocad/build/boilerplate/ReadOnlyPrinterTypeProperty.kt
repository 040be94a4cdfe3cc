/*
 * Joins the printer-type observable and glok read-only property types into one interface.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.PrinterType
import uk.co.ixrerix.glok.property.ReadOnlyProperty

interface ReadOnlyPrinterTypeProperty : ObservablePrinterType, ReadOnlyProperty<PrinterType>
