package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.property.BinaryFunction
import uk.co.ixrerix.glok.property.ObservableValue

/**
 * A BinaryFunction whose result is a Printer (or null).
 * ObservableOptionalPrinter can be created from this class.
 *
 */
class OptionalPrinterBinaryFunction<A, OA : ObservableValue<A>, B, OB : ObservableValue<B>>(
        argA: OA,
        argB: OB,
        lambda: (A, B) -> Printer?,
) : BinaryFunction<Printer?, A, OA, B, OB>(argA, argB, lambda), ObservableOptionalPrinter
