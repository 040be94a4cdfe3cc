// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): the observable core.
package uk.co.ixrerix.glok.property

import kotlin.reflect.KProperty

import uk.co.ixrerix.glok.property.boilerplate.BooleanBinaryFunction
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.ObservableString
import uk.co.ixrerix.glok.property.boilerplate.StringUnaryFunction

/**
 * Called whenever the observable's value has really changed.
 */
class InvalidationListener(private val lambda: (Observable) -> Unit) {
    fun invalidated(observable: Observable) = lambda(observable)
}

/**
 * Called with the old and the new value whenever the observable's value has really changed.
 */
class ChangeListener<T, OT : ObservableValue<T>>(private val lambda: (OT, T, T) -> Unit) {
    fun changed(observable: OT, oldValue: T, newValue: T) = lambda(observable, oldValue, newValue)
}

/**
 * The listeners of one observable, invalidation and change listeners together, called synchronously
 * in the order they were added. (Weak listeners are held like the others.)
 */
class Listeners {
    private val all = mutableListOf<Any>()

    fun add(listener: Any) {
        all.add(listener)
    }

    fun remove(listener: Any) {
        all.remove(listener)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> fire(observable: ObservableValue<T>, oldValue: T, newValue: T) {
        for (listener in all.toList()) {
            when (listener) {
                is InvalidationListener -> listener.invalidated(observable)
                is ChangeListener<*, *> ->
                    (listener as ChangeListener<T, ObservableValue<T>>).changed(observable, oldValue, newValue)
            }
        }
    }

    /**
     * For observables without a single value (lists): only the invalidation listeners are called.
     */
    fun fire(observable: Observable) {
        for (listener in all.toList()) {
            if (listener is InvalidationListener) listener.invalidated(observable)
        }
    }
}

interface Observable {
    /**
     * Where the default methods below keep the listeners.
     */
    val listeners: Listeners

    fun addListener(lambda: (Observable) -> Unit): InvalidationListener =
        InvalidationListener(lambda).also { listeners.add(it) }

    fun addWeakListener(lambda: (Observable) -> Unit): InvalidationListener = addListener(lambda)

    fun removeListener(listener: InvalidationListener) {
        listeners.remove(listener)
    }
}

interface ObservableValue<T> : Observable {

    val value: T

    operator fun getValue(thisRef: Any, kProperty: KProperty<*>): T = value

    fun addChangeListener(lambda: (ObservableValue<T>, oldValue: T, newValue: T) -> Unit): ChangeListener<T, ObservableValue<T>> =
        ChangeListener(lambda).also { listeners.add(it) }

    fun addWeakChangeListener(lambda: (ObservableValue<T>, oldValue: T, newValue: T) -> Unit): ChangeListener<T, ObservableValue<T>> =
        addChangeListener(lambda)

    fun removeChangeListener(listener: ChangeListener<T, *>) {
        listeners.remove(listener)
    }

    fun equalTo(other: T): ObservableBoolean = BooleanUnaryFunction(this) { it == other }

    fun equalTo(other: ObservableValue<T>): ObservableBoolean = BooleanBinaryFunction(this, other) { a, b -> a == b }

    fun notEqualTo(other: T): ObservableBoolean = BooleanUnaryFunction(this) { it != other }

    fun notEqualTo(other: ObservableValue<T>): ObservableBoolean = BooleanBinaryFunction(this, other) { a, b -> a != b }

    fun isNull(): ObservableBoolean = BooleanUnaryFunction(this) { it == null }

    fun isNotNull(): ObservableBoolean = BooleanUnaryFunction(this) { it != null }

    fun toObservableString(): ObservableString = StringUnaryFunction(this) { it.toString() }

    fun toObservableString(nullString: String): ObservableString = StringUnaryFunction(this) { it?.toString() ?: nullString }
}
