/*
 * Declares a read-only ScriptsCanOverrideSlicerSettings property by joining its observable view
 * with the read-only property contract.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.ReadOnlyProperty

interface ReadOnlyScriptsCanOverrideSlicerSettingsProperty : ObservableScriptsCanOverrideSlicerSettings, ReadOnlyProperty<ScriptsCanOverrideSlicerSettings>
