/*
 * Wraps the observable API of an optional ScriptsCanOverrideSlicerSettings value in the
 * ReadOnlyProperty contract, so code can watch and query that value through one interface. Every
 * member is a single qualified super call to ObservableOptionalScriptsCanOverrideSlicerSettings.
 * The interface holds no state and leaves storage to its implementers, such as the wrapper that
 * takes an OptionalScriptsCanOverrideSlicerSettingsProperty.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.InvalidationListener
import uk.co.ixrerix.glok.property.Observable
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.ReadOnlyProperty

/**
 * Where both supertypes could supply a body, the explicit
 * super<ObservableOptionalScriptsCanOverrideSlicerSettings> qualifier picks that side; Kotlin
 * would reject the interface if such a clashing member were left without an override.
 */
interface ReadOnlyOptionalScriptsCanOverrideSlicerSettingsProperty : ObservableOptionalScriptsCanOverrideSlicerSettings, ReadOnlyProperty<ScriptsCanOverrideSlicerSettings?> {

    /**
     * Accepts a non-null default and is typed to return a non-optional
     * ObservableScriptsCanOverrideSlicerSettings, so callers holding this nullable property can
     * get an observable that is typed as never null.
     */
    override fun defaultOf(defaultValue: ScriptsCanOverrideSlicerSettings): ObservableScriptsCanOverrideSlicerSettings = super<ObservableOptionalScriptsCanOverrideSlicerSettings>.defaultOf(defaultValue)
    override fun addChangeListener(lambda: (ObservableValue<ScriptsCanOverrideSlicerSettings?>, oldValue: ScriptsCanOverrideSlicerSettings?, newValue: ScriptsCanOverrideSlicerSettings?) -> Unit): uk.co.ixrerix.glok.property.ChangeListener<ScriptsCanOverrideSlicerSettings?, ObservableValue<ScriptsCanOverrideSlicerSettings?>> = super<ObservableOptionalScriptsCanOverrideSlicerSettings>.addChangeListener(lambda)
    override fun addListener(lambda: (Observable) -> Unit): InvalidationListener = super<ObservableOptionalScriptsCanOverrideSlicerSettings>.addListener(lambda)
    override fun addWeakChangeListener(lambda: (ObservableValue<ScriptsCanOverrideSlicerSettings?>, oldValue: ScriptsCanOverrideSlicerSettings?, newValue: ScriptsCanOverrideSlicerSettings?) -> Unit): uk.co.ixrerix.glok.property.ChangeListener<ScriptsCanOverrideSlicerSettings?, ObservableValue<ScriptsCanOverrideSlicerSettings?>> = super<ObservableOptionalScriptsCanOverrideSlicerSettings>.addWeakChangeListener(lambda)
    override fun addWeakListener(lambda: (Observable) -> Unit): InvalidationListener = super<ObservableOptionalScriptsCanOverrideSlicerSettings>.addWeakListener(lambda)
    override fun equalTo(other: ScriptsCanOverrideSlicerSettings?): uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean = super<ObservableOptionalScriptsCanOverrideSlicerSettings>.equalTo(other)
    override fun equalTo(other: uk.co.ixrerix.glok.property.ObservableValue<ScriptsCanOverrideSlicerSettings?>): uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean = super<ObservableOptionalScriptsCanOverrideSlicerSettings>.equalTo(other)
    /**
     * Lets the property serve as a Kotlin delegate, as in val settings by property, where each
     * read yields a ScriptsCanOverrideSlicerSettings that may be null.
     */
    override operator fun getValue(thisRef: Any, kProperty: kotlin.reflect.KProperty<*>): ScriptsCanOverrideSlicerSettings? = super<ObservableOptionalScriptsCanOverrideSlicerSettings>.getValue(thisRef, kProperty)
    override fun isNotNull(): uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean = super<ObservableOptionalScriptsCanOverrideSlicerSettings>.isNotNull()
    /**
     * isNull and isNotNull each give an ObservableBoolean, and the equalTo and notEqualTo pairs
     * accept either a plain value or another ObservableValue to compare against.
     */
    override fun isNull(): uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean = super<ObservableOptionalScriptsCanOverrideSlicerSettings>.isNull()
    override fun notEqualTo(other: ScriptsCanOverrideSlicerSettings?): uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean = super<ObservableOptionalScriptsCanOverrideSlicerSettings>.notEqualTo(other)
    override fun notEqualTo(other: uk.co.ixrerix.glok.property.ObservableValue<ScriptsCanOverrideSlicerSettings?>): uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean = super<ObservableOptionalScriptsCanOverrideSlicerSettings>.notEqualTo(other)
    /**
     * This overload takes no text for the null case; the one below lets the caller pass nullString
     * for it.
     */
    override fun toObservableString(): uk.co.ixrerix.glok.property.boilerplate.ObservableString = super<ObservableOptionalScriptsCanOverrideSlicerSettings>.toObservableString()
    override fun toObservableString(nullString: String): uk.co.ixrerix.glok.property.boilerplate.ObservableString = super<ObservableOptionalScriptsCanOverrideSlicerSettings>.toObservableString(nullString)
}
