// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): typed property boilerplate.
package uk.co.ixrerix.glok.property.boilerplate

import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.PropertyDelegate
import uk.co.ixrerix.glok.property.SimpleProperty

interface ObservableFloat : ObservableValue<Float>

interface FloatProperty : Property<Float>, ObservableFloat

open class SimpleFloatProperty(initialValue: Float, bean: Any? = null, beanName: String? = null)
    : SimpleProperty<Float>(initialValue, bean, beanName), FloatProperty

fun floatProperty(initialValue: Float) =
    PropertyDelegate(initialValue) { bean, name, value -> SimpleFloatProperty(value, bean, name) }
