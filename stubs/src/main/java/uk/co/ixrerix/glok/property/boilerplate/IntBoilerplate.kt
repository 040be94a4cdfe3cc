// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): typed property boilerplate.
package uk.co.ixrerix.glok.property.boilerplate

import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.PropertyDelegate
import uk.co.ixrerix.glok.property.SimpleProperty

interface ObservableInt : ObservableValue<Int>

interface IntProperty : Property<Int>, ObservableInt

open class SimpleIntProperty(initialValue: Int, bean: Any? = null, beanName: String? = null)
    : SimpleProperty<Int>(initialValue, bean, beanName), IntProperty

fun intProperty(initialValue: Int) =
    PropertyDelegate(initialValue) { bean, name, value -> SimpleIntProperty(value, bean, name) }
