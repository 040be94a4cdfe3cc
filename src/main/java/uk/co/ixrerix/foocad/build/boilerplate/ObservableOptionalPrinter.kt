package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.property.ObservableValue

/**
 * A [ObservableValue] whose value is optional for [Printer].
 * Allowing a value of null.
 *
 */
interface ObservableOptionalPrinter : ObservableValue<Printer?> {

    /**
     * Gives a non-null view that yields defaultValue while this value is null, otherwise this
     * value.
     */
    fun defaultOf(defaultValue: Printer): ObservablePrinter {
        return PrinterUnaryFunction(this) { it ?: defaultValue }
    }

}
