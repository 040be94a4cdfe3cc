package uk.co.ixrerix.foocad.core.wrappers

import uk.co.ixrerix.foocad.core.Shape3d

/**
 * A shape built from solids, [dependencies3d]. [uk.co.ixrerix.foocad.core.dependencies3d] looks
 * through them.
 */
interface Shape3dDependent {
    val dependencies3d: List<Shape3d>
}
