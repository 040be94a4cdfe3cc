/*
 * Combines two observable inputs into a nullable PrinterType by passing them and a lambda straight
 * to BinaryFunction, typed as an ObservableOptionalPrinterType.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.PrinterType
import uk.co.ixrerix.glok.property.BinaryFunction
import uk.co.ixrerix.glok.property.ObservableValue

class OptionalPrinterTypeBinaryFunction<A, OA : ObservableValue<A>, B, OB : ObservableValue<B>>
    (argA: OA, argB: OB, lambda: (A, B) -> PrinterType?)
    : BinaryFunction<PrinterType?, A, OA, B, OB>(
    argA, argB, lambda
), ObservableOptionalPrinterType
