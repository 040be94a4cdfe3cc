/*
 * Merges a read-only property of a nullable ScriptsCanOverrideSlicerSettings with
 * ObservableOptionalScriptsCanOverrideSlicerSettings into one interface.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.ReadOnlyProperty

/**
 * The held value may be null.
 */
interface ReadOnlyOptionalScriptsCanOverrideSlicerSettingsProperty :
    ReadOnlyProperty<ScriptsCanOverrideSlicerSettings?>,
    ObservableOptionalScriptsCanOverrideSlicerSettings
