/*
 * A 2D shape given directly by closed paths. Its bounding box is the minimum and maximum over
 * every point of every path. ensurePathDirections combines a signed area test with an even-odd
 * containment count. toScad writes all the points in one list and adds index lists when there is
 * more than one path.
 */
package uk.co.ixrerix.foocad.core.primitives

import uk.co.ixrerix.foocad.core.Path2d
import uk.co.ixrerix.foocad.core.ScadOutputConfig
import uk.co.ixrerix.foocad.core.Shape2d
import uk.co.ixrerix.foocad.core.util.Vector2
import uk.co.ixrerix.foocad.core.util.max2
import uk.co.ixrerix.foocad.core.util.min2

/**
 * A shape made of closed paths; paths within others are holes.
 */
class Polygon(override val paths: List<Path2d>) : Shape2d {

    constructor(path: Path2d) : this(listOf(path))

    override val corner: Vector2 by lazy { min2(paths.flatMap { it.points }) }

    override val size: Vector2 by lazy { max2(paths.flatMap { it.points }) - corner }

    /**
     * A copy whose outer paths run anticlockwise and whose holes (paths within an odd number of
     * others) run clockwise.
     */
    fun ensurePathDirections() = Polygon(paths.map { path ->
        val first = path.points.firstOrNull() ?: return@map path
        // A path's depth is the number of other paths enclosing its first point. Depth 1 makes it
        // a hole, and depth 2, inside a hole, makes it an outer path again.
        val depth = paths.count { it !== path && contains(it, first) }
        // An anticlockwise path at depth 1 has area > 0 but an odd depth, so it is reversed.
        if ((area(path) > 0) == (depth % 2 == 0)) path else Path2d(path.points.reversed(), path.closed)
    })

    /**
     * Twice the signed area, positive when anticlockwise.
     */
    private fun area(path: Path2d) = path.points.indices.sumOf {
        val a = path.points[it]
        // The % wraps the last point round to the first, so the closing edge is counted too.
        val b = path.points[(it + 1) % path.pointCount]
        a.x * b.y - b.x * a.y
    }

    private fun contains(path: Path2d, p: Vector2): Boolean {
        var inside = false
        path.points.indices.forEach {
            val a = path.points[it]
            val b = path.points[(it + 1) % path.pointCount]
            // Casts a ray towards +x. The straddle test skips horizontal edges, so b.y never
            // equals a.y in the division. An odd crossing count means p is inside.
            if ((a.y > p.y) != (b.y > p.y) && p.x < a.x + (p.y - a.y) * (b.x - a.x) / (b.y - a.y)) inside = !inside
        }
        return inside
    }

    override fun toScad(config: ScadOutputConfig) {
        config.writer.print("polygon( points=[${paths.flatMap { it.points }.joinToString(",")}]")
        if (paths.size > 1) {
            var start = 0
            // Each path's indices carry on from the previous path. For paths of 4 and 3 points
            // this gives [[0,1,2,3],[4,5,6]].
            val indices = paths.map { path -> (start until start + path.pointCount).also { start += path.pointCount } }
            config.writer.print(", paths=${indices.joinToString(",", "[", "]") { it.joinToString(",", "[", "]") }}")
        }
        config.writer.println(" );")
    }

    override fun toString() = "Polygon ${paths.size} paths"
}
