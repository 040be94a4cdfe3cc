/*
 * Joins the observable ScriptsCanOverrideSlicerSettings type and the read-only property type into
 * one interface, adding no members.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.ReadOnlyProperty

interface ReadOnlyScriptsCanOverrideSlicerSettingsProperty : ObservableScriptsCanOverrideSlicerSettings, ReadOnlyProperty<ScriptsCanOverrideSlicerSettings>
