/*
 * Derives a nullable Printer from three observable inputs: the inputs and lambda pass unchanged to
 * TernaryFunction, typed so the result is also an ObservableOptionalPrinter.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.TernaryFunction

class OptionalPrinterTernaryFunction<A, OA : ObservableValue<A>, B, OB : ObservableValue<B>, C, OC : ObservableValue<C>>
    (argA: OA, argB: OB, argC: OC, lambda: (A, B, C) -> Printer?)
    : TernaryFunction<Printer?, A, OA, B, OB, C, OC>(
    argA, argB, argC, lambda
), ObservableOptionalPrinter
