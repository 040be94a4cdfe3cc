package uk.co.ixrerix.foocad.core.transformations

import uk.co.ixrerix.foocad.core.Path2d
import uk.co.ixrerix.foocad.core.Shape2d
import uk.co.ixrerix.foocad.core.util.Vector2
import uk.co.ixrerix.foocad.core.wrappers.Single2dDependent

/**
 * Recalculates the bounding box according to the coordinates of the paths.
 *
 * This can be useful after a transformation where some of the points are beyond the bounding box.
 */
class RecalcBoundingBox2d(dependsOn: Shape2d) : Single2dDependent(dependsOn) {

    override val corner: Vector2 by lazy {
        // A path with no points counts as 0.0 and can pull the corner towards the origin. With no
        // paths at all, the corner is (0,0).
        val x = dependsOn.paths.minOfOrNull { it.points.minOfOrNull { it.x } ?: 0.0 } ?: 0.0
        val y = dependsOn.paths.minOfOrNull { it.points.minOfOrNull { it.y } ?: 0.0 } ?: 0.0
        Vector2(x, y)
    }

    override val size: Vector2 by lazy {
        val x = dependsOn.paths.maxOfOrNull { it.points.maxOfOrNull { it.x } ?: 0.0 } ?: 0.0
        val y = dependsOn.paths.maxOfOrNull { it.points.maxOfOrNull { it.y } ?: 0.0 } ?: 0.0
        val max = Vector2(x, y)
        // Extent from the corner, not the max point. For example, x from -2 to 5 gives width 7.
        max - corner
    }

    override val paths: List<Path2d>
        get() = dependsOn.paths

    override fun reapply(other: Shape2d) = RecalcBoundingBox2d(other)

    override fun toString() = "RecalcBoundingBox2d $dependsOn"
}
