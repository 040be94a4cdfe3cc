// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): typed property boilerplate.
package uk.co.ixrerix.glok.property.boilerplate

import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.PropertyDelegate
import uk.co.ixrerix.glok.property.SimpleProperty

interface ObservableLong : ObservableValue<Long>

interface LongProperty : Property<Long>, ObservableLong

open class SimpleLongProperty(initialValue: Long, bean: Any? = null, beanName: String? = null)
    : SimpleProperty<Long>(initialValue, bean, beanName), LongProperty

fun longProperty(initialValue: Long) =
    PropertyDelegate(initialValue) { bean, name, value -> SimpleLongProperty(value, bean, name) }
