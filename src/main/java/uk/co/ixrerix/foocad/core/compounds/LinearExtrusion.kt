/*
 * Builds a solid by sweeping a 2D shape from z=0 up to height. Its bounding box, colour and
 * convexity come from the 2D child. Its points and faces are built lazily from the child's single
 * path, copied once at z=0 and once at z=height. toScad puts linear_extrude in front of the
 * child's statement.
 */
package uk.co.ixrerix.foocad.core.compounds

import uk.co.ixrerix.foocad.core.ScadOutputConfig
import uk.co.ixrerix.foocad.core.Shape2d
import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.util.NoFacesException
import uk.co.ixrerix.foocad.core.util.Vector3
import uk.co.ixrerix.foocad.core.util.niceString
import uk.co.ixrerix.foocad.core.util.openSCADString
import uk.co.ixrerix.foocad.core.wrappers.Shape2dDependent

/**
 * A 2D shape extruded along the z axis, from z=0 to z=[height]. See [Shape2d.extrude].
 */
class LinearExtrusion(val shape2d: Shape2d, val height: Double) : Shape3d, Shape2dDependent {

    override val dependencies2d: List<Shape2d>
        get() = listOf(shape2d)

    override val corner: Vector3
        get() = Vector3(shape2d.corner.x, shape2d.corner.y, 0.0)

    override val size: Vector3
        get() = Vector3(shape2d.size.x, shape2d.size.y, height)

    override val color get() = shape2d.color

    override val convexity get() = shape2d.convexity

    private val path by lazy {
        // Paths with none or several entries, such as a path with holes, give NoFacesException
        // here.
        shape2d.paths.singleOrNull() ?: throw NoFacesException(this)
    }

    /**
     * The profile at z=0, then at z=height.
     */
    override val points: List<Vector3> by lazy {
        listOf(0.0, height).flatMap { z -> path.points.map { Vector3(it.x, it.y, z) } }
    }

    /**
     * The bottom, the top, then the sides, as Cube's faces are.
     */
    override val faces: List<List<Int>> by lazy {
        val n = path.pointCount
        // Point i lies at z=0 and point i+n lies directly above it. The top face lists its indices
        // in reverse so that it winds against the bottom. For n=4 the bottom is [0,1,2,3] and the
        // top is [7,6,5,4]. The last side is [3,7,4,0], wrapped by % n.
        listOf((0 until n).toList(), (2 * n - 1 downTo n).toList()) +
                (0 until n).map { listOf(it, n + it, n + (it + 1) % n, (it + 1) % n) }
    }

    override fun toScad(config: ScadOutputConfig) {
        // The flag is restored after the child is written, so the colour printed here silences
        // only colours nested inside it.
        val wasIgnoring = config.ignoreColor
        if (!config.ignoreColor) {
            color?.let {
                config.ignoreColor = true
                config.writer.print("color( ${it.openSCADString()} ) ")
            }
        }
        config.writer.print("linear_extrude( height=${height.niceString()}")
        (convexity ?: config.defaultConvexity)?.let { config.writer.print(", convexity=$it") }
        config.writer.print(" ) ")
        shape2d.toScad(config)
        config.ignoreColor = wasIgnoring
    }

    override fun toString() = "LinearExtrusion ${height.niceString()} $shape2d"
}
