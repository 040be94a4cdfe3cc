package uk.co.ixrerix.foocad.core

import uk.co.ixrerix.foocad.core.util.Vector2

/**
 * An ordered list of points. When [closed], the last point joins the first.
 */
class Path2d(val points: List<Vector2>, val closed: Boolean) {

    val pointCount: Int
        get() = points.size

    override fun toString() = "Path2d $points"
}
