/*
 * Combines two observable inputs into a nullable ScriptsCanOverrideSlicerSettings value by handing
 * them and the lambda to BinaryFunction.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.BinaryFunction
import uk.co.ixrerix.glok.property.ObservableValue

/**
 * The ObservableOptionalScriptsCanOverrideSlicerSettings supertype lets callers hold the result by
 * that interface, and the lambda may return null.
 */
class OptionalScriptsCanOverrideSlicerSettingsBinaryFunction<A, OA : ObservableValue<A>, B, OB : ObservableValue<B>>
    (argA: OA, argB: OB, lambda: (A, B) -> ScriptsCanOverrideSlicerSettings?)
    : BinaryFunction<ScriptsCanOverrideSlicerSettings?, A, OA, B, OB>(
    argA, argB, lambda
), ObservableOptionalScriptsCanOverrideSlicerSettings
