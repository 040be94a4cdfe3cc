/*
 * Derives an observable ScriptsCanOverrideSlicerSettings from two observed arguments by applying a
 * lambda through glok's BinaryFunction.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.BinaryFunction
import uk.co.ixrerix.glok.property.ObservableValue

/**
 * The type parameters tie each observable to its value type, A or B, so the lambda receives plain
 * values.
 */
class ScriptsCanOverrideSlicerSettingsBinaryFunction<A, OA : ObservableValue<A>, B, OB : ObservableValue<B>>(argA: OA, argB: OB, lambda: (A, B) -> ScriptsCanOverrideSlicerSettings)
            : BinaryFunction<ScriptsCanOverrideSlicerSettings, A, OA, B, OB>(argA, argB, lambda), ObservableScriptsCanOverrideSlicerSettings
