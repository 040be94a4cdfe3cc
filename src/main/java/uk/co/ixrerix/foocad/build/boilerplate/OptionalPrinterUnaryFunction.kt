/*
 * Maps one observable input to a nullable Printer through UnaryFunction and types the result as an
 * ObservableOptionalPrinter.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.UnaryFunction

class OptionalPrinterUnaryFunction<A, OA : ObservableValue<A>>
    (argA: OA, lambda: (A) -> Printer?)
    : UnaryFunction<Printer?, A, OA>(
    argA, lambda
), ObservableOptionalPrinter
