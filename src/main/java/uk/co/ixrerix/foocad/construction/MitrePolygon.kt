/*
 * Makes the right-angled triangle that MitreJoint extrudes, with its slope set by a mitre angle
 * given in degrees.
 */
package uk.co.ixrerix.foocad.construction

import kotlin.math.tan
import uk.co.ixrerix.foocad.core.Path2d
import uk.co.ixrerix.foocad.core.primitives.Polygon
import uk.co.ixrerix.foocad.core.util.Vector2

internal fun mitrePolygon(angle: Double, length: Double): Polygon {

    // A right-angled triangle with rise=length and run=tan(angle)*length.
    val points = listOf(
            Vector2(0.0, 0.0),
            Vector2(tan(Math.toRadians(angle)) * length, 0.0),
            Vector2(tan(Math.toRadians(angle)) * length, length))

    return Polygon(Path2d(points, true))
}
