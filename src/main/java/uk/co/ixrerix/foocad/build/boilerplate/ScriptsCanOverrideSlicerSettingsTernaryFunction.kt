/*
 * Makes a value of type ScriptsCanOverrideSlicerSettings from three observable inputs by handing
 * them and a three-argument lambda to TernaryFunction, with the result typed as
 * ObservableScriptsCanOverrideSlicerSettings.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.TernaryFunction

class ScriptsCanOverrideSlicerSettingsTernaryFunction<A, OA: ObservableValue<A>, B, OB: ObservableValue<B>, C, OC: ObservableValue<C>>
    (argA: OA, argB: OB, argC: OC, lambda: (A, B, C) -> ScriptsCanOverrideSlicerSettings)
    : TernaryFunction<ScriptsCanOverrideSlicerSettings, A, OA, B, OB, C, OC>(argA, argB, argC, lambda), ObservableScriptsCanOverrideSlicerSettings {
}
