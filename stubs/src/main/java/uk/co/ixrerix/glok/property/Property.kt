// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): properties and bindings.
package uk.co.ixrerix.glok.property

import kotlin.reflect.KProperty

interface ReadOnlyProperty<T> : ObservableValue<T>

/**
 * Converts the values of two properties bound both ways: forwards from the receiver's type to the
 * other property's type, backwards the other way.
 */
interface Converter<A, B> {
    fun forwards(value: A): B
    fun backwards(value: B): A
}

interface Property<T> : ReadOnlyProperty<T> {

    override var value: T

    operator fun setValue(thisRef: Any, kProperty: KProperty<*>, value: T) {
        this.value = value
    }

    /**
     * Follows source one way. Setting this property while it is bound sets the value; the binding
     * stays, and the next change of source overwrites it.
     */
    fun bindTo(source: ObservableValue<T>)

    fun unbind()

    /**
     * This property first takes the value of other, then either follows the other.
     */
    fun bidirectionalBind(other: Property<T>) {
        bidirectionalBind(other, object : Converter<T, T> {
            override fun forwards(value: T) = value
            override fun backwards(value: T) = value
        })
    }

    fun <B> bidirectionalBind(other: Property<B>, converter: Converter<T, B>) {
        var busy = false
        fun guarded(block: () -> Unit) {
            if (!busy) {
                busy = true
                try {
                    block()
                } finally {
                    busy = false
                }
            }
        }
        value = converter.backwards(other.value)
        other.addChangeListener { _, _, newValue -> guarded { value = converter.backwards(newValue) } }
        addChangeListener { _, _, newValue -> guarded { other.value = converter.forwards(newValue) } }
    }

    fun asReadOnly(): ReadOnlyProperty<T> = ReadOnlyPropertyWrapper(this)
}

/**
 * The one-way binding, shared by the property classes: follows a source until unbound.
 */
abstract class BindableProperty<T> : Property<T> {

    private var boundTo: ObservableValue<T>? = null
    private var bindListener: ChangeListener<T, ObservableValue<T>>? = null

    override fun bindTo(source: ObservableValue<T>) {
        unbind()
        boundTo = source
        bindListener = source.addChangeListener { _, _, newValue -> value = newValue }
        value = source.value
    }

    override fun unbind() {
        bindListener?.let { boundTo?.removeChangeListener(it) }
        boundTo = null
        bindListener = null
    }
}

open class SimpleProperty<T>(initialValue: T, val bean: Any? = null, val beanName: String? = null) : BindableProperty<T>() {

    override val listeners = Listeners()

    private var current = initialValue

    override var value: T
        get() = current
        set(newValue) {
            if (newValue != current) {
                val oldValue = current
                current = newValue
                listeners.fire(this, oldValue, newValue)
            }
        }

    override fun toString() = "${javaClass.simpleName}($current)"
}

/**
 * A read-only view of wraps: it reads through to wraps, and its listeners are those of wraps.
 */
open class ReadOnlyPropertyWrapper<T, P : Property<T>>(private val wraps: P) : ReadOnlyProperty<T> {

    override val listeners: Listeners
        get() = wraps.listeners

    override val value: T
        get() = wraps.value
}

/**
 * Used with `by` (`val xProperty by xProperty(initial)`): creates the property, with the owner as bean and
 * the declared name as its name, and gives it back.
 */
class PropertyDelegate<T, P>(private val initialValue: T, private val factory: (bean: Any?, name: String, value: T) -> P) {

    private var property: P? = null

    operator fun provideDelegate(thisRef: Any?, kProperty: KProperty<*>): PropertyDelegate<T, P> {
        property = factory(thisRef, kProperty.name, initialValue)
        return this
    }

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, kProperty: KProperty<*>): P = property as P
}
