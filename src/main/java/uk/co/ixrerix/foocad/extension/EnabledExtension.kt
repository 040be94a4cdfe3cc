/*
 * Wraps an extension with an observable enabled flag, initially false, and an ordering slot.
 */
package uk.co.ixrerix.foocad.extension

import uk.co.ixrerix.glok.property.boilerplate.booleanProperty

class EnabledExtension<T : Extension>(val extension: T) {

    /**
     * Starts false, so a wrapped extension stays disabled until something sets it.
     */
    val enabledProperty by booleanProperty(false)
    var enabled by enabledProperty

    internal var order = 0

    override fun toString() = "${extension.name} ${if (enabled) "(enabled)" else "(disabled)"}"
}
