/*
 * Gives shape extensions defaults: they are printable, and have no suffix.
 */
package uk.co.ixrerix.foocad.extension

abstract class AbstractShapeExtension(override val name: String) : ShapeExtension {

    override fun printable() = true

    override fun suffix(): String? = null
}
