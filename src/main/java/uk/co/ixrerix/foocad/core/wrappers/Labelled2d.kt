package uk.co.ixrerix.foocad.core.wrappers

import uk.co.ixrerix.foocad.core.Shape2d

/**
 * A 2D shape which has been given a name and a type.
 */
interface Labelled2d : Shape2d {
    /**
     * Read-only here, though implementations may still override these with var.
     */
    val name: String
    val type: String
}
