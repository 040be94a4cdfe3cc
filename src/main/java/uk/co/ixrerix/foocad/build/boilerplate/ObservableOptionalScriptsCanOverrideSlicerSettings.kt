package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.ObservableValue

/**
 * A [ObservableValue] whose value is optional for [ScriptsCanOverrideSlicerSettings].
 * Allowing a value of null.
 *
 */
interface ObservableOptionalScriptsCanOverrideSlicerSettings : ObservableValue<ScriptsCanOverrideSlicerSettings?> {

    /**
     * Gives a non-null view of this setting: a null value becomes defaultValue, and any non-null
     * value passes through unchanged.
     */
    fun defaultOf(defaultValue: ScriptsCanOverrideSlicerSettings): ObservableScriptsCanOverrideSlicerSettings {
        return ScriptsCanOverrideSlicerSettingsUnaryFunction(this) { it ?: defaultValue }
    }

}
