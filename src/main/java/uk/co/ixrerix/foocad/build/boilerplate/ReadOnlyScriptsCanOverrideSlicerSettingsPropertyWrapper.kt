/*
 * Wraps a writable ScriptsCanOverrideSlicerSettingsProperty so it can be handed out as a
 * ReadOnlyScriptsCanOverrideSlicerSettingsProperty.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.ReadOnlyPropertyWrapper

/**
 * All behaviour comes from ReadOnlyPropertyWrapper, which sees the wrapped property as
 * Property<ScriptsCanOverrideSlicerSettings>.
 */
class ReadOnlyScriptsCanOverrideSlicerSettingsPropertyWrapper(wraps: ScriptsCanOverrideSlicerSettingsProperty )
            : ReadOnlyPropertyWrapper<ScriptsCanOverrideSlicerSettings, Property<ScriptsCanOverrideSlicerSettings>>(wraps), ReadOnlyScriptsCanOverrideSlicerSettingsProperty
