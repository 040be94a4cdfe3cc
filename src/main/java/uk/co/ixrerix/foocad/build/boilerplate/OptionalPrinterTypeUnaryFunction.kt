/*
 * Maps one observable input to a nullable PrinterType through UnaryFunction, passing the lambda
 * unchanged and exposing the result as an ObservableOptionalPrinterType.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.PrinterType
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.UnaryFunction

class OptionalPrinterTypeUnaryFunction<A, OA : ObservableValue<A>>
    (argA: OA, lambda: (A) -> PrinterType?)
    : UnaryFunction<PrinterType?, A, OA>(
    argA, lambda
), ObservableOptionalPrinterType
