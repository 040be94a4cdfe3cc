// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had).
package uk.co.ixrerix.glok.util

import uk.co.ixrerix.glok.property.Converter

/**
 * Forwards, null becomes defaultValue; backwards, the value passes unchanged.
 */
class DefaultValueConverter<T>(private val defaultValue: T) : Converter<T?, T> {
    override fun forwards(value: T?): T = value ?: defaultValue
    override fun backwards(value: T): T? = value
}
