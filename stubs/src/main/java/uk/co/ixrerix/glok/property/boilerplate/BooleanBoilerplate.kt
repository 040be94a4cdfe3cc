// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): typed property boilerplate.
package uk.co.ixrerix.glok.property.boilerplate

import uk.co.ixrerix.glok.property.BinaryFunction
import uk.co.ixrerix.glok.property.DefaultIndirectObservableValue
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.PropertyDelegate
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.property.UnaryFunction

interface ObservableBoolean : ObservableValue<Boolean>

interface BooleanProperty : Property<Boolean>, ObservableBoolean

open class SimpleBooleanProperty(initialValue: Boolean, bean: Any? = null, beanName: String? = null)
    : SimpleProperty<Boolean>(initialValue, bean, beanName), BooleanProperty

fun booleanProperty(initialValue: Boolean) =
    PropertyDelegate(initialValue) { bean, name, value -> SimpleBooleanProperty(value, bean, name) }

open class BooleanUnaryFunction<A, OA : ObservableValue<A>>(argA: OA, lambda: (A) -> Boolean)
    : UnaryFunction<Boolean, A, OA>(argA, lambda), ObservableBoolean

open class BooleanBinaryFunction<A, OA : ObservableValue<A>, B, OB : ObservableValue<B>>(argA: OA, argB: OB, lambda: (A, B) -> Boolean)
    : BinaryFunction<Boolean, A, OA, B, OB>(argA, argB, lambda), ObservableBoolean

open class DefaultIndirectObservableBoolean<A>(source: ObservableValue<A?>, defaultValue: Boolean, lambda: (A) -> ObservableValue<Boolean>)
    : DefaultIndirectObservableValue<A, Boolean>(source, defaultValue, lambda), ObservableBoolean
