// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): typed property boilerplate.
package uk.co.ixrerix.glok.property.boilerplate

import java.io.File

import uk.co.ixrerix.glok.property.BinaryFunction
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.PropertyDelegate
import uk.co.ixrerix.glok.property.SimpleProperty

interface ObservableFile : ObservableValue<File>

interface FileProperty : Property<File>, ObservableFile

open class SimpleFileProperty(initialValue: File, bean: Any? = null, beanName: String? = null)
    : SimpleProperty<File>(initialValue, bean, beanName), FileProperty

fun fileProperty(initialValue: File) =
    PropertyDelegate(initialValue) { bean, name, value -> SimpleFileProperty(value, bean, name) }

open class FileBinaryFunction<A, OA : ObservableValue<A>, B, OB : ObservableValue<B>>(argA: OA, argB: OB, lambda: (A, B) -> File)
    : BinaryFunction<File, A, OA, B, OB>(argA, argB, lambda), ObservableFile

interface ObservableOptionalFile : ObservableValue<File?>

interface OptionalFileProperty : Property<File?>, ObservableOptionalFile

open class SimpleOptionalFileProperty(initialValue: File?, bean: Any? = null, beanName: String? = null)
    : SimpleProperty<File?>(initialValue, bean, beanName), OptionalFileProperty

fun optionalFileProperty(initialValue: File?) =
    PropertyDelegate(initialValue) { bean, name, value -> SimpleOptionalFileProperty(value, bean, name) }
