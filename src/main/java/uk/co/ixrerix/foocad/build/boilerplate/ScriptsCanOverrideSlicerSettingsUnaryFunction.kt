/*
 * Makes a value of type ScriptsCanOverrideSlicerSettings from one observable input by handing it
 * and a one-argument lambda to UnaryFunction, typed as ObservableScriptsCanOverrideSlicerSettings.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.UnaryFunction

class ScriptsCanOverrideSlicerSettingsUnaryFunction<A, OA: ObservableValue<A>>
    (argA: OA, lambda: (A) -> ScriptsCanOverrideSlicerSettings)
    : UnaryFunction<ScriptsCanOverrideSlicerSettings, A, OA>(argA, lambda), ObservableScriptsCanOverrideSlicerSettings {
}
