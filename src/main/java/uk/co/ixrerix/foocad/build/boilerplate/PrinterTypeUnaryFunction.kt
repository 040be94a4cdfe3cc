package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.PrinterType
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.UnaryFunction

/**
 * Single-argument form: maps one observable value through the lambda to a PrinterType.
 */
class PrinterTypeUnaryFunction<A, OA : ObservableValue<A>>
    (argA: OA, lambda: (A) -> PrinterType)
    : UnaryFunction<PrinterType, A, OA>(argA, lambda), ObservablePrinterType
