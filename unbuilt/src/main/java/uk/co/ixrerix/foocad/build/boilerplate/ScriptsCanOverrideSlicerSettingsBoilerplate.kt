/*
 * Builds property delegates for ScriptsCanOverrideSlicerSettings, one non-null and one nullable,
 * each pairing an initial value with a factory lambda that creates the concrete property.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.PropertyDelegate

/**
 * The lambda receives bean, name and value, but the constructor takes them as value, bean, name.
 */
fun scriptsCanOverrideSlicerSettingsProperty(initialValue: ScriptsCanOverrideSlicerSettings): PropertyDelegate<ScriptsCanOverrideSlicerSettings, SimpleScriptsCanOverrideSlicerSettingsProperty>
        = PropertyDelegate (  initialValue, {
        bean, name, value -> SimpleScriptsCanOverrideSlicerSettingsProperty(value,bean,name)
}
)

/**
 * Same shape, but null is an accepted initial value.
 */
fun optionalScriptsCanOverrideSlicerSettingsProperty(initialValue: ScriptsCanOverrideSlicerSettings?): PropertyDelegate<ScriptsCanOverrideSlicerSettings?, SimpleOptionalScriptsCanOverrideSlicerSettingsProperty>
        = PropertyDelegate (  initialValue, {
        bean, name, value -> SimpleOptionalScriptsCanOverrideSlicerSettingsProperty(value,bean,name)
}
)
