package uk.co.ixrerix.foocad.extension

import uk.co.ixrerix.foocad.core.Shape3d

/**
 * When enabled, applied to the shape that every script's model builds.
 */
interface ShapeExtension : PostProcessingExtension {

    fun process(shape: Shape3d): Shape3d
}
