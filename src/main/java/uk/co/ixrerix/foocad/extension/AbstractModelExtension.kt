/*
 * Base for model extensions that defaults to printable output and no file suffix.
 */
package uk.co.ixrerix.foocad.extension

abstract class AbstractModelExtension(override val name: String) : ModelExtension {

    override fun printable() = true

    override fun suffix(): String? = null
}
