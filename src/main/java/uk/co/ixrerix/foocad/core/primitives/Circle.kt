package uk.co.ixrerix.foocad.core.primitives

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import uk.co.ixrerix.foocad.core.Path2d
import uk.co.ixrerix.foocad.core.Quality
import uk.co.ixrerix.foocad.core.ScadOutputConfig
import uk.co.ixrerix.foocad.core.Shape2d
import uk.co.ixrerix.foocad.core.util.Vector2
import uk.co.ixrerix.foocad.core.util.niceString

/**
 * A circle (or an axis aligned ellipse) centred on the origin.
 */
class Circle private constructor(val radiusX: Double, val radiusY: Double) : Shape2d {

    constructor(radius: Double) : this(radius, radius)

    private val sides = Quality.arcSidesDegrees(max(radiusX, radiusY), 360.0)

    override val corner: Vector2
        get() = Vector2(-radiusX, -radiusY)

    override val size: Vector2
        get() = Vector2(radiusX * 2, radiusY * 2)

    /**
     * The same points as OpenSCAD's `circle( $fn=sides )`, anticlockwise from the x axis.
     */
    override val paths: List<Path2d> by lazy {
        listOf(Path2d((0 until sides).map {
            val a = 2 * PI * it / sides
            Vector2(radiusX * cos(a), radiusY * sin(a))
        }, true))
    }

    override fun toScad(config: ScadOutputConfig) {
        if (radiusX == radiusY) {
            config.writer.println("circle( r=${radiusX.niceString()}, \$fn=$sides );")
        } else {
            config.writer.println("scale( ${Vector2(radiusX, radiusY)} ) circle( r=1, \$fn=$sides );")
        }
    }

    override fun toString() = "Circle ${radiusX.niceString()},${radiusY.niceString()}"

    companion object {
        /**
         * An ellipse with the given semi-axes, centred on the origin.
         */
        @JvmStatic
        fun ellipse(radiusX: Double, radiusY: Double): Shape2d = Circle(radiusX, radiusY)
    }
}
