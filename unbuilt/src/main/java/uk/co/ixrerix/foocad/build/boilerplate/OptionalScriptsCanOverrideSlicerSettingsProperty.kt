/*
 * A writable property holding a nullable ScriptsCanOverrideSlicerSettings that can also give out a
 * read-only view of itself.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.Property

interface OptionalScriptsCanOverrideSlicerSettingsProperty : Property<ScriptsCanOverrideSlicerSettings?>, ReadOnlyOptionalScriptsCanOverrideSlicerSettingsProperty {
    override fun asReadOnly(): ReadOnlyOptionalScriptsCanOverrideSlicerSettingsProperty {
        // The wrapper is given this property itself, not a copy of its current value.
        return ReadOnlyOptionalScriptsCanOverrideSlicerSettingsPropertyWrapper(this)
    }
}
