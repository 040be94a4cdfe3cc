package uk.co.ixrerix.foocad.core.wrappers

import uk.co.ixrerix.foocad.core.Shape2d

/**
 * A shape built from 2D shapes, [dependencies2d]. [uk.co.ixrerix.foocad.core.dependencies3d] looks
 * through them.
 */
interface Shape2dDependent {
    val dependencies2d: List<Shape2d>
}
