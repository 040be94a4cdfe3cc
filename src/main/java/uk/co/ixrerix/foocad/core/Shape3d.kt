package uk.co.ixrerix.foocad.core

import kotlin.math.cos
import kotlin.math.sin
import uk.co.ixrerix.foocad.core.primitives.Cube
import uk.co.ixrerix.foocad.core.transformations.AffineTransformation3d
import uk.co.ixrerix.foocad.core.transformations.Color3d
import uk.co.ixrerix.foocad.core.transformations.Margin3d
import uk.co.ixrerix.foocad.core.transformations.Transformation3d
import uk.co.ixrerix.foocad.core.util.Color
import uk.co.ixrerix.foocad.core.util.NoFacesException
import uk.co.ixrerix.foocad.core.util.Vector3
import uk.co.ixrerix.foocad.core.util.niceString

/**
 * A solid.
 */
interface Shape3d : Shape {

    /**
     * The extent of the bounding box.
     */
    val size: Vector3

    /**
     * The minimum x,y,z of the bounding box.
     */
    val corner: Vector3

    val color: Color?
        get() = null

    /**
     * The polyhedron's vertices. Throws [NoFacesException] when only OpenSCAD knows them.
     */
    val points: List<Vector3>
        get() = throw NoFacesException(this)

    /**
     * Indices into [points], wound clockwise when seen from outside.
     * Throws [NoFacesException] when only OpenSCAD knows them.
     */
    val faces: List<List<Int>>
        get() = throw NoFacesException(this)

    val isPreviewOnly: Boolean
        get() = false

    val convexity: Int?
        get() = null

    fun transformParts(transformation: (Shape3d) -> Shape3d): Shape3d = transformation(this)

    val middle: Vector3
        get() = corner + size * 0.5

    val back: Double
        get() = corner.y + size.y

    fun translate(x: Double, y: Double, z: Double): Shape3d = AffineTransformation3d.translation(this, x, y, z)

    /**
     * Rotates about the x axis (right handed).
     */
    fun rotateX(degrees: Double): Shape3d {
        val cos = cos(Math.toRadians(degrees))
        val sin = sin(Math.toRadians(degrees))
        return AffineTransformation3d(this, "rotate( [${degrees.niceString()},0,0] )", false) {
            Vector3(it.x, it.y * cos - it.z * sin, it.y * sin + it.z * cos)
        }
    }

    fun rotateY(degrees: Double): Shape3d {
        val cos = cos(Math.toRadians(degrees))
        val sin = sin(Math.toRadians(degrees))
        return AffineTransformation3d(this, "rotate( [0,${degrees.niceString()},0] )", false) {
            Vector3(it.x * cos + it.z * sin, it.y, -it.x * sin + it.z * cos)
        }
    }

    fun rotateZ(degrees: Double): Shape3d {
        val cos = cos(Math.toRadians(degrees))
        val sin = sin(Math.toRadians(degrees))
        return AffineTransformation3d(this, "rotate( [0,0,${degrees.niceString()}] )", false) {
            Vector3(it.x * cos - it.y * sin, it.x * sin + it.y * cos, it.z)
        }
    }

    fun mirrorZ(): Shape3d = AffineTransformation3d(this, "mirror( [0,0,1] )", true) { Vector3(it.x, it.y, -it.z) }

    /**
     * Moves the corner to (0,0,0).
     */
    fun toOrigin() = translate(-corner.x, -corner.y, -corner.z)

    fun margin(d: Double) = margin(d, d, d)

    /**
     * Grows the bounding box by the given amount on each side (shrinks it when negative), leaving the
     * shape itself unchanged.
     */
    fun margin(x: Double, y: Double, z: Double): Shape3d = Margin3d(this, Vector3(x, y, z))

    fun centerXTo(x: Double) = translate(x - middle.x, 0.0, 0.0)

    fun centerX() = centerXTo(0.0)

    fun centerY() = translate(0.0, -middle.y, 0.0)

    fun frontTo(y: Double) = translate(0.0, y - corner.y, 0.0)

    fun backTo(y: Double): Transformation3d = AffineTransformation3d.translation(this, 0.0, y - back, 0.0)

    fun leftTo(x: Double) = translate(x - corner.x, 0.0, 0.0)

    fun bottomTo(z: Double) = translate(0.0, 0.0, z - corner.z)

    fun color(name: String): Shape3d = Color3d(this, Color.valueOf(name))

    /**
     * This shape's colour (or gold, if it has none) with the given opacity.
     */
    fun opacity(alpha: Float): Shape3d = Color3d(this, (color ?: Color.valueOf("Gold")).opacity(alpha))

    /**
     * A box filling this shape's bounding box.
     */
    fun boundingCube(): Shape3d = Cube(size).translate(corner.x, corner.y, corner.z)
}
