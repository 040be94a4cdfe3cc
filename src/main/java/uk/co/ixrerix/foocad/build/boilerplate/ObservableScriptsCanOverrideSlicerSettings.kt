/*
 * A named ObservableValue of ScriptsCanOverrideSlicerSettings that declares nothing beyond what it
 * inherits.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.ObservableValue

interface ObservableScriptsCanOverrideSlicerSettings : ObservableValue<ScriptsCanOverrideSlicerSettings>
