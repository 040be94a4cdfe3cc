// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): derived values.
package uk.co.ixrerix.glok.property

/**
 * A value computed from other observables. It is recomputed as soon as one of them changes, and its
 * listeners are told only when the result really differs; reading it gives the stored result.
 */
abstract class DerivedValue<T> : ObservableValue<T> {

    override val listeners = Listeners()

    private var current: T? = null

    protected abstract fun compute(): T

    @Suppress("UNCHECKED_CAST")
    override val value: T
        get() = current as T

    /**
     * Called by the subclasses' init, once their fields are set: computes the first value and follows
     * the observables.
     */
    protected fun dependOn(vararg observables: Observable) {
        current = compute()
        for (observable in observables) {
            observable.addListener { update() }
        }
    }

    protected fun update() {
        val oldValue = value
        val newValue = compute()
        if (newValue != oldValue) {
            current = newValue
            listeners.fire(this, oldValue, newValue)
        }
    }

    override fun toString() = "${javaClass.simpleName}($value)"
}

open class UnaryFunction<R, A, OA : ObservableValue<A>>(
    private val argA: OA,
    private val lambda: (A) -> R
) : DerivedValue<R>() {

    init {
        dependOn(argA)
    }

    override fun compute() = lambda(argA.value)
}

open class BinaryFunction<R, A, OA : ObservableValue<A>, B, OB : ObservableValue<B>>(
    private val argA: OA,
    private val argB: OB,
    private val lambda: (A, B) -> R
) : DerivedValue<R>() {

    init {
        dependOn(argA, argB)
    }

    override fun compute() = lambda(argA.value, argB.value)
}

open class TernaryFunction<R, A, OA : ObservableValue<A>, B, OB : ObservableValue<B>, C, OC : ObservableValue<C>>(
    private val argA: OA,
    private val argB: OB,
    private val argC: OC,
    private val lambda: (A, B, C) -> R
) : DerivedValue<R>() {

    init {
        dependOn(argA, argB, argC)
    }

    override fun compute() = lambda(argA.value, argB.value, argC.value)
}

/**
 * Follows the observable that lambda picks from the source's value, and moves to another one when the
 * source changes; while the source is null, the value is defaultValue.
 */
open class DefaultIndirectObservableValue<A, T>(
    private val source: ObservableValue<A?>,
    private val defaultValue: T,
    private val lambda: (A) -> ObservableValue<T>
) : DerivedValue<T>() {

    private var inner: ObservableValue<T>? = null
    private val innerListener = InvalidationListener { update() }

    init {
        follow()
        dependOn()
        source.addListener {
            follow()
            update()
        }
    }

    private fun follow() {
        inner?.removeListener(innerListener)
        inner = source.value?.let(lambda)
        inner?.listeners?.add(innerListener)
    }

    override fun compute(): T = inner.let { if (it == null) defaultValue else it.value }
}

/**
 * The writable form: reads from and writes to the property that lambda picks from the source's value,
 * or to defaultProperty while the source is null.
 */
open class DefaultIndirectProperty<A, T>(
    private val source: ObservableValue<A?>,
    private val defaultProperty: Property<T>,
    private val lambda: (A) -> Property<T>
) : BindableProperty<T>() {

    override val listeners = Listeners()

    private var inner: Property<T> = defaultProperty
    private var current: T
    private val innerListener = InvalidationListener { update() }

    init {
        follow()
        current = inner.value
        source.addListener {
            follow()
            update()
        }
    }

    private fun follow() {
        inner.removeListener(innerListener)
        inner = source.value?.let(lambda) ?: defaultProperty
        inner.listeners.add(innerListener)
    }

    private fun update() {
        val newValue = inner.value
        if (newValue != current) {
            val oldValue = current
            current = newValue
            listeners.fire(this, oldValue, newValue)
        }
    }

    override var value: T
        get() = current
        set(newValue) {
            inner.value = newValue
        }
}
