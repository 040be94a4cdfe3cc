// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): functions of observables.
package uk.co.ixrerix.glok.property.functions

import java.io.File

import uk.co.ixrerix.glok.property.Converter
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.boilerplate.BooleanBinaryFunction
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean

operator fun ObservableBoolean.not(): ObservableBoolean = BooleanUnaryFunction(this) { !it }

infix fun ObservableBoolean.and(other: ObservableBoolean): ObservableBoolean =
    BooleanBinaryFunction(this, other) { a, b -> a && b }

infix fun ObservableBoolean.or(other: ObservableBoolean): ObservableBoolean =
    BooleanBinaryFunction(this, other) { a, b -> a || b }

/**
 * True while the file is an existing directory; checked again whenever the value changes.
 */
fun isDirectory(file: ObservableValue<File>): ObservableBoolean = BooleanUnaryFunction(file) { it.isDirectory }

object StringToFile : Converter<String, File> {
    override fun forwards(value: String) = File(value)
    override fun backwards(value: File): String = value.path
}
