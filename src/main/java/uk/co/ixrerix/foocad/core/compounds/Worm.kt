package uk.co.ixrerix.foocad.core.compounds

import uk.co.ixrerix.foocad.core.Shape2d
import uk.co.ixrerix.foocad.core.Shape3d

/**
 * Every operation here returns a Worm, so extrusions, bends and twists can be chained.
 */
interface Worm : Shape3d {

    /**
     * Extrude the worm.
     * This adds length to the worm.
     */
    fun extrude(length: Double) : Worm

    /**
     * Add length to the worm, using [shape] as a source, rather than the original slice.
     */
    fun extrude(length: Double, shape: Shape2d) : Worm

    fun bendX(degrees: Double) : Worm

    fun bendY(degrees: Double) : Worm

    fun twist(degrees: Double) : Worm
}
