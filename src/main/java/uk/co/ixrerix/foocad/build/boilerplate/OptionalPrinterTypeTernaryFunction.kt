/*
 * Derives a nullable PrinterType from three observable inputs; the inputs and lambda pass
 * unchanged to TernaryFunction, and the class adds only the ObservableOptionalPrinterType
 * supertype.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.PrinterType
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.TernaryFunction

class OptionalPrinterTypeTernaryFunction<A, OA : ObservableValue<A>, B, OB : ObservableValue<B>, C,
        OC : ObservableValue<C>>
    (argA: OA, argB: OB, argC: OC, lambda: (A, B, C) -> PrinterType?)
    : TernaryFunction<PrinterType?, A, OA, B, OB, C, OC>(
    argA, argB, argC, lambda
), ObservableOptionalPrinterType
