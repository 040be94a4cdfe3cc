package uk.co.ixrerix.foocad.core.compounds

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt
import uk.co.ixrerix.foocad.core.Path2d
import uk.co.ixrerix.foocad.core.Quality
import uk.co.ixrerix.foocad.core.primitives.Polygon
import uk.co.ixrerix.foocad.core.util.Vector2

/**
 * Draws a [Polygon] with straight lines, Bézier curves and arcs, in the manner of an SVG path.
 * Each [moveTo] starts a new sub-path; every sub-path is closed.
 *
 *     PolygonBuilder().apply {
 *         moveTo( 0.0, 0.0 )
 *         lineTo( 10.0, 0.0 )
 *         bezierTo( Vector2( 15.0, 5.0 ), Vector2( 15.0, 10.0 ), Vector2( 10.0, 10.0 ) )
 *     }.build()
 */
class PolygonBuilder {

    private val subPaths = mutableListOf<MutableList<Vector2>>()

    private var current: MutableList<Vector2>? = null

    /**
     * Where the last closed sub-path started, so that drawing on without a moveTo starts there.
     */
    private var closedAt: Vector2? = null

    private var lastCubicControl: Vector2? = null

    private var lastQuadControl: Vector2? = null

    private val currentPoint: Vector2
        get() = current?.last() ?: closedAt ?: Vector2.ZERO

    fun moveTo(x: Double, y: Double) = moveTo(Vector2(x, y))

    fun moveTo(p: Vector2) {
        current = mutableListOf(p).also { subPaths.add(it) }
        closedAt = null
        lastCubicControl = null
        lastQuadControl = null
    }

    fun lineTo(x: Double, y: Double) = lineTo(Vector2(x, y))

    fun lineTo(p: Vector2) {
        add(p)
        lastCubicControl = null
        lastQuadControl = null
    }

    /**
     * Ends the current sub-path (which is closed by joining its last point to its first).
     */
    fun close() {
        closedAt = current?.first() ?: closedAt
        current = null
        lastCubicControl = null
        lastQuadControl = null
    }

    /**
     * A cubic Bézier curve from the current point, with control points [c1] and [c2].
     */
    fun bezierTo(c1: Vector2, c2: Vector2, end: Vector2) {
        val start = currentPoint
        val n = segments(listOf(start, c1, c2, end))
        for (i in 1..n) {
            val t = i.toDouble() / n
            val s = 1 - t
            add(mix(start * (s * s * s), c1 * (3 * s * s * t), c2 * (3 * s * t * t), end * (t * t * t)))
        }
        lastCubicControl = c2
        lastQuadControl = null
    }

    /**
     * A smooth cubic Bézier: the first control point is the reflection of the previous curve's second
     * control point (or the current point, if the previous segment was not a cubic curve).
     */
    fun bezierTo(c2: Vector2, end: Vector2) {
        val start = currentPoint
        bezierTo(lastCubicControl?.let { start * 2.0 - it } ?: start, c2, end)
    }

    fun quadBezierTo(c: Vector2, end: Vector2) {
        val start = currentPoint
        val n = segments(listOf(start, c, end))
        for (i in 1..n) {
            val t = i.toDouble() / n
            val s = 1 - t
            add(mix(start * (s * s), c * (2 * s * t), end * (t * t)))
        }
        lastQuadControl = c
        lastCubicControl = null
    }

    /**
     * A smooth quadratic Bézier, whose control point is the reflection of the previous one (or the
     * current point, if the previous segment was not a quadratic curve).
     */
    fun quadBezierTo(end: Vector2) {
        val start = currentPoint
        quadBezierTo(lastQuadControl?.let { start * 2.0 - it } ?: start, end)
    }

    /**
     * An elliptical arc from the current point to [end], as SVG's `A` command: an ellipse with radii
     * [radius], its x axis rotated by [xAxisRotationDegrees], taking the larger or smaller arc
     * ([largeArc]), anticlockwise when [positiveOrientation]. Radii too small to reach [end] are
     * scaled up.
     */
    fun arcTo(end: Vector2, radius: Vector2, xAxisRotationDegrees: Double, largeArc: Boolean, positiveOrientation: Boolean) {
        val start = currentPoint
        if (start == end) return
        var rx = abs(radius.x)
        var ry = abs(radius.y)
        if (rx == 0.0 || ry == 0.0) return lineTo(end)
        val phi = Math.toRadians(xAxisRotationDegrees)
        val cosPhi = cos(phi)
        val sinPhi = sin(phi)
        // The start point, relative to the chord's middle, in the ellipse's own axes.
        val dx = (start.x - end.x) / 2
        val dy = (start.y - end.y) / 2
        val x1 = cosPhi * dx + sinPhi * dy
        val y1 = -sinPhi * dx + cosPhi * dy
        val lambda = x1 * x1 / (rx * rx) + y1 * y1 / (ry * ry)
        if (lambda > 1) {
            rx *= sqrt(lambda)
            ry *= sqrt(lambda)
        }
        val numerator = rx * rx * ry * ry - rx * rx * y1 * y1 - ry * ry * x1 * x1
        val k = sqrt(max(0.0, numerator / (rx * rx * y1 * y1 + ry * ry * x1 * x1))) *
                if (largeArc == positiveOrientation) -1 else 1
        val cx1 = k * rx * y1 / ry
        val cy1 = -k * ry * x1 / rx
        val cx = cosPhi * cx1 - sinPhi * cy1 + (start.x + end.x) / 2
        val cy = sinPhi * cx1 + cosPhi * cy1 + (start.y + end.y) / 2
        val theta1 = atan2((y1 - cy1) / ry, (x1 - cx1) / rx)
        var delta = atan2((-y1 - cy1) / ry, (-x1 - cx1) / rx) - theta1
        if (positiveOrientation && delta < 0) delta += 2 * PI
        if (!positiveOrientation && delta > 0) delta -= 2 * PI

        val n = Quality.arcSidesDegrees(max(rx, ry), Math.toDegrees(abs(delta)))
        for (i in 1 until n) {
            val theta = theta1 + delta * i / n
            add(Vector2(
                cx + rx * cosPhi * cos(theta) - ry * sinPhi * sin(theta),
                cy + rx * sinPhi * cos(theta) + ry * cosPhi * sin(theta)
            ))
        }
        lineTo(end)
    }

    /**
     * One closed path per sub-path; a final point equal to the first is dropped, and so are
     * sub-paths of fewer than 3 points.
     */
    fun build(): Polygon = Polygon(subPaths.map { points ->
        if (points.size > 1 && points.first() == points.last()) points.dropLast(1) else points
    }.filter { it.size >= 3 }.map { Path2d(it, true) })

    private fun add(p: Vector2) {
        val path = current ?: mutableListOf(currentPoint).also { subPaths.add(it); current = it }
        if (path.last() != p) path.add(p)
    }

    private operator fun Vector2.times(s: Double) = Vector2(x * s, y * s)

    private fun mix(vararg terms: Vector2) = terms.reduce { a, b -> a + b }

    /**
     * The number of straight segments for a curve, from the length of its control polygon.
     */
    private fun segments(controls: List<Vector2>): Int {
        val length = controls.zipWithNext { a, b -> (b - a).length() }.sum()
        return max(4, Quality.arcSidesDegrees(length / (2 * PI), 360.0))
    }
}
