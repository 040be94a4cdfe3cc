package uk.co.ixrerix.foocad.core

import kotlin.math.cos
import kotlin.math.sin
import uk.co.ixrerix.foocad.core.compounds.LinearExtrusion
import uk.co.ixrerix.foocad.core.transformations.AffineTransformation2d
import uk.co.ixrerix.foocad.core.transformations.Color2d
import uk.co.ixrerix.foocad.core.util.Color
import uk.co.ixrerix.foocad.core.util.NoPathsException
import uk.co.ixrerix.foocad.core.util.Vector2
import uk.co.ixrerix.foocad.core.util.niceString

/**
 * A flat shape in the x,y plane.
 */
interface Shape2d : Shape {

    /**
     * The outline as closed paths; outer paths anticlockwise. Throws [NoPathsException] when only
     * OpenSCAD knows the outline.
     */
    val paths: List<Path2d>
        get() = throw NoPathsException(this)

    /**
     * The minimum x,y of the bounding box.
     */
    val corner: Vector2

    /**
     * The extent of the bounding box, so that `corner + size` is its maximum.
     */
    val size: Vector2

    val color: Color?
        get() = null

    val convexity: Int?
        get() = null

    fun transformParts(transformation: (Shape2d) -> Shape): Shape = transformation(this)

    val right: Double
        get() = corner.x + size.x

    val front: Double
        get() = corner.y

    val back: Double
        get() = corner.y + size.y

    val firstPath: Path2d
        get() = paths.first()

    fun color(color: Color): Shape2d = Color2d(this, color)

    fun color(name: String): Shape2d = color(Color.valueOf(name))

    fun translate(x: Double, y: Double): Shape2d =
        AffineTransformation2d(this, "translate( ${Vector2(x, y)} )", false) { Vector2(it.x + x, it.y + y) }

    fun translate(offset: Vector2) = translate(offset.x, offset.y)

    /**
     * Rotates anticlockwise about the origin.
     */
    fun rotate(degrees: Double): Shape2d {
        val cos = cos(Math.toRadians(degrees))
        val sin = sin(Math.toRadians(degrees))
        return AffineTransformation2d(this, "rotate( ${degrees.niceString()} )", false) {
            Vector2(it.x * cos - it.y * sin, it.x * sin + it.y * cos)
        }
    }

    /**
     * Negates y.
     */
    fun mirrorY(): Shape2d = AffineTransformation2d(this, "mirror( [0,1] )", true) { Vector2(it.x, -it.y) }

    /**
     * Extrudes along the z axis, from z=0 to z=[height].
     */
    fun extrude(height: Double): Shape3d = LinearExtrusion(this, height)
}
