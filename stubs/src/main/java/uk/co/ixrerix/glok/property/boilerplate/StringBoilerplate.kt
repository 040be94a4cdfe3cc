// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): typed property boilerplate.
package uk.co.ixrerix.glok.property.boilerplate

import uk.co.ixrerix.glok.property.BinaryFunction
import uk.co.ixrerix.glok.property.DefaultIndirectProperty
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.PropertyDelegate
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.property.UnaryFunction

interface ObservableString : ObservableValue<String>

interface StringProperty : Property<String>, ObservableString

open class SimpleStringProperty(initialValue: String, bean: Any? = null, beanName: String? = null)
    : SimpleProperty<String>(initialValue, bean, beanName), StringProperty

fun stringProperty(initialValue: String) =
    PropertyDelegate(initialValue) { bean, name, value -> SimpleStringProperty(value, bean, name) }

open class StringUnaryFunction<A, OA : ObservableValue<A>>(argA: OA, lambda: (A) -> String)
    : UnaryFunction<String, A, OA>(argA, lambda), ObservableString

open class StringBinaryFunction<A, OA : ObservableValue<A>, B, OB : ObservableValue<B>>(argA: OA, argB: OB, lambda: (A, B) -> String)
    : BinaryFunction<String, A, OA, B, OB>(argA, argB, lambda), ObservableString

open class DefaultIndirectStringProperty<A>(source: ObservableValue<A?>, defaultProperty: StringProperty, lambda: (A) -> StringProperty)
    : DefaultIndirectProperty<A, String>(source, defaultProperty, lambda), StringProperty

interface ObservableOptionalString : ObservableValue<String?>

interface OptionalStringProperty : Property<String?>, ObservableOptionalString

open class SimpleOptionalStringProperty(initialValue: String?, bean: Any? = null, beanName: String? = null)
    : SimpleProperty<String?>(initialValue, bean, beanName), OptionalStringProperty

open class DefaultIndirectOptionalStringProperty<A>(
    source: ObservableValue<A?>,
    defaultProperty: OptionalStringProperty,
    lambda: (A) -> OptionalStringProperty
) : DefaultIndirectProperty<A, String?>(source, defaultProperty, lambda), OptionalStringProperty
