/*
 * Builds a solid by sweeping a 2D profile around the Z axis. The profile's x becomes the radius
 * and its y becomes the height. Points and faces are generated lazily from the profile's single
 * path, one ring per angular step, and the bounding box is derived from those points. The same
 * angle, sides and convexity also drive the OpenSCAD rotate_extrude text written by toScad,
 * independently of the mesh.
 */
package uk.co.ixrerix.foocad.core.compounds

import uk.co.ixrerix.foocad.core.Quality
import uk.co.ixrerix.foocad.core.ScadOutputConfig
import uk.co.ixrerix.foocad.core.Shape2d
import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.util.NoFacesException
import uk.co.ixrerix.foocad.core.util.NoPathsException
import uk.co.ixrerix.foocad.core.util.Vector3
import uk.co.ixrerix.foocad.core.util.openSCADString
import uk.co.ixrerix.foocad.core.wrappers.Shape2dDependent
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Immutable. sides counts segments across angle, not across a full turn, and only the copying
 * methods sides(n) and convexity(n) change it or convexity.
 */
class Revolution private constructor(
    val shape2d: Shape2d,
    val angle: Double,
    override val convexity: Int?,
    val sides: Int
) : Shape2dDependent, Shape3d {

    /**
     * The profile's convexity is doubled when it is set, and Quality picks the segment count from
     * the length of the profile's size and the sweep angle.
     */
    constructor(shape2d: Shape2d, angle: Double) : this(
        shape2d,
        angle,
        shape2d.convexity?.let { it * 2 },
        sides = Quality.arcSidesDegrees(shape2d.size.length(), angle)
    )

    constructor(shape2d: Shape2d) : this(shape2d, 360.0)

    override val dependencies2d
        get() = listOf(shape2d)

    /**
     * Any exception from points, such as NoFacesException for a profile without exactly one path,
     * falls back to a box whose radius is the profile's right edge and whose height spans its
     * front to its back.
     */
    private val cornerAndSize by lazy {
        try {
            val minX = points.minOf { it.x }
            val minY = points.minOf { it.y }
            val minZ = points.minOf { it.z }
            val maxX = points.maxOf { it.x }
            val maxY = points.maxOf { it.y }
            val maxZ = points.maxOf { it.z }

            Vector3(minX, minY, minZ) to Vector3(maxX - minX, maxY - minY, maxZ - minZ)
        } catch (e: Exception) {
            // Make a very rough approximation
            Vector3(-shape2d.right, -shape2d.right, shape2d.front) to Vector3(
                shape2d.right * 2,
                shape2d.right * 2,
                shape2d.back - shape2d.front
            )
        }
    }

    override val corner by lazy { cornerAndSize.first }

    override val size by lazy { cornerAndSize.second }

    override val color get() = shape2d.color


    /**
     * A profile without paths (e.g. a Projection) gives no faces, as one of several paths does.
     */
    private val profilePathCount
        get() = try { shape2d.paths.size } catch (e: NoPathsException) { 0 }

    /**
     * Rings are stored ring by ring, so point j of ring i is at index i*pointCount+j, which faces
     * depends on. A full turn omits the final ring because it would coincide with ring 0.
     */
    override val points by lazy {
        if (profilePathCount == 1) {
            val angle = max(min(360.0, angle), 0.0)
            // Step in radians. For example, angle 90 and sides 3 give 30-degree steps, and rings
            // at 0, 30, 60 and 90 degrees, which is four rings.
            val delta = angle / 180 * PI / sides

            val result = mutableListOf<Vector3>()
            val path = shape2d.firstPath

            for (i in 0 until if (angle == 360.0) sides else sides + 1) {
                val a = i * delta
                val cos = cos(a)
                val sin = sin(a)
                path.points.forEach {
                    result.add(Vector3(cos * it.x, sin * it.x, it.y))
                }
            }

            result
        } else {
            throw NoFacesException(this)
        }
    }


    /**
     * Face entries are indices into points. Neighbouring rings are joined by one quad per profile
     * edge.
     */
    override val faces by lazy {
        if (profilePathCount == 1) {
            val angle = max(min(360.0, angle), 0.0)
            val result = mutableListOf<List<Int>>()
            val path = shape2d.firstPath

            // The middle sections (not the start nor end caps)
            for (i in 0 until if (angle == 360.0) sides - 1 else sides) {
                for (j in 0 until path.pointCount - 1) {
                    val start = i * path.pointCount + j
                    result.add(
                        listOf(
                            start,
                            start + 1,
                            start + 1 + path.pointCount,
                            start + path.pointCount
                        )
                    )
                }
                // The edge from the profile's last point back to its first is also bridged, so the
                // profile is treated as a closed loop.
                run {
                    val start = i * path.pointCount + path.pointCount - 1
                    result.add(
                        listOf(
                            start,
                            start + 1 - path.pointCount,
                            start + 1,
                            start + path.pointCount
                        )
                    )
                }
            }

            // The first ring is listed in reverse so that its winding faces the opposite way to
            // the last ring's.
            if (angle != 360.0) {
                // A start and end cap
                result.add((path.pointCount - 1 downTo 0).toList())
                result.add((sides * path.pointCount until (sides + 1) * path.pointCount).toList())

            } else {
                // connect the last to the first, instead of having a figure with free ends.
                val sub = sides * path.pointCount
                for (j in 0 until path.pointCount - 1) {
                    val start = (sides - 1) * path.pointCount + j
                    result.add(
                        listOf(
                            start,
                            start + 1,
                            start + 1 + path.pointCount - sub,
                            start + path.pointCount - sub
                        )
                    )
                }
                run {
                    val start = (sides - 1) * path.pointCount + path.pointCount - 1
                    result.add(
                        listOf(
                            start,
                            start + 1 - path.pointCount,
                            start + 1 - sub,
                            start + path.pointCount - sub
                        )
                    )
                }

            }

            result
        } else {
            throw NoFacesException(this)
        }
    }

    /**
     * Returns a copy, leaving this instance unchanged. convexity(n) works the same way.
     */
    fun sides(n: Int) = Revolution(shape2d, angle, convexity, n)

    fun convexity(n: Int) = Revolution(shape2d, angle, n, sides)

    override fun toScad(config: ScadOutputConfig) {
        // While this color is written, ignoreColor is set so that the nested profile doesn't emit
        // its own color. The previous value is restored afterwards.
        val wasIgnoring = config.ignoreColor
        if (!config.ignoreColor) {
            color?.let {
                config.ignoreColor = true
                config.writer.print("color( ${openSCADString(it)} ) ")
            }
        }

        config.writer.print("rotate_extrude( ")
        if (angle != 360.0) config.writer.print("angle=${angle}, ")
        (convexity ?: config.defaultConvexity)?.let { config.writer.print("convexity=$it, ") }
        // $fn counts segments for a full circle, so sides is scaled by 360/angle. For example, 10
        // sides over 90 degrees gives $fn=40.
        config.writer.print("\$fn=${ceil(sides * 360 / angle).toInt()} ) ")
        shape2d.toScad(config)
        config.ignoreColor = wasIgnoring
    }

    override fun toString() = "Revolution $angle $shape2d"

}
