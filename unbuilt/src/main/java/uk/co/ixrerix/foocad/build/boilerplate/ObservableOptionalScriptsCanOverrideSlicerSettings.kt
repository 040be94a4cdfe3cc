/*
 * defaultOf wraps this observable in ScriptsCanOverrideSlicerSettingsUnaryFunction, which yields
 * defaultValue whenever the current value is null and the value itself otherwise.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.ObservableValue

interface ObservableOptionalScriptsCanOverrideSlicerSettings :
    ObservableValue<ScriptsCanOverrideSlicerSettings> {
    fun defaultOf(defaultValue: ScriptsCanOverrideSlicerSettings): ObservableScriptsCanOverrideSlicerSettings = ScriptsCanOverrideSlicerSettingsUnaryFunction(this) { it ?: defaultValue }
}
