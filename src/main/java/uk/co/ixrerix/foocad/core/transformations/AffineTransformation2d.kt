package uk.co.ixrerix.foocad.core.transformations

import uk.co.ixrerix.foocad.core.Path2d
import uk.co.ixrerix.foocad.core.ScadOutputConfig
import uk.co.ixrerix.foocad.core.Shape2d
import uk.co.ixrerix.foocad.core.compounds.Union2d
import uk.co.ixrerix.foocad.core.util.NoPathsException
import uk.co.ixrerix.foocad.core.util.Vector2
import uk.co.ixrerix.foocad.core.util.max2
import uk.co.ixrerix.foocad.core.util.min2
import uk.co.ixrerix.foocad.core.wrappers.Single2dDependent

/**
 * Translation, rotation or mirroring of a 2D shape: OpenSCAD's [scad] prefix (e.g. `translate( [1,2] )`)
 * and the same transformation of points, [map]. A mirror ([isMirror]) reverses the paths to keep
 * their winding.
 */
class AffineTransformation2d(
    dependsOn: Shape2d,
    val scad: String,
    val isMirror: Boolean,
    val map: (Vector2) -> Vector2
) : Single2dDependent(dependsOn), Transformation2d {

    override val paths: List<Path2d> by lazy {
        dependsOn.paths.map { path ->
            val points = path.points.map(map)
            Path2d(if (isMirror) points.reversed() else points, path.closed)
        }
    }

    /**
     * From the paths, or else from the child's transformed bounding box.
     */
    private val bounds by lazy {
        val points = try {
            paths.flatMap { it.points }
        } catch (e: NoPathsException) {
            val c = dependsOn.corner
            val s = dependsOn.size
            listOf(c, Vector2(c.x + s.x, c.y), c + s, Vector2(c.x, c.y + s.y)).map(map)
        }
        min2(points) to max2(points) - min2(points)
    }

    override val corner: Vector2
        get() = bounds.first

    override val size: Vector2
        get() = bounds.second

    override fun toScad(config: ScadOutputConfig) {
        config.writer.print("$scad ")
        dependsOn.toScad(config)
    }

    override fun reapply(other: Shape2d) = AffineTransformation2d(other, scad, isMirror, map)

    override fun also() = also(1)

    /**
     * This shape together with the shape [ancestorCount] transformations further down.
     */
    override fun also(ancestorCount: Int): Union2d {
        var ancestor: Shape2d = this
        repeat(ancestorCount) { ancestor = (ancestor as? AffineTransformation2d)?.dependsOn ?: ancestor }
        return Union2d(listOf(ancestor, this))
    }

    override fun toString() = "$scad $dependsOn"
}
