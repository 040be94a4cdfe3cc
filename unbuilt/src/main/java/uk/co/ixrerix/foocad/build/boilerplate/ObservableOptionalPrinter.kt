/*
 * defaultOf maps this observable through PrinterUnaryFunction, replacing a null printer with
 * defaultValue.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.property.ObservableValue

interface ObservableOptionalPrinter : ObservableValue<Printer> {
    fun defaultOf(defaultValue: Printer): ObservablePrinter = PrinterUnaryFunction(this) { it ?: defaultValue }
}
