package uk.co.ixrerix.foocad.extension

/**
 * Every class compiled from the extension places that implements this, and has a no-argument
 * constructor, is loaded by [Extensions].
 */
interface Extension {

    val name: String
}
