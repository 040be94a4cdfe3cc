// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): typed property boilerplate.
package uk.co.ixrerix.glok.property.boilerplate

import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.PropertyDelegate
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.scene.Color

interface ObservableColor : ObservableValue<Color>

interface ColorProperty : Property<Color>, ObservableColor

open class SimpleColorProperty(initialValue: Color, bean: Any? = null, beanName: String? = null)
    : SimpleProperty<Color>(initialValue, bean, beanName), ColorProperty

fun colorProperty(initialValue: Color) =
    PropertyDelegate(initialValue) { bean, name, value -> SimpleColorProperty(value, bean, name) }
