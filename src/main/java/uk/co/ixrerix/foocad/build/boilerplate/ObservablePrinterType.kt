/*
 * A named ObservableValue of PrinterType that adds no members of its own.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.PrinterType
import uk.co.ixrerix.glok.property.ObservableValue

interface ObservablePrinterType : ObservableValue<PrinterType>
