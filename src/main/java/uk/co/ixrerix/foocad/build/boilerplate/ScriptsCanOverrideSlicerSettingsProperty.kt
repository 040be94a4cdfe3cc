/*
 * Declares a writable property holding ScriptsCanOverrideSlicerSettings that also counts as its
 * read-only counterpart.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.Property

interface ScriptsCanOverrideSlicerSettingsProperty : Property<ScriptsCanOverrideSlicerSettings>, ReadOnlyScriptsCanOverrideSlicerSettingsProperty {
    /**
     * Builds the read-only view by wrapping this property, so callers get a narrower type.
     */
    override fun asReadOnly(): ReadOnlyScriptsCanOverrideSlicerSettingsProperty = ReadOnlyScriptsCanOverrideSlicerSettingsPropertyWrapper(this)
}
