/*
 * Fixes the observable value's type to ScriptsCanOverrideSlicerSettings, giving callers one named
 * interface.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.ObservableValue

interface ObservableScriptsCanOverrideSlicerSettings : ObservableValue<ScriptsCanOverrideSlicerSettings>
