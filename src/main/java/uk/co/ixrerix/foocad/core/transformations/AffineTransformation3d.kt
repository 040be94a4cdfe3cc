package uk.co.ixrerix.foocad.core.transformations

import uk.co.ixrerix.foocad.core.ScadOutputConfig
import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.compounds.Union3d
import uk.co.ixrerix.foocad.core.util.Vector3
import uk.co.ixrerix.foocad.core.util.max3
import uk.co.ixrerix.foocad.core.util.min3
import uk.co.ixrerix.foocad.core.wrappers.Single3dDependent

/**
 * Translation, rotation or mirroring of a solid: OpenSCAD's [scad] prefix (e.g. `rotate( [90,0,0] )`)
 * and the same transformation of points, [map]. A mirror ([isMirror]) reverses each face to keep
 * its winding.
 */
class AffineTransformation3d(
    dependsOn: Shape3d,
    val scad: String,
    val isMirror: Boolean,
    val map: (Vector3) -> Vector3
) : Single3dDependent(dependsOn), Transformation3d {

    override val points: List<Vector3> by lazy { dependsOn.points.map(map) }

    override val faces: List<List<Int>>
        get() = if (isMirror) dependsOn.faces.map { it.reversed() } else dependsOn.faces

    /**
     * From the points, or else from the child's 8 transformed bounding box corners.
     */
    private val bounds by lazy {
        val points = try {
            points
        } catch (e: Exception) {
            val c = dependsOn.corner
            val s = dependsOn.size
            listOf(0.0, s.x).flatMap { x ->
                listOf(0.0, s.y).flatMap { y -> listOf(0.0, s.z).map { z -> map(c + Vector3(x, y, z)) } }
            }
        }
        min3(points) to max3(points) - min3(points)
    }

    override val corner: Vector3
        get() = bounds.first

    override val size: Vector3
        get() = bounds.second

    override fun toScad(config: ScadOutputConfig) {
        config.writer.print("$scad ")
        dependsOn.toScad(config)
    }

    override fun reapply(other: Shape3d) = AffineTransformation3d(other, scad, isMirror, map)

    override fun also() = also(1)

    /**
     * This shape together with the shape [ancestorCount] transformations further down.
     */
    override fun also(ancestorCount: Int): Union3d {
        var ancestor: Shape3d = this
        repeat(ancestorCount) { ancestor = (ancestor as? AffineTransformation3d)?.dependsOn ?: ancestor }
        return Union3d(listOf(ancestor, this))
    }

    override fun toString() = "$scad $dependsOn"

    companion object {
        fun translation(shape: Shape3d, x: Double, y: Double, z: Double) =
            AffineTransformation3d(shape, "translate( ${Vector3(x, y, z)} )", false) {
                Vector3(it.x + x, it.y + y, it.z + z)
            }
    }
}
