/*
 * Builds property delegates for a ScriptsCanOverrideSlicerSettings from the bean, name and value
 * that PropertyDelegate supplies.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.PropertyDelegate

/**
 * This is the non-null variant, and it builds a SimpleScriptsCanOverrideSlicerSettingsProperty.
 */
fun scriptsCanOverrideSlicerSettingsProperty(initialValue: ScriptsCanOverrideSlicerSettings)
            = PropertyDelegate(initialValue) { bean, name, value -> SimpleScriptsCanOverrideSlicerSettingsProperty( value, bean, name ) }

/**
 * The initial value may be null here, and the property built is the Optional class.
 */
fun optionalScriptsCanOverrideSlicerSettingsProperty(initialValue: ScriptsCanOverrideSlicerSettings?)
            = PropertyDelegate(initialValue) { bean, name, value -> SimpleOptionalScriptsCanOverrideSlicerSettingsProperty( value, bean, name ) }
