/*
 * Holds a non-null ScriptsCanOverrideSlicerSettings value, passing the initial value and optional
 * bean and bean name to SimpleProperty.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.SimpleProperty

open class SimpleScriptsCanOverrideSlicerSettingsProperty(
        initialValue: ScriptsCanOverrideSlicerSettings,
        bean: Any? = null,
        beanName: String? = null)

    : SimpleProperty<ScriptsCanOverrideSlicerSettings>(initialValue, bean, beanName), ScriptsCanOverrideSlicerSettingsProperty {

}
