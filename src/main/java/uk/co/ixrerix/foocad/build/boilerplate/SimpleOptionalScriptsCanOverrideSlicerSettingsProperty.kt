/*
 * Holds a ScriptsCanOverrideSlicerSettings value that may be null, passing the initial value and
 * optional bean and bean name to SimpleProperty.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.SimpleProperty

open class SimpleOptionalScriptsCanOverrideSlicerSettingsProperty(
        initialValue: ScriptsCanOverrideSlicerSettings?,
        bean: Any? = null,
        beanName: String? = null)

    : SimpleProperty<ScriptsCanOverrideSlicerSettings?>(initialValue, bean, beanName), OptionalScriptsCanOverrideSlicerSettingsProperty {

}
