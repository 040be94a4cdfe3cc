/*
 * A rectangle whose corner is fixed at the origin. Its single path lists the four corners,
 * anticlockwise when width and height are positive. toScad prints the size vector through string
 * interpolation, as the transformations print theirs.
 */
package uk.co.ixrerix.foocad.core.primitives

import uk.co.ixrerix.foocad.core.Path2d
import uk.co.ixrerix.foocad.core.ScadOutputConfig
import uk.co.ixrerix.foocad.core.Shape2d
import uk.co.ixrerix.foocad.core.util.Vector2

/**
 * A rectangle from (0,0) to (width,height).
 */
class Square(val width: Double, val height: Double) : Shape2d {

    override val corner: Vector2
        get() = Vector2.ZERO

    override val size: Vector2
        get() = Vector2(width, height)

    override val paths: List<Path2d>
        get() = listOf(Path2d(listOf(Vector2.ZERO, Vector2(width, 0.0), size, Vector2(0.0, height)), true))

    override fun toScad(config: ScadOutputConfig) {
        config.writer.println("square( $size );")
    }

    override fun toString() = "Square $size"
}
