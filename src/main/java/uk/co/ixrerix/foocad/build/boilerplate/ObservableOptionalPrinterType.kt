package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.PrinterType
import uk.co.ixrerix.glok.property.ObservableValue

/**
 * A [ObservableValue] whose value is optional for [PrinterType].
 * Allowing a value of null.
 *
 */
interface ObservableOptionalPrinterType : ObservableValue<PrinterType?> {

    /**
     * Gives a non-null view that yields defaultValue while this value is null, otherwise this
     * value.
     */
    fun defaultOf(defaultValue: PrinterType): ObservablePrinterType {
        return PrinterTypeUnaryFunction(this) { it ?: defaultValue }
    }

}
