/*
 * Follows the pattern of the optional property interfaces but for a non-null Printer:
 * ObservablePrinter supplies the behaviour and ReadOnlyProperty<Printer> the read-only contract.
 * Each override forwards to ObservablePrinter through a qualified super call. There is no
 * defaultOf here, and the value type is not nullable.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.property.InvalidationListener
import uk.co.ixrerix.glok.property.Observable
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.ReadOnlyProperty

/**
 * The order in which the supertypes are listed does not decide which body runs; the
 * super<ObservablePrinter> qualifier in each override does.
 */
interface ReadOnlyPrinterProperty : ObservablePrinter, ReadOnlyProperty<Printer> {


    /**
     * Listener lambdas here receive old and new values typed as non-null Printer, unlike the
     * nullable values in the optional variants.
     */
    override fun addChangeListener(lambda: (ObservableValue<Printer>, oldValue: Printer, newValue: Printer) -> Unit): uk.co.ixrerix.glok.property.ChangeListener<Printer, ObservableValue<Printer>> = super<ObservablePrinter>.addChangeListener(lambda)
    override fun addListener(lambda: (Observable) -> Unit): InvalidationListener = super<ObservablePrinter>.addListener(lambda)
    override fun addWeakChangeListener(lambda: (ObservableValue<Printer>, oldValue: Printer, newValue: Printer) -> Unit): uk.co.ixrerix.glok.property.ChangeListener<Printer, ObservableValue<Printer>> = super<ObservablePrinter>.addWeakChangeListener(lambda)
    override fun addWeakListener(lambda: (Observable) -> Unit): InvalidationListener = super<ObservablePrinter>.addWeakListener(lambda)
    override fun equalTo(other: Printer): uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean = super<ObservablePrinter>.equalTo(other)
    override fun equalTo(other: uk.co.ixrerix.glok.property.ObservableValue<Printer>): uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean = super<ObservablePrinter>.equalTo(other)
    /**
     * Makes the property usable as a Kotlin delegate, so a Printer can be read straight from it as
     * a non-null value.
     */
    override operator fun getValue(thisRef: Any, kProperty: kotlin.reflect.KProperty<*>): Printer = super<ObservablePrinter>.getValue(thisRef, kProperty)
    override fun isNotNull(): uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean = super<ObservablePrinter>.isNotNull()
    override fun isNull(): uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean = super<ObservablePrinter>.isNull()
    override fun notEqualTo(other: Printer): uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean = super<ObservablePrinter>.notEqualTo(other)
    override fun notEqualTo(other: uk.co.ixrerix.glok.property.ObservableValue<Printer>): uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean = super<ObservablePrinter>.notEqualTo(other)
    override fun toObservableString(): uk.co.ixrerix.glok.property.boilerplate.ObservableString = super<ObservablePrinter>.toObservableString()
    override fun toObservableString(nullString: String): uk.co.ixrerix.glok.property.boilerplate.ObservableString = super<ObservablePrinter>.toObservableString(nullString)
}
