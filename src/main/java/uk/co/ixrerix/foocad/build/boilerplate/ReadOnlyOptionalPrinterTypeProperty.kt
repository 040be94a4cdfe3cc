/*
 * Gives an optional PrinterType value a read-only property type that joins the observable API of
 * ObservableOptionalPrinterType with the ReadOnlyProperty contract. Every member below is a
 * one-line override that forwards to ObservableOptionalPrinterType through a qualified super call.
 * The interface keeps no state of its own; the value lives in whatever implements it, such as the
 * wrapper that takes an OptionalPrinterTypeProperty.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.PrinterType
import uk.co.ixrerix.glok.property.InvalidationListener
import uk.co.ixrerix.glok.property.Observable
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.ReadOnlyProperty

/**
 * Kotlin rejects a type that inherits more than one body for the same member unless that member is
 * overridden, and these overrides settle each such clash in favour of
 * ObservableOptionalPrinterType; changing the qualifier in any of them would switch which
 * inherited body runs.
 */
interface ReadOnlyOptionalPrinterTypeProperty : ObservableOptionalPrinterType, ReadOnlyProperty<PrinterType?> {

    /**
     * Takes a non-null fallback and, per its declared type, returns a non-optional
     * ObservablePrinterType, the bridge from this nullable property to code that needs a
     * PrinterType without null checks.
     */
    override fun defaultOf(defaultValue: PrinterType): ObservablePrinterType = super<ObservableOptionalPrinterType>.defaultOf(defaultValue)
    /**
     * Change listeners receive the observable plus an old and a new value, and either value may be
     * null here; the invalidation listeners below receive only the Observable.
     */
    override fun addChangeListener(lambda: (ObservableValue<PrinterType?>, oldValue: PrinterType?, newValue: PrinterType?) -> Unit): uk.co.ixrerix.glok.property.ChangeListener<PrinterType?, ObservableValue<PrinterType?>> = super<ObservableOptionalPrinterType>.addChangeListener(lambda)
    override fun addListener(lambda: (Observable) -> Unit): InvalidationListener = super<ObservableOptionalPrinterType>.addListener(lambda)
    override fun addWeakChangeListener(lambda: (ObservableValue<PrinterType?>, oldValue: PrinterType?, newValue: PrinterType?) -> Unit): uk.co.ixrerix.glok.property.ChangeListener<PrinterType?, ObservableValue<PrinterType?>> = super<ObservableOptionalPrinterType>.addWeakChangeListener(lambda)
    override fun addWeakListener(lambda: (Observable) -> Unit): InvalidationListener = super<ObservableOptionalPrinterType>.addWeakListener(lambda)
    override fun equalTo(other: PrinterType?): uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean = super<ObservableOptionalPrinterType>.equalTo(other)
    override fun equalTo(other: uk.co.ixrerix.glok.property.ObservableValue<PrinterType?>): uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean = super<ObservableOptionalPrinterType>.equalTo(other)
    override operator fun getValue(thisRef: Any, kProperty: kotlin.reflect.KProperty<*>): PrinterType? = super<ObservableOptionalPrinterType>.getValue(thisRef, kProperty)
    override fun isNotNull(): uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean = super<ObservableOptionalPrinterType>.isNotNull()
    override fun isNull(): uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean = super<ObservableOptionalPrinterType>.isNull()
    override fun notEqualTo(other: PrinterType?): uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean = super<ObservableOptionalPrinterType>.notEqualTo(other)
    override fun notEqualTo(other: uk.co.ixrerix.glok.property.ObservableValue<PrinterType?>): uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean = super<ObservableOptionalPrinterType>.notEqualTo(other)
    override fun toObservableString(): uk.co.ixrerix.glok.property.boilerplate.ObservableString = super<ObservableOptionalPrinterType>.toObservableString()
    override fun toObservableString(nullString: String): uk.co.ixrerix.glok.property.boilerplate.ObservableString = super<ObservableOptionalPrinterType>.toObservableString(nullString)
}
