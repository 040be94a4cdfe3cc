/*
 * Writable property type for a nullable ScriptsCanOverrideSlicerSettings value, able to hand out a
 * read-only view of itself.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.Property

interface OptionalScriptsCanOverrideSlicerSettingsProperty : Property<ScriptsCanOverrideSlicerSettings?>,
    ReadOnlyOptionalScriptsCanOverrideSlicerSettingsProperty {

    /**
     * Each call builds a new wrapper around this same property.
     */
    override fun asReadOnly(): ReadOnlyOptionalScriptsCanOverrideSlicerSettingsProperty =
        ReadOnlyOptionalScriptsCanOverrideSlicerSettingsPropertyWrapper(this)

}
