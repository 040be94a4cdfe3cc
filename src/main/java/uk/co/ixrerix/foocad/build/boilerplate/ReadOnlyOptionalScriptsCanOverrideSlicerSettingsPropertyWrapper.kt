/*
 * Adapts a writable OptionalScriptsCanOverrideSlicerSettingsProperty to the read-only interface by
 * passing it to ReadOnlyPropertyWrapper as the wrapped Property.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.ReadOnlyPropertyWrapper

class ReadOnlyOptionalScriptsCanOverrideSlicerSettingsPropertyWrapper(wraps: OptionalScriptsCanOverrideSlicerSettingsProperty)
 : ReadOnlyPropertyWrapper<ScriptsCanOverrideSlicerSettings?, uk.co.ixrerix.glok.property.Property<ScriptsCanOverrideSlicerSettings?>>(
           wraps
), ReadOnlyOptionalScriptsCanOverrideSlicerSettingsProperty {

    /**
     * Chooses the interface's defaultOf, which forwards on to
     * ObservableOptionalScriptsCanOverrideSlicerSettings.
     */
    override fun defaultOf(defaultValue: ScriptsCanOverrideSlicerSettings): ObservableScriptsCanOverrideSlicerSettings = super<ReadOnlyOptionalScriptsCanOverrideSlicerSettingsProperty>.defaultOf(defaultValue)
}
